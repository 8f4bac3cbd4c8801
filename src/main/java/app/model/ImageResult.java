/*
 * Wraps one content string for an image result and returns it trimmed, as both the display text
 * and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 图片 */
public final class ImageResult extends ParsedResult {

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
