/*
 * Shows the saved scan history as a list and lets the user mark, unmark or open each entry.
 * loadData creates the HistoryRepository, trims old entries and then calls loadHistory, which
 * reads every row of the "history" table newest first and turns each into a ScanInfo for the
 * adapter. Until loadData has set the repository, loadHistory finds no rows and shows the empty
 * view. Mark toggles go through the repository. Opening an entry hands its fields to AppCache and
 * switches the parent to its history tab. The list is rebuilt on resume and whenever the fragment
 * is shown again.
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import app.result.ResultHandler
import com.master.scanner.ScannerApplication
import com.tiny.rock.scanner.R
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

/**
 * Registers itself as the adapter listener, so mark and open events from rows arrive in the
 * callbacks below.
 */
class HistoryFragment : BaseFragment(), HistoryAdapter.HistoryAdapterListener {

    companion object {
        val TAG: String = HistoryFragment::class.java.simpleName

        val EMPTY: HistoryFragment? = null
    }

    override fun getLayoutId() = R.layout.fragment_history

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    lateinit var items: ArrayList<ScanInfo>

    var historyRepository: HistoryRepository? = null

    lateinit var recyclerView: RecyclerView

    lateinit var emptyView: TextView

    lateinit var adapter: HistoryAdapter

    override fun onBackPressed() = false

    /**
     * The same items list is passed to the adapter, so later changes to it only need a notify
     * call.
     */
    override fun setupViews() {
        recyclerView = findView(R.id.recycler) as RecyclerView
        emptyView = findView(R.id.empty) as TextView
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        items = ArrayList()
        adapter = HistoryAdapter(requireContext(), items)
        adapter.listener = this
        recyclerView.adapter = adapter
    }

    override fun getBinding(): ResultType = ResultType.TEXT


    override fun getPresenter(): ParsedResult {
        return NoteResult().apply {
            text = ""
        }
    }

    /**
     * Trimming runs before the first load, so entries removed by trimOldEntries never appear in
     * the list.
     */
    override fun loadData() {
        AppLog.info("loadData")
        val repository = HistoryRepository(activity)
        historyRepository = repository
        repository.trimOldEntries()
        loadHistory()
    }

    /**
     * Replaces the whole list on each call. An empty or missing result shows the empty view
     * instead of the list.
     */
    fun loadHistory() {
        items.clear()
        val buildHistoryItems = buildHistoryItems()
        AppLog.log(Log.DEBUG, TAG, "buildHistoryItems$buildHistoryItems")
        if (!buildHistoryItems.isNullOrEmpty()) {
            for (item in buildHistoryItems) {
                val scanInfo = ScanInfo().apply {
                    typeIcon = getTabIcon(item.textType)
                    scanContent = item.title
                    scanTime = item.result.timestamp
                    markId = item.markId
                    type = item.textType
                    // The mark flag is stored as an int; only 1 counts as marked.
                    isMark = item.isMark == 1
                    historyId = item.historyId
                    // The stored raw bytes hold a serialized result handler
                    if (item.result != null && item.result.rawBytes != null) {
                        val byteArrayInputStream = ByteArrayInputStream(item.result.rawBytes)
                        val objectInputStream = ObjectInputStream(byteArrayInputStream)
                        // The cast fails unless the bytes deserialize to a ResultHandler.
                        resultHandler = objectInputStream.readObject() as ResultHandler
                    }
                }
                items.add(scanInfo)
            }
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        }
        // A full refresh is used because the entire list was rebuilt.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns null when there is no repository yet; otherwise returns a list, possibly empty.
     */
    private fun buildHistoryItems(): List<QrItem>? {
        return historyRepository?.let { repository ->
            val finalList = ArrayList<QrItem>()
            val helper = HistoryDbHelper(repository.activity)
            try {
                // use closes both the database and the cursor, even when the loop throws.
                helper.readableDatabase.use { db ->
                    db.query(
                        "history",
                        HistoryRepository.HISTORY_COLUMNS,
                        null, null, null, null, "timestamp DESC"
                    )
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                // Column 1 is the text, 9 the raw bytes, 3 the barcode format name
                                // (it must match a BarcodeFormat constant) and 4 the timestamp.
                                val result = Result(
                                    cursor.getString(1),
                                    cursor.getBlob(9),
                                    null,
                                    BarcodeFormat.valueOf(cursor.getString(3)),
                                    cursor.getLong(4)
                                )
                                val item = QrItem(
                                    result,
                                    cursor.getString(2),
                                    cursor.getString(5),
                                    cursor.getInt(0),
                                    cursor.getInt(6),
                                    cursor.getInt(7),
                                    cursor.getString(8)
                                )
                                finalList.add(item)
                            }
                        }
                }
            } catch (exception: CursorIndexOutOfBoundsException) {
                // On a cursor index error, reading stops and the rows collected so far are still
                // returned.
                Log.w("b", exception)
            }
            finalList
        }
    }

    /**
     * markStatus true adds a mark; false removes the entry's current mark.
     */
    override fun onItemMarkClicked(position: Int, markStatus: Boolean) {
        AppLog.log(Log.DEBUG, TAG, "onItemClicked$position markStatus$markStatus")
        val scanInfo = items[position]
        if (markStatus) {
            // The Result carries no raw bytes; the handler is passed to the repository on its own.
            val result = Result(
                scanInfo.scanContent,
                null,
                null,
                BarcodeFormat.QR_CODE,
                scanInfo.scanTime
            )
            val markId = historyRepository?.addMarkForHistory(
                result, scanInfo.resultHandler,
                scanInfo.historyId, scanInfo.type
            )
            if (markId != null) {
                // A markId of -1 leaves scanInfo unchanged and shows no toast. With no repository,
                // nothing happens at all.
                if (markId == -1) {
                    return
                }
                scanInfo.markId = markId
                AppLog.log(Log.DEBUG, TAG, "Mark item markId = $markId")
                Toast.makeText(requireContext(), R.string.mark_success, Toast.LENGTH_SHORT).show()
            }
        } else {
            // The success toast is shown after this call whether or not a repository exists.
            historyRepository?.removeMark(scanInfo.markId, scanInfo.historyId)

            AppLog.log(
                Log.DEBUG, TAG,
                "Cancel Mark item markId = ${scanInfo.markId} historyId = ${scanInfo.historyId}"
            )
            Toast.makeText(requireContext(), R.string.cancel_mark_success, Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onItemExposed(position: Int) {
        val scanInfo = items[position]

        val generateQrCodeTxt = scanInfo.scanContent
        val historyId = scanInfo.historyId
        val markId = scanInfo.markId
        val isMark = scanInfo.isMark
        val type = scanInfo.type
        val resultHandler = scanInfo.resultHandler

        // Each field of the opened entry is cached under its own key, so the tab opened next can
        // pick it up.
        AppCache.instance().apply {
            put("generate_qr_code_info_text", generateQrCodeTxt, 2)
            put("generate_qr_code_type", type, 2)
            put("history_id", historyId, 2)
            put("mark_id", markId, 2)
            put("mark_status", isMark, 2)
            put("result_handler", resultHandler, 2)
        }

        (parentFragment as HistoryContainerFragment).openHistoryTab()
        // Logs a "result_expose" analytics event with source "recent".
        Bundle().apply { putString("source", "recent") }
            .let {
                FirebaseAnalytics.getInstance(ScannerApplication.getAppContext())
                    .logEvent("result_expose", it)
            }
    }

    /**
     * Reloading here and on un-hide keeps mark changes made elsewhere visible in the list.
     */
    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            loadHistory()
        }
    }

}
