/*
 * Holds an email address, subject and body. The display text puts them on separate lines, and the
 * result string joins them into a mailto URI.
 */
package app.model;

import kotlin.text.StringsKt;

/** 邮箱 */
public final class EmailResult extends ParsedResult {

    public String emailAddress = "";

    public String subject = "";

    public String body = "";

    @Override
    public String getDisplayResult() {
        StringBuilder sb = new StringBuilder();
        ResultUtil.appendLine(emailAddress, sb, '\n');
        ResultUtil.appendLine(subject, sb, '\n');
        sb.append(StringsKt.trim(body).toString());
        return sb.toString();
    }

    @Override
    public String getResultString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mailto:");
        sb.append(StringsKt.trim(emailAddress).toString());
        sb.append("?subject=");
        sb.append(StringsKt.trim(subject).toString());
        sb.append("&body=");
        sb.append(StringsKt.trim(body).toString());
        return sb.toString();
    }
}
