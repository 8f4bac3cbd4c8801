/*
 * Wraps one search query and returns it trimmed, as both the display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 搜索 */
public final class SearchResult extends ParsedResult {

    public String query = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(query).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(query).toString();
    }
}
