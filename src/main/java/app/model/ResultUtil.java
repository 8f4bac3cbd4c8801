/*
 * Appends a trimmed string to a builder, followed by one separator character.
 */
package app.model;

import kotlin.text.StringsKt;

public final class ResultUtil {

    public static void appendLine(String str, StringBuilder sb, char c) {
        sb.append(StringsKt.trim(str).toString());
        sb.append(c);
    }

}
