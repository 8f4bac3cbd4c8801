/*
 * Holds the six fields of a contact card as public strings defaulting to empty. There are no
 * setters, so callers assign the fields directly. The display text and the MECARD result string
 * are both built from the same trimmed values.
 */
package app.model;

import kotlin.text.StringsKt;

/** 名片 */
public final class ContactResult extends ParsedResult {

    public String name = "";

    public String organization = "";

    public String address = "";

    public String phone = "";

    public String email = "";

    public String note = "";

    /**
     * One trimmed field per line, with the note last and no trailing newline. An empty field still
     * leaves its blank line, which keeps every position fixed.
     */
    @Override
    public String getDisplayResult() {
        StringBuilder sb = new StringBuilder();
        ResultUtil.appendLine(name, sb, '\n');
        ResultUtil.appendLine(organization, sb, '\n');
        ResultUtil.appendLine(address, sb, '\n');
        ResultUtil.appendLine(phone, sb, '\n');
        ResultUtil.appendLine(email, sb, '\n');
        sb.append(StringsKt.trim(note).toString());
        return sb.toString();
    }

    /**
     * Every tag is written even if its value is empty. For example, only name "Li" gives
     * "MECARD:N:Li;ORG:;ADR:;TEL:;EMAIL:;NOTE:;".
     */
    @Override
    public String getResultString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MECARD:N:");
        sb.append(StringsKt.trim(name).toString());
        sb.append(";ORG:");
        sb.append(StringsKt.trim(organization).toString());
        sb.append(";ADR:");
        sb.append(StringsKt.trim(address).toString());
        sb.append(";TEL:");
        sb.append(StringsKt.trim(phone).toString());
        sb.append(";EMAIL:");
        sb.append(StringsKt.trim(email).toString());
        sb.append(";NOTE:");
        sb.append(StringsKt.trim(note).toString());
        sb.append(';');
        return sb.toString();
    }
}
