/*
 * Wraps one phone number. The display text is the trimmed number, and the result string prefixes
 * it with "tel:", so " 12345 " becomes "tel:12345".
 */
package app.model;

import kotlin.text.StringsKt;

/** 电话 */
public final class PhoneResult extends ParsedResult {

    public String number = "";

    @Override
    public String getDisplayResult() {
        return StringsKt.trim(number).toString();
    }

    @Override
    public String getResultString() {
        return "tel:" + StringsKt.trim(number).toString();
    }
}
