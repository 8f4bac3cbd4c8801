/*
 * Wraps one ISBN string and returns it trimmed, as both the display text and the result string.
 */
package app.model;

import kotlin.text.StringsKt;

/** ISBN */
public final class IsbnResult extends ParsedResult {

    public String isbn = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(isbn).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(isbn).toString();
    }
}
