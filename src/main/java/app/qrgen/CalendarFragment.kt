/*
 * Builds a calendar-event form shown inside QrGenerateFragment and converts it to and from a
 * CalendarResult. setupViews binds the views, seeds both times with the current time and creates
 * one TimePickerDialog per time label. onClick opens the matching picker, preset to that label's
 * stored text. getPresenter packs the three text fields, the two millisecond stamps and the
 * all-day flag into a CalendarResult, and loadData unpacks a saved one into the same fields, so
 * the two methods must map fields identically. The companion converts between milliseconds and
 * "yyyy-MM-dd HH:mm" text.
 */
package app.qrgen

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.base.BaseFragment
import app.callbacks.DelegatingCallback
import app.callbacks.TimeSetCallback
import app.click.ActionClickListener
import app.model.CalendarResult
import app.model.ParsedResult
import app.model.ResultType
import com.master.scanner.view.TimePickerDialog
import com.tiny.rock.scanner.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarFragment : BaseFragment(), View.OnClickListener {

    private lateinit var mEventName: EditText
    private lateinit var mLocation: EditText
    private lateinit var mDescription: EditText

    var startTimeView: TextView? = null
    var endTimeView: TextView? = null

    /**
     * Text last written for each time in long2Str's with-time format; onClick passes it to the
     * picker as the value to open on.
     */
    var startTime: String? = null
    var endTime: String? = null

    /**
     * Millisecond stamps copied into the CalendarResult; they are -1 until setupViews runs, and
     * loadData overwrites them from a saved result.
     */
    var startStamp = -1L
    var mCurrentEndTimeStamp = -1L

    private var startPicker: TimePickerDialog? = null
    private var endPicker: TimePickerDialog? = null
    private lateinit var mAllDaySelected: RadioButton

    private lateinit var mCreate: TextView
    override fun getLayoutId(): Int {
        return R.layout.fragment_calender
    }

    override fun setupViews() {
        mEventName = findViewOf(R.id.event_name) as EditText
        mLocation = findViewOf(R.id.location) as EditText
        mDescription = findViewOf(R.id.description) as EditText
        startTimeView = findViewOf(R.id.start_time) as TextView
        endTimeView = findViewOf(R.id.end_time) as TextView
        mCreate = findViewOf(R.id.create) as TextView
        mAllDaySelected = findViewOf(R.id.all_day_selected) as RadioButton
        startTimeView?.setOnClickListener(this)
        endTimeView?.setOnClickListener(this)
        // Both stamps and both labels start at the current time.
        startStamp = System.currentTimeMillis()
        mCurrentEndTimeStamp = System.currentTimeMillis()
        // Both labels and both strings come from the end stamp, formatted once with the
        // "yyyy-MM-dd HH:mm" pattern.
        val dstr = long2Str(mCurrentEndTimeStamp, true)
        startTimeView?.text = "Start: $dstr"
        endTimeView?.text = "End: $dstr"
        startTime = dstr
        endTime = dstr
        startPicker = TimePickerDialog(requireContext(), TimeSetCallback(this), "2018-10-17 18:00", dstr)
        endPicker = TimePickerDialog(requireContext(), DelegatingCallback(this), "2018-10-17 18:00", dstr)

        // These settings apply to the start picker alone; each block is skipped when isReady()
        // returns false, so a picker that is not ready keeps its default columns, looping and
        // animation.
        startPicker?.apply {
            if (isReady()) {
                dialog.setCancelable(true)
            }
            if (isReady()) {
                prepareTimeUnits()
                hourPicker.visibility = View.VISIBLE
                hourLabel.visibility = View.VISIBLE
                minutePicker.visibility = View.VISIBLE
                minuteLabel.visibility = View.VISIBLE
                timeShown = true
            }
            if (isReady()) {
                yearPicker.setCanScrollLoop(true)
                monthPicker.setCanScrollLoop(true)
                dayPicker.setCanScrollLoop(true)
                hourPicker.setCanScrollLoop(true)
                minutePicker.setCanScrollLoop(true)
            }
            if (isReady()) {
                yearPicker.setCanShowAnim(true)
                monthPicker.setCanShowAnim(true)
                dayPicker.setCanShowAnim(true)
                hourPicker.setCanShowAnim(true)
                minutePicker.setCanShowAnim(true)
            }
        }
        mAllDaySelected.setOnClickListener(SelectToggleListener.INSTANCE)
        mCreate.setOnClickListener(ActionClickListener(this))
    }

    override fun getPresenter(): ParsedResult {
        val data = CalendarResult()
        // Fields are stored crosswise: event name into prodId, location into summary, description
        // into location. loadData reads them back the same way, so any change has to be made in
        // both places.
        data.prodId = TextInputHelper.readTextAndSave(mEventName, "<set-?>")
        data.summary = TextInputHelper.readTextAndSave(mLocation, "<set-?>")
        data.location = TextInputHelper.readTextAndSave(mDescription, "<set-?>")
        data.startTime = startStamp
        data.endTime = mCurrentEndTimeStamp
        // All-day state goes through isSelected rather than the radio button's checked state, both
        // here and in loadData.
        data.allDay = mAllDaySelected.isSelected
        return data
    }

    override fun loadData() {
        disableSaveState(mEventName)
        disableSaveState(mLocation)
        disableSaveState(mDescription)
        // The event name and location are emptied directly, while the description is cleared
        // through ClearTextHelper, whose return value is the saved object, if any, under the
        // "generate_qr_code_info_object" key.
        mEventName.text.clear()
        mLocation.text.clear()
        val source = ClearTextHelper.clearTextAndSave(mDescription, "generate_qr_code_info_object", null)
        if (source != null) {
            // The cast throws ClassCastException for any other ParsedResult type, and it
            // smart-casts source for the lines below.
            source as CalendarResult
            mEventName.setText(source.prodId)
            mLocation.setText(source.summary)
            mDescription.setText(source.location)
            // Only the stamps are restored here; startTime, endTime and the two labels keep the
            // values that setupViews gave them.
            startStamp = source.startTime
            mCurrentEndTimeStamp = source.endTime
            mAllDaySelected.isSelected = source.allDay
        }
    }

    /**
     * Only the two time labels are handled and any other view returns early; a null picker, as
     * before setupViews, makes the show call do nothing.
     */
    override fun onClick(v: View?) {
        val timeOfChoose: String?
        val pick: TimePickerDialog?
        when (v?.id) {
            R.id.start_time -> {
                pick = startPicker
                timeOfChoose = startTime
            }
            R.id.end_time -> {
                pick = endPicker
                timeOfChoose = endTime
            }
            else -> return
        }
        pick?.show(timeOfChoose)
    }

    /**
     * Switches the parent back to its generate view and returns true in every case; the cast
     * throws if this fragment is not hosted in a QrGenerateFragment.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getBinding(): ResultType = ResultType.CALENDER

    companion object {
        const val defaultCount = 0

        /**
         * Both converters share this pattern, so mixing flags changes the result: text with a time
         * parsed without one loses the time, and date-only text parsed with time gives -1.
         */
        private fun pattern(showTime: Boolean) = if (showTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"

        /** Milliseconds for a date written as "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd"), -1 if it does not parse. */
        @JvmStatic
        fun str2Long(date: String, showTime: Boolean): Long =
            try {
                // parse reads from the start and ignores trailing text after a matching prefix,
                // while a bad prefix throws ParseException and yields -1.
                SimpleDateFormat(pattern(showTime), Locale.getDefault()).parse(date)?.time ?: -1L
            } catch (e: ParseException) {
                -1L
            }

        /**
         * Formats in the default locale and time zone; -1 is formatted like any other stamp, as
         * one millisecond before the epoch.
         */
        @JvmStatic
        fun long2Str(ms: Long, showTime: Boolean): String =
            SimpleDateFormat(pattern(showTime), Locale.getDefault()).format(Date(ms))
    }
}
