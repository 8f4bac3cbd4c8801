/*
 * Wraps one content string for a map result and returns it trimmed, as both the display text and
 * the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 地址 */
public final class MapResult extends ParsedResult {

    public String content = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(content).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(content).toString();
    }
}
