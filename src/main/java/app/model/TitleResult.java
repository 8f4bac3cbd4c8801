/*
 * Wraps one title string and returns it trimmed, as both the display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 标题 */
public final class TitleResult extends ParsedResult {

    public String title = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(title).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(title).toString();
    }
}
