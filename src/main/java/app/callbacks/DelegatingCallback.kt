package app.callbacks

import android.database.Cursor
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import com.master.scanner.view.DateTimePicker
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
    BottomNavigationView.b_2,
    EventSource.Listener,
    DateTimePicker.OnTimeChangedListener,
    com.google.android.material.tabs.c_2.b_2,
    ResultListener {
    /**
     * Each constructor fixes kind from the target's type. The methods below cast target
     * accordingly and only work for the matching kind.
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
     * Kind 0 runs the StoreJob, and every other kind is treated as a UrlResult, so this only works
     * for instances built with one of those two.
     */
    override fun runTask(): Any? {
        return when (kind) {
            0 -> (target as StoreJob).perform()

            else -> {
                val runner = target as UrlResult
                for (jobTarget in runner.store.activeTargets()) {
                    // Each active target is scheduled with 1, and the task itself returns null.
                    runner.scheduler.schedule(jobTarget, 1)
                }
                null
            }
        }
    }

    /**
     * Only works for the map-backed kind. Rows are grouped into one set per account id from column
     * 0, with columns 1 and 2 forming the entry.
     */
    override fun collectCursorRows(o: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val accounts = target as MutableMap<Long, MutableSet<EventStore.Entry>>
        val cursor = o as Cursor
        // moveToNext starts from the cursor's current position, so rows before it are not read.
        while (cursor.moveToNext()) {
            val accountId = cursor.getLong(0)
            var group = accounts[accountId]
            if (group == null) {
                group = HashSet()
                accounts[accountId] = group
            }
            group.add(EventStore.Entry(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    override fun onActivityResult(uri: Uri?) {
        val mainactivity = target as MainActivity
        // A null uri means nothing was returned and is ignored. Otherwise a CameraFragment must be
        // registered under "camera", or the cast throws.
        if (uri != null) {
            AppLog.log(3, "MainActivity", "it$uri")
            val fragment = mainactivity.fragmentLists["camera"] as CameraFragment
            fragment.parsePhoto(uri)
        }
    }

    override fun onEndTimeChanged(ms: Long) {
        val calendarfragment = target as CalendarFragment
        calendarfragment.endStamp = ms
        val timestamp = androidx.savedstate.d_2.d(ms, true)
        val textview = calendarfragment.endTimeView
        // The label is updated only when the view exists, but endStamp and endTime are stored
        // either way.
        if (textview != null) {
            "End:$timestamp".also { textview.text = it }
        }
        calendarfragment.endTime = timestamp
    }
}
