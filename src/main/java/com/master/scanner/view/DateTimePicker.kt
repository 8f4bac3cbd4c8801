/*
 * A NumberPicker subclass used by TimePickerDialog; setRange and select both clamp into [minValue,
 * maxValue], so a wheel keeps a legal value whenever its range changes.
 */
package com.master.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * One wheel of the date and time dialog (year, month, day, hour or minute), holding a range of
 * whole numbers.
 */
class DateTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    /** Whether the dialog may animate the wheel; read through canShowAnim(). */
    private var showAnim = false

    /** Receives the time, in milliseconds, chosen in a TimePickerDialog. */
    interface OnTimeChangedListener {
        fun onTimeChanged(ms: Long)
    }

    init {
        // Blocking descendant focus stops the picker's inner text field from taking focus, so a
        // tap spins the wheel instead of opening the keyboard.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** Whether the wheel wraps from its last value round to its first. */
    fun setCanScrollLoop(canLoop: Boolean) {
        wrapSelectorWheel = canLoop
    }

    fun setCanShowAnim(show: Boolean) {
        showAnim = show
    }

    fun canShowAnim(): Boolean = showAnim

    /** Sets the range and keeps the current value inside it. */
    fun setRange(min: Int, max: Int) {
        // The old value is saved before min and max change and is then clamped: a day wheel on 31
        // given the range 1..29 ends on 29.
        val keep = value
        minValue = min
        maxValue = max
        value = keep.coerceIn(min, max)
    }

    fun select(v: Int) {
        value = v.coerceIn(minValue, maxValue)
    }
}
