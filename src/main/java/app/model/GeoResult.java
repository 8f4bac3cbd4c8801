/*
 * Holds latitude, longitude and a query, all as strings that are only trimmed and joined, never
 * parsed as numbers.
 */
package app.model;

import kotlin.text.StringsKt;

/** 地理位置 */
public final class GeoResult extends ParsedResult {

    public String latitude = "";

    public String longitude = "";

    public String query = "";

    /**
     * Latitude, longitude and query each go on their own line, with the query last and no trailing
     * newline.
     */
    @Override
    public String getDisplayResult() {
        StringBuilder builder = new StringBuilder();
        ResultUtil.appendLine(latitude, builder, '\n');
        ResultUtil.appendLine(longitude, builder, '\n');
        builder.append(StringsKt.trim(query).toString());
        return builder.toString();
    }

    /**
     * Passing a comma to appendLine places it between the coordinates. So "39.9", "116.4" and
     * "cafe" give "geo:39.9,116.4?q=cafe", and "?q=" is still added when the query is empty.
     */
    @Override
    public String getResultString() {
        StringBuilder builder = new StringBuilder();
        builder.append("geo:");
        ResultUtil.appendLine(latitude, builder, ',');
        builder.append(StringsKt.trim(longitude).toString());
        builder.append("?q=");
        builder.append(StringsKt.trim(query).toString());
        return builder.toString();
    }
}
