/*
 * Wraps one address string. Both the display text and the result string are that address with
 * surrounding whitespace trimmed.
 */
package app.model;

import kotlin.text.StringsKt;

/** 地址 */
public final class AddressResult extends ParsedResult {

    public String address = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(address).toString();
    }

    @Override
    public String getResultString() {
        return StringsKt.trim(address).toString();
    }
}
