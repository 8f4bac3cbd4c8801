/*
 * Stores the picked start both as milliseconds in startStamp and as the formatted string kept in
 * startTime. The label update is skipped while the view is null.
 */
package app.callbacks

import app.qrgen.CalendarFragment
import com.master.scanner.view.DateTimePicker

/**
 * Writes the time chosen in the start picker back to the calendar form.
 */
class TimeSetCallback(val fragment: CalendarFragment) : DateTimePicker.OnTimeChangedListener {
    override fun onTimeChanged(ms: Long) {
        fragment.startStamp = ms
        val time = CalendarFragment.long2Str(ms, true)
        fragment.startTimeView?.text = "Start: $time"
        fragment.startTime = time
    }
}
