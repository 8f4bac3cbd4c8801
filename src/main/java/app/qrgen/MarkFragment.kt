/*
 * Shows the user's marked scans as a list, read fresh from the mark table each time the screen
 * becomes visible. setupViews binds an adapter to the items list once; reloadMarks clears and
 * refills that same list, then notifies the adapter and switches between the list and an empty
 * view. The repository is created in loadData, and until then reloadMarks finds no marks and shows
 * the empty view. Row callbacks from the adapter either unmark an entry or stage its fields in
 * AppCache and ask the parent container to open its history tab.
 */
package app.qrgen

import android.database.CursorIndexOutOfBoundsException
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as QrRecord
import app.base.BaseFragment
import app.db.HistoryDbHelper
import app.db.HistoryRepository
import app.db.QrItem
import app.log.AppCache
import app.log.AppLog
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import app.model.ScanInfo
import app.result.ResultHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.ScannerApplication
import com.tiny.rock.scanner.R
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

class MarkFragment : BaseFragment(), HistoryAdapter.HistoryAdapterListener {

    /**
     * This is the list instance the adapter was built with; reloadMarks refills it in place rather
     * than replacing it, so the adapter keeps seeing the current rows.
     */
    lateinit var items: ArrayList<ScanInfo>
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: TextView
    lateinit var adapter: HistoryAdapter
    /**
     * Null until loadData runs; database reads and mark removals are skipped while it is null.
     */
    var historyRepository: HistoryRepository? = null

    override fun setupViews() {
        recyclerView = findView(R.id.recycler) as RecyclerView
        emptyView = findView(R.id.empty) as TextView
        val manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = manager
        items = ArrayList()
        adapter = HistoryAdapter(requireContext(), items)
        adapter.listener = this
        recyclerView.adapter = adapter
    }

    /**
     * Must run after setupViews, because it touches the lateinit list, views and adapter.
     */
    fun reloadMarks() {
        items.clear()
        // Read all marks, newest first
        val markedItems: ArrayList<QrItem>? = historyRepository?.let { repository ->
            val helper = HistoryDbHelper(repository.activity)
            val list = ArrayList<QrItem>()
            try {
                helper.readableDatabase.use { db ->
                    db.query("mark", HistoryRepository.MARK_COLUMNS, null, null, null, null, "timestamp DESC")
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                // Columns are read by position, so these indexes must follow the
                                // order of HistoryRepository.MARK_COLUMNS.
                                val markId = cursor.getInt(0)
                                val text = cursor.getString(1)
                                val display = cursor.getString(2)
                                val formatName = cursor.getString(3)
                                val timestamp = cursor.getLong(4)
                                val details = cursor.getString(5)
                                val historyId = cursor.getInt(6)
                                val markStatus = cursor.getInt(7)
                                val textType = cursor.getString(8)
                                val rawBytes = cursor.getBlob(9)
                                // formatName must be a BarcodeFormat constant name; valueOf throws
                                // IllegalArgumentException for anything else, and that exception
                                // is not caught here.
                                val result = QrRecord(text, rawBytes, null, BarcodeFormat.valueOf(formatName), timestamp)
                                list.add(QrItem(result, display, details, historyId, markId, markStatus, textType))
                            }
                        }
                }
            } catch (e: CursorIndexOutOfBoundsException) {
                Log.w("b", e)
            }
            list
        }
        // A null result (no repository) and an empty one both lead to the empty view.
        if (markedItems != null && markedItems.isNotEmpty()) {
            markedItems.forEach {
                val info = ScanInfo()
                info.typeIcon = getTabIcon(it.textType)
                info.scanContent = it.title
                info.scanTime = it.result.timestamp
                info.markId = it.markId
                info.type = it.textType
                // Only a stored status of 1 shows as marked; any other value shows as unmarked.
                info.isMark = it.isMark == 1
                info.historyId = it.historyId
                // Rows with raw bytes hold a Java-serialized ResultHandler that readObject
                // rebuilds, and the cast throws if the stored object has another class; rows
                // without bytes keep the ScanInfo default.
                it.result?.rawBytes?.let { _ ->
                    val bais = ByteArrayInputStream(it.result.rawBytes)
                    val ois = ObjectInputStream(bais)
                    info.resultHandler = ois.readObject() as ResultHandler
                }
                items.add(info)
            }
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
        // Called on both branches, so a list that became empty also clears rows left from the
        // previous load.
        adapter.notifyDataSetChanged()
    }

    /**
     * Only an unmark (isMark false) is acted on. After removeMark, the whole list is reloaded
     * rather than one row removed, so positions match the database again. The toast shows even
     * when historyRepository is null and nothing was removed.
     */
    override fun onItemMarkClicked(position: Int, isMark: Boolean) {
        val item = items[position]
        if (!isMark) {
            historyRepository?.removeMark(item.markId, item.historyId)
            AppLog.log(
                Log.DEBUG,
                TAG,
                "Cancel Mark item markId = ${item.markId} historyId = ${item.historyId}"
            )
            Toast.makeText(
                requireContext(),
                R.string.cancel_mark_success,
                Toast.LENGTH_SHORT
            ).show()
            reloadMarks()
        }
    }

    /**
     * Puts the row's text, type, ids, mark flag and handler into AppCache before openHistoryTab
     * runs, so they are in place when that tab reads them. The parent must be a
     * HistoryContainerFragment, or the cast throws.
     */
    override fun onItemExposed(position: Int) {
        val text = items[position].scanContent
        val id = items[position].historyId
        val markId = items[position].markId
        val isMark = items[position].isMark
        val type = items[position].type
        val resultHandler = items[position].resultHandler
        AppCache.getInstance().put("generate_qr_code_info_text", text, 2)
        AppCache.getInstance().put("generate_qr_code_type", type, -1)
        AppCache.getInstance().put("history_id", id, 2)
        AppCache.getInstance().put("mark_id", markId, 2)
        AppCache.getInstance().put("mark_status", isMark, 2)
        AppCache.getInstance().put("result_handler", resultHandler, 2)
        (parentFragment as HistoryContainerFragment).openHistoryTab()
        val bundle = Bundle()
        bundle.putString("source", "mark")
        FirebaseAnalytics.getInstance(ScannerApplication.getInstance()).logEvent("result_expose", bundle)
    }

    override fun onResume() {
        super.onResume()
        reloadMarks()
    }

    override fun getPresenter(): ParsedResult {
        return NoteResult().apply { this.setText("") }
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    override fun loadData() {
        AppLog.print("loadData")
        // trimOldEntries runs once per loadData, before the first reload reads the marks.
        historyRepository = HistoryRepository(activity).apply {
            this.trimOldEntries()
        }
        reloadMarks()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * A fragment shown again through show and hide gets no onResume call, so the list is also
     * reloaded here whenever it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            reloadMarks()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mark
    }

    companion object {
        val TAG: String = MarkFragment::class.java.simpleName
    }
}
