/*
 * Wraps one URL string and returns it trimmed, as both the display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 书签 */
public final class BookmarkResult extends ParsedResult {

    public String url = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(url).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(url).toString();
    }
}
