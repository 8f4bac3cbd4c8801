/*
 * Builds a date and time dialog from five DateTimePicker wheels and converts between the wheels
 * and epoch milliseconds. The constructor parses the two bounds and, only when they form a valid
 * range, inflates the layout and wires the listeners. show positions the wheels and opens the
 * dialog, year and month changes call prepareTimeUnits to resize the day wheel, and the select
 * button passes selectedTime to the callback. With an invalid range the wheels stay uninitialized,
 * so only isReady and show are usable.
 */
package com.master.scanner.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import app.qrgen.CalendarFragment
import com.tiny.rock.scanner.R
import java.util.Calendar

/**
 * A dialog of date and time wheels bounded by [startDate] and [endDate] ("yyyy-MM-dd HH:mm").
 * Confirming hands the chosen time, kept within those bounds, to [callback].
 */
class TimePickerDialog(
    val context: Context,
    val callback: DateTimePicker.OnTimeChangedListener,
    startDate: String,
    endDate: String
) : NumberPicker.OnValueChangeListener {

    val startMs = CalendarFragment.str2Long(startDate, true)
    val endMs = CalendarFragment.str2Long(endDate, true)
    val dialog: Dialog = Dialog(context)
    lateinit var yearPicker: DateTimePicker
    lateinit var monthPicker: DateTimePicker
    lateinit var dayPicker: DateTimePicker
    lateinit var hourPicker: DateTimePicker
    lateinit var minutePicker: DateTimePicker
    lateinit var hourLabel: TextView
    lateinit var minuteLabel: TextView

    /** Whether the hour and minute wheels are offered; without them the day starts at 00:00. */
    var timeShown = false
        set(value) {
            field = value
            val visibility = if (value) View.VISIBLE else View.GONE
            hourPicker.visibility = visibility
            hourLabel.visibility = visibility
            minutePicker.visibility = visibility
            minuteLabel.visibility = visibility
        }

    init {
        // Requires startMs >= 0 and startMs < endMs; equal bounds or a negative start leave every
        // lateinit view unset.
        if (startMs in 0 until endMs) {
            // Not cancelable, so only the cancel and select buttons close the dialog.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_date_picker)
            yearPicker = dialog.findViewById(R.id.year_pv)
            monthPicker = dialog.findViewById(R.id.month_pv)
            dayPicker = dialog.findViewById(R.id.day_pv)
            hourPicker = dialog.findViewById(R.id.hour_pv)
            minutePicker = dialog.findViewById(R.id.minute_pv)
            hourLabel = dialog.findViewById(R.id.hour_text)
            minuteLabel = dialog.findViewById(R.id.minute_text)
            val start = calendarOf(startMs)
            val end = calendarOf(endMs)
            yearPicker.setRange(start.get(Calendar.YEAR), end.get(Calendar.YEAR))
            // Months always span 1..12, even in the first or last year; a month outside the bounds
            // can be picked and is clamped when selectedTime reads it.
            monthPicker.setRange(1, 12)
            yearPicker.setOnValueChangedListener(this)
            monthPicker.setOnValueChangedListener(this)
            timeShown = false
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<TextView>(R.id.tv_select).setOnClickListener {
                callback.onTimeChanged(selectedTime())
                dialog.dismiss()
            }
        }
    }

    /** The wheels exist only when the start lies before the end. */
    fun isReady(): Boolean = startMs in 0 until endMs

    /** Gives the day, hour and minute wheels their ranges for the chosen year and month. */
    fun prepareTimeUnits() {
        val c = Calendar.getInstance()
        c.clear()
        // Calendar months are 0-based, hence the -1; February gives 29 days in a leap year and 28
        // otherwise.
        c.set(yearPicker.value, monthPicker.value - 1, 1)
        dayPicker.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        hourPicker.setRange(0, 23)
        minutePicker.setRange(0, 59)
    }

    /** Opens the dialog with the wheels on [time], or on the start when it does not parse. */
    fun show(time: String?) {
        if (!isReady()) return
        // A null time gives -1, and any negative parse result falls back to startMs as well; other
        // times are clamped, so a time after endDate opens on endDate.
        val ms = time?.let { CalendarFragment.str2Long(it, true) } ?: -1L
        val c = calendarOf(if (ms < 0) startMs else ms.coerceIn(startMs, endMs))
        yearPicker.select(c.get(Calendar.YEAR))
        monthPicker.select(c.get(Calendar.MONTH) + 1)
        // Day ranges must be set after the year and month but before the day is selected: opening
        // on 31 March from a February wheel would otherwise clamp the day to 28 or 29.
        prepareTimeUnits()
        dayPicker.select(c.get(Calendar.DAY_OF_MONTH))
        hourPicker.select(c.get(Calendar.HOUR_OF_DAY))
        minutePicker.select(c.get(Calendar.MINUTE))
        dialog.show()
    }

    fun selectedTime(): Long {
        val c = Calendar.getInstance()
        // clear resets the seconds and milliseconds, so the result is an exact minute.
        c.clear()
        c.set(yearPicker.value, monthPicker.value - 1, dayPicker.value,
            if (timeShown) hourPicker.value else 0, if (timeShown) minutePicker.value else 0)
        // If the start is at noon on its day and the time wheels are hidden, picking that day
        // gives 00:00, which is clamped up to noon.
        return c.timeInMillis.coerceIn(startMs, endMs)
    }

    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // Hour and minute ranges never change and setRange keeps their values, so only the day can
        // move here.
        prepareTimeUnits()
    }

    /**
     * Uses the default time zone, the same one Calendar.getInstance gives selectedTime.
     */
    private fun calendarOf(ms: Long): Calendar = Calendar.getInstance().apply { timeInMillis = ms }
}

