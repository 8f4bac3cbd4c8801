/*
 * Wraps plain text and returns it with leading and trailing whitespace trimmed, for both outputs.
 */
package app.model;

import kotlin.text.StringsKt;

/** 文本 */
public final class TextResult extends ParsedResult {

    public String text = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(text).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(text).toString();
    }
}
