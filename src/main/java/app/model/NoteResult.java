/*
 * Wraps one note text that both outputs return trimmed. setText stores the value as given, so
 * trimming happens only when the text is read out.
 */
package app.model;

import kotlin.text.StringsKt;

/** 备注 */
public final class NoteResult extends ParsedResult {

    public String text = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(text).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(text).toString();
    }

    public final void setText(String text) {
        this.text = text;
    }
}
