/*
 * Wraps one text string and returns it trimmed, as both the display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** 会话 */
public final class SpeechResult extends ParsedResult {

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
