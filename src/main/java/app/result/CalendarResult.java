/*
 * Turns a parsed calendar event into an insert intent for the calendar provider. Title, place,
 * description, start, the all-day flag and, when present, the end are copied from the zxing
 * CalendarParsedResult, and launch starts the editor or shows the no-app toast. The parsed result
 * must be a CalendarParsedResult for the cast in handleAction.
 */
package app.result;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** A calendar event: inserts it into the calendar. */
public final class CalendarResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public CalendarResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        CalendarParsedResult event = (CalendarParsedResult) getParsedResult();
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
        // A negative end timestamp is left out; for example, -1 passes only the begin time.
        if (event.getEndTimestamp() >= 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
        launch(host, intent);
    }
}
