/*
 * Wraps one number kept as a string, so it is never parsed. Both outputs return it with
 * surrounding whitespace trimmed.
 */
package app.model;

import kotlin.text.StringsKt;

/** 数字 */
public final class NumberResult extends ParsedResult {

    public String number = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(number).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(number).toString();
    }
}
