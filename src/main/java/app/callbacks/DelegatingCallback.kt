/*
 * Adapts nine kinds of targets to one set of listener interfaces. Each public constructor stores a
 * fixed kind number along with its target, and each callback method casts target to the type it
 * expects and forwards the call to it. Only runTask reads kind. Every other method casts target
 * directly, so a callback fired on an instance built for another target type throws
 * ClassCastException. The cursor callback fills a map the caller owns in place, and the Uri
 * callback passes a picked image to the fragment stored under "camera".
 */
package app.callbacks

import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import com.master.scanner.view.DateTimePicker
import com.master.scanner.view.NiceSpinner
import app.log.AppLog
import app.qrgen.CalendarFragment
import app.qrgen.CameraFragment
import app.qrgen.HistoryContainerFragment
import app.qrgen.WifiFragment
import events.EventSource
import listeners.ResultListener
import store.EventStore
import store.StoreJob
import tasks.TaskRunner
import ui.CallbackOwner
import java.util.HashSet

// One callback object serving several listener interfaces; [kind] selects the target it acts for.
class DelegatingCallback private constructor(
    val kind: Int,
    val target: Any,
) : TaskRunner.Task,
    EventStore.CursorFunction,
    ActivityResultCallback<Uri?>,
    BottomNavigationView.OnNavigationItemSelectedListener,
    EventSource.Listener,
    DateTimePicker.OnTimeChangedListener,
    NiceSpinner.OnSpinnerItemSelectedListener,
    com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy,
    ResultListener {
    /**
     * Kinds are 0 StoreJob, 1 UrlResult, 3 Map, 4 MainActivity, 5 MainActivity2, 6 CallbackOwner,
     * 7 CalendarFragment, 8 HistoryContainerFragment and 9 WifiFragment; no constructor gives kind
     * 2.
     */
    constructor(target: StoreJob) : this(0, target)
    constructor(target: UrlResult) : this(1, target)
    constructor(target: Map<*, *>) : this(3, target)
    constructor(target: MainActivity) : this(4, target)
    constructor(target: MainActivity2) : this(5, target)
    constructor(target: CallbackOwner) : this(6, target)
    constructor(target: CalendarFragment) : this(7, target)
    constructor(target: HistoryContainerFragment) : this(8, target)
    constructor(target: WifiFragment) : this(9, target)

    /**
     * Kind 0 returns the job's perform() result; every other kind is handled as kind 1, which
     * schedules work and returns null.
     */
    override fun runTask(): Any? {
        return when (kind) {
            0 -> (target as StoreJob).perform()

            else -> {
                val runner = target as UrlResult
                // Each target the store reports as active gets its own schedule call, always with
                // the argument 1.
                for (jobTarget in runner.store.activeTargets()) {
                    runner.scheduler.schedule(jobTarget, 1)
                }
                null
            }
        }
    }

    /**
     * Kind 3 reads every remaining cursor row into the target map, grouped by the long in column
     * 0, and always returns null, so callers read the map instead. The cursor is left open for the
     * caller to close.
     */
    override fun collectCursorRows(o: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val accounts = target as MutableMap<Long, MutableSet<EventStore.Entry>>
        val cursor = o as Cursor
        while (cursor.moveToNext()) {
            val accountId = cursor.getLong(0)
            // A set is created the first time an id appears; for example, rows (7,a,b), (7,c,d)
            // and (9,e,f) leave key 7 with two entries and key 9 with one.
            var group = accounts[accountId]
            if (group == null) {
                group = HashSet()
                accounts[accountId] = group
            }
            group.add(EventStore.Entry(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    // Kind 6: events and results both go to the CallbackOwner.
    override fun onEvent(event: Any?) {
        (target as CallbackOwner).onCallback(event)
    }

    /**
     * Results go through the same onCallback entry point as events.
     */
    override fun onResult(result: Any?) {
        (target as CallbackOwner).onCallback(result)
    }

    /** Kind 5: the home's bottom bar; its four items select tabs 0 to 3. */
    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean {
        // An unknown item id returns false, so the item is not shown as selected and selectTab is
        // not called.
        val tab = when (item.itemId) {
            com.tiny.rock.scanner.R.id.nav_camera -> 0
            com.tiny.rock.scanner.R.id.nav_history -> 1
            com.tiny.rock.scanner.R.id.nav_generate -> 2
            com.tiny.rock.scanner.R.id.nav_settings -> 3
            else -> return false
        }
        (target as MainActivity2).selectTab(tab)
        return true
    }

    override fun onActivityResult(uri: Uri?) {
        val mainactivity = target as MainActivity
        // Kind 4 ignores a null Uri; any other Uri is logged at debug level and then parsed by the
        // camera fragment.
        if (uri != null) {
            AppLog.log(Log.DEBUG, "MainActivity", "it$uri")
            // The cast throws if the "camera" entry is missing or is not a CameraFragment.
            val fragment = mainactivity.fragmentLists["camera"] as CameraFragment
            fragment.parsePhoto(uri)
        }
    }

    /** Kind 8: the history tab's titles, 0 is history and any other position is marks. */
    override fun onConfigureTab(tab: com.google.android.material.tabs.TabLayout.Tab, position: Int) {
        val fragment = target as HistoryContainerFragment
        tab.text = fragment.getString(
            if (position == 0) com.tiny.rock.scanner.R.string.history_tab_title
            else com.tiny.rock.scanner.R.string.mark_tab_title
        )
    }

    /**
     * Kind 7 stores the raw end time in milliseconds, then writes the same formatted string to the
     * label and to endTime.
     */
    override fun onTimeChanged(ms: Long) {
        val calendarfragment = target as CalendarFragment
        calendarfragment.mCurrentEndTimeStamp = ms
        val timestamp = CalendarFragment.long2Str(ms, true)
        val textview = calendarfragment.endTimeView
        // The label is updated only when the view exists, but mCurrentEndTimeStamp and endTime are
        // set either way.
        if (textview != null) {
            "End:$timestamp".also { textview.text = it }
        }
        calendarfragment.endTime = timestamp
    }

    /** Kind 9: the Wi-Fi form keeps the encryption type picked in its spinner. */
    override fun onItemSelected(parent: NiceSpinner, view: android.view.View?, position: Int, id: Long) {
        (target as WifiFragment).encryptionTypeValue = parent.adapter.getItem(position).toString()
    }
}
