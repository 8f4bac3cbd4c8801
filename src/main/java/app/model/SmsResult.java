/*
 * Holds a phone number and a message body. The display text puts them on two lines, and the result
 * string forms an sms URI.
 */
package app.model;

import kotlin.text.StringsKt;

/** 短信 */
public final class SmsResult extends ParsedResult {

    public String phoneNumber = "";

    public String body = "";

    @Override
    public String getDisplayResult() {
        StringBuilder sb = new StringBuilder();
        ResultUtil.appendLine(phoneNumber, sb, '\n');
        sb.append(StringsKt.trim(body).toString());
        return sb.toString();
    }

    /**
     * Both values are trimmed, so " 12345 " and "Hi" give "sms:12345?body=Hi". "?body=" is kept
     * even when the body is empty.
     */
    @Override
    public String getResultString() {
        StringBuilder sb = new StringBuilder();
        sb.append("sms:");
        sb.append(StringsKt.trim(phoneNumber).toString());
        sb.append("?body=");
        sb.append(StringsKt.trim(body).toString());
        return sb.toString();
    }
}
