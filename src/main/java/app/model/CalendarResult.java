/*
 * Holds calendar event data, with both times at -1 and allDay false until set. The display text
 * lists the fields line by line, and the result string writes iCalendar header lines.
 */
package app.model;

import kotlin.text.StringsKt;

/** 日历 */
public final class CalendarResult extends ParsedResult {

    public String prodId = "";

    public String summary = "";

    public String location = "";

    public long startTime = -1;

    public long endTime  = -1;

    public boolean allDay;

    /**
     * The lines are prodId, allDay as "true" or "false", startTime, endTime, summary and location.
     * The times print as raw numbers, so unset times show -1.
     */
    @Override
    public String getDisplayResult() {
        StringBuilder sb = new StringBuilder();
        ResultUtil.appendLine(prodId, sb, '\n');
        sb.append(allDay);
        sb.append('\n');
        sb.append(startTime);
        sb.append('\n');
        sb.append(endTime);
        sb.append('\n');
        ResultUtil.appendLine(summary, sb, '\n');
        sb.append(StringsKt.trim(location).toString());
        return sb.toString();
    }

    /**
     * Of the fields, only prodId is used here. The output ends after "BEGIN:VEVENT" and a fixed
     * "SUMMARY:description" line.
     */
    @Override
    public String getResultString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCALENDAR\n");
        sb.append("VERSION:2.0\n");
        sb.append("PRODID:");
        sb.append(StringsKt.trim(prodId).toString());
        sb.append("\n");
        sb.append("BEGIN:VEVENT\n");
        sb.append("SUMMARY:description\n");
        return sb.toString();
    }
}
