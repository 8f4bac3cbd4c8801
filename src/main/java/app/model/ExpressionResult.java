/*
 * Wraps one expression string and returns it with surrounding whitespace trimmed, as both the
 * display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 表达式 */
public final class ExpressionResult extends ParsedResult {

    public String expression = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(expression).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(expression).toString();
    }
}
