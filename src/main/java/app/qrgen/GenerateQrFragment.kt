/*
 * Shows a QR code built from a parsed result and type that another screen left in AppCache, and
 * handles the download, share, mark, re-edit and back buttons beneath it. setupViews reads the
 * cache, then fills the title, text and bitmap. For type "mine" with no personal-card row yet, it
 * empties the myqr table and inserts a serialized contact record. onClick dispatches by view id:
 * download and mark depend on qrBitmap having been set by setupViews, and mark either flips the
 * personal card's flag or adds and removes a history mark tracked in markId. Re-edit and back cast
 * parentFragment to QrGenerateFragment, so this fragment must be hosted inside one.
 */
package app.qrgen

import android.content.ContentValues
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.ScannerApplication
import com.tiny.rock.scanner.R
import app.base.BaseFragment
import app.db.HistoryDbHelper
import app.db.HistoryRepository
import app.log.AppCache
import app.log.DensityUtils
import app.model.AddressBookResult
import app.model.TextResult
import app.model.ParsedResult
import app.model.ResultType
import app.result.ContactResult
import app.result.ResultHandlerFactory
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

class GenerateQrFragment : BaseFragment(), View.OnClickListener {

    lateinit var reEditView: android.widget.ImageView
    lateinit var markView: RadioButton
    lateinit var qrCodeView: android.widget.ImageView

    lateinit var infoView: TextView
    lateinit var titleView: TextView
    lateinit var backView: TextView
    lateinit var shareView: TextView
    lateinit var downloadView: TextView

    var history: HistoryRepository? = null
    var qrInfo: ParsedResult? = null
    /**
     * Holds -1 or null when no history mark exists; every use checks both before treating it as a
     * stored id.
     */
    var markId: Int? = -1
    /**
     * Defaults to "text" until the cached type replaces it; it picks the title, the barcode format
     * and whether the personal-card branches run.
     */
    var type: String = "text"
    /**
     * Blocks repeated saves of the same bitmap; setupViews resets it to false whenever cached data
     * is shown.
     */
    var downloaded = false

    /**
     * Non-null only after a successful generation, so download and mark can tell whether there is
     * a code to act on.
     */
    var qrBitmap: android.graphics.Bitmap? = null

    companion object {
        private val TAG = GenerateQrFragment::class.simpleName
    }

    override fun setupViews() {

        titleView = findViewOf(R.id.text_title) as TextView
        backView = findViewOf(R.id.back) as TextView
        markView = findViewOf(R.id.mark) as RadioButton
        reEditView = findViewOf(R.id.re_edit) as android.widget.ImageView
        qrCodeView = findViewOf(R.id.qr_code_image) as android.widget.ImageView
        downloadView = findViewOf(R.id.download) as TextView
        shareView = findViewOf(R.id.share) as TextView
        infoView = findViewOf(R.id.info) as TextView

        // The leading space is a placeholder that the image span below covers (range 0 to 1), so
        // the icon sits before the label.
        val downloadSpan = android.text.SpannableString(" " + getString(R.string.download))
        val downloadIcon = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_download)
        // Both icons share one 25 dp square size, converted to pixels once and reused for download
        // and share.
        val iconWidth = DensityUtils.dpToPx(25f)
        val iconHeight = DensityUtils.dpToPx(25f)
        val shareSpan = android.text.SpannableString(" " + getString(R.string.share))
        val shareIcon = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.share_white)

        downloadIcon?.setBounds(
            0,
            0,
            iconWidth,
            iconHeight
        )
        downloadSpan.setSpan(
            app.collections.CenteredImageSpan(downloadIcon),
            0,
            1,
            1
        )
        downloadView.text = downloadSpan

        shareIcon?.setBounds(
            0,
            0,
            iconWidth,
            iconHeight
        )
        shareSpan.setSpan(
            app.collections.CenteredImageSpan(shareIcon),
            0,
            1,
            1
        )
        shareView.text = shareSpan

        // 设置按钮点击事件
        shareView.setOnClickListener(this)
        downloadView.setOnClickListener(this)
        reEditView.setOnClickListener(this)
        markView.setOnClickListener(this)
        backView.setOnClickListener(this)

        // Created before the cache is read because the personal-card branch below needs it to
        // query and write the myqr table.
        history = HistoryRepository(requireActivity())

        // If either the parsed result or the type is missing, the whole block below is skipped:
        // views stay empty but the click listeners are already set.
        val resultInfo = AppCache.getInstance().get<ParsedResult?>("generate_qr_code_info_object", null)
        val resultType = AppCache.getInstance().get<String?>("generate_qr_code_type", null)
        // A missing mark status reads as false, so the mark button starts unselected.
        val isMarked = AppCache.getInstance().get<Boolean>("mark_status", false)

        if (resultInfo != null && resultType != null) {
            // 保存数据
            qrInfo = resultInfo
            type = resultType
            // 初始化状态
            downloaded = false
            // 设置标题
            val title = getTabTitle(resultType)
            titleView.text = title
            // 显示内容
            infoView.text = qrInfo?.displayResult
            // 生成二维码
            val barcodeBitmap = qrInfo?.resultString?.let { createBarcodeBitmap(resultType, it) }
            // 检查是否生成成功
            if (barcodeBitmap != null) {
                // 保存二维码
                qrBitmap = barcodeBitmap
                qrCodeView.setImageBitmap(barcodeBitmap)
                // 个人名片尚无记录时，清空旧表后写入一条新记录
                if (type == "mine" && qrInfo != null && history?.loadMyQrItems()?.isNotEmpty() != true) {
                    // The cast relies on a "mine" result always being an AddressBookResult; any
                    // other ParsedResult here throws ClassCastException.
                    val info = qrInfo!! as AddressBookResult
                    // Only one name, phone, email and address are filled, with phone, email and
                    // address labeled "WORK"; all other contact fields are passed as null.
                    val contactInfo = AddressBookParsedResult(
                        arrayOf(info.name),
                        null,
                        null,
                        arrayOf(info.phone),
                        arrayOf("WORK"),
                        arrayOf(info.email),
                        arrayOf("WORK"),
                        null,
                        null,
                        arrayOf(info.address),
                        arrayOf("WORK"),
                        null,
                        null,
                        null,
                        null,
                        null
                    )

                    val resultHandler = ContactResult(this, contactInfo)
                    val text = info.displayResult

                    // The table is emptied before the history-enabled check, so when saving is
                    // disabled the personal card ends with no row at all.
                    history?.let { HistoryDbHelper(it.activity).writableDatabase.use { db -> db.execSQL("DELETE FROM myqr;") } }
                    val repository = history
                    // The row is written only when the activity's SAVE_HISTORY extra is absent or
                    // true and the repository reports history as enabled.
                    if (repository != null && repository.activity.intent.getBooleanExtra("SAVE_HISTORY", true) && repository.historyEnabled) {
                        val values = ContentValues()
                        values.put("text", text)
                        values.put("format", "QR_CODE")
                        values.put("display", resultHandler.displayContents.toString())
                        values.put("timestamp", System.currentTimeMillis())
                        values.put("text_type", "mine")

                        // The ContactResult is stored through Java serialization as a byte array;
                        // if writing fails, the row is still inserted without a result_handler
                        // value.
                        val bos = ByteArrayOutputStream()
                        try {
                            val oos = ObjectOutputStream(bos)
                            oos.writeObject(resultHandler)
                            values.put("result_handler", bos.toByteArray())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                bos.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                        val dbHelper = HistoryDbHelper(repository.activity)
                        try {
                            // use closes the database after the insert; an SQLException is only
                            // logged, so the screen carries on as if saved.
                            dbHelper.writableDatabase.use { db ->
                                db.insert("myqr", "timestamp", values)
                            }
                        } catch (e: android.database.SQLException) {
                            Log.w("b", e)
                        }
                    }
                }
            } else {
                // 生成失败提示
                qrBitmap = null
                Toast.makeText(requireContext(), R.string.failed_to_generate_code, Toast.LENGTH_SHORT)
                    .show()
                qrCodeView.setImageBitmap(null)
            }

            // The cached mark state is applied even when generation failed.
            markView.isSelected = isMarked

            hideKeyboard()

            // The analytics event is logged whenever displayResult is non-null, even if barcode
            // generation failed. It carries the type alone, never the user's content.
            if (qrInfo != null) {
                qrInfo?.displayResult?.let { _ ->
                    val qrType = type
                    qrType.let {
                        val bundle = android.os.Bundle()
                        bundle.putString("type", it)
                        FirebaseAnalytics.getInstance(ScannerApplication.getInstance()).logEvent("on_qr_code_generated", bundle)
                    }
                }
            }

        }
    }

    override fun onClick(view: android.view.View?) {
        val id = view?.id
        if (id == R.id.download) {
            // downloaded is set right after the save call whatever its outcome, so every later tap
            // shows the already-downloaded prompt instead of saving again.
            if (!downloaded) {
                val bitmapToSave = qrBitmap
                if (bitmapToSave != null) {
                    // 执行保存操作
                    saveBitmapToStorage(bitmapToSave)
                    downloaded = true
                } else {
                    Toast.makeText(requireContext(), R.string.download_fail, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(requireContext(), R.string.has_downloaded_prompt, Toast.LENGTH_SHORT).show()
            }
            // The download analytics event is sent on every tap, whether the save ran, failed or
            // was skipped.
            val bundle = android.os.Bundle()
            bundle.putString("action", "download")
            FirebaseAnalytics.getInstance(ScannerApplication.getInstance()).logEvent("action_after_qr_generated", bundle)
        } else if (id == R.id.share) {
            // Only the display text is shared as plain text, not the image; nothing happens when
            // qrInfo is null, but the share event is still logged.
            qrInfo?.let {
                var activity: android.app.Activity = requireActivity()
                it.displayResult.let { shareText ->
                    try {
                        val intent = android.content.Intent(android.content.Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "")
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText)
                        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(
                            android.content.Intent.createChooser(
                                intent,
                                "share"
                            )
                        )
                    } catch (e: Exception) {
                        // A failure to start the chooser is printed and ignored, with no message
                        // to the user.
                        e.printStackTrace()
                    }
                }
            }
            val bundle = android.os.Bundle()
            bundle.putString("action", "share")
            FirebaseAnalytics.getInstance(ScannerApplication.getInstance()).logEvent("action_after_qr_generated", bundle)
        } else if (id == R.id.re_edit) {
            var activity = parentFragment as QrGenerateFragment
            type.let {
                // The parent's currentResult is put back under the same cache key with the extra
                // argument 2 before the editor for this type is shown.
                AppCache.getInstance().put("generate_qr_code_info_object", activity.currentResult, 2)
                activity.showFragment(it)
            }
        } else if (id == R.id.mark) {
            // Marking needs a generated bitmap; otherwise only the failure toast is shown.
            if (qrBitmap != null) {
                // For "mine" the tap flips the personal card's flag in the repository and counts
                // as handled; other types fall through to the general mark path.
                val markedHandled = if (type == "mine") {
                    if (!view!!.isSelected) {
                        view.isSelected = true
                        history?.updateMyQrMark(true)
                        true
                    } else {
                        view.isSelected = false
                        history?.updateMyQrMark(false)
                        true
                    }
                } else {
                    false
                }
                if (!markedHandled) {
                    if (!view!!.isSelected) {
                        val text = qrInfo?.resultString
                        val format = getFormatByTag(type)
                        val timestamp = System.currentTimeMillis()
                        // The record has no raw bytes or result points, only the text, the format
                        // derived from the type and the current time.
                        val qrRecord = Result(text, null, null, format, timestamp)
                        val resultHandler = ResultHandlerFactory.createResultHandler(this, qrRecord)
                        // With a null history, markId becomes null: no toast is shown, but the
                        // button is still selected.
                        markId = history?.addMark(qrRecord, resultHandler, type)
                        if (markId != null && markId != -1) {
                            Toast.makeText(requireContext(), R.string.mark_success, Toast.LENGTH_SHORT)
                                .show()
                        }
                        view.isSelected = true
                    } else {
                        // The button is always deselected, but the stored mark is removed only
                        // when a valid id was kept from the earlier addMark.
                        if (markId != null && markId != -1) {
                            history?.removeMark(markId!!, -1)
                            Toast.makeText(
                                requireContext(),
                                R.string.cancel_mark_success,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        view.isSelected = false
                    }
                }
            } else {
                Toast.makeText(requireContext(), R.string.mark_fail, Toast.LENGTH_SHORT).show()
            }
        } else if (id == R.id.back) {
            val activity = parentFragment as QrGenerateFragment
            activity.backToMenu()
        }
    }

    /**
     * The layout supplies every id that setupViews looks up; a missing one fails in those casts.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_generate_qr_code_inner
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    /**
     * Returns a fresh TextResult with empty text each time it is called.
     */
    override fun getPresenter(): ParsedResult {
        val result = TextResult()
        result.text = ""
        return result
    }

    /**
     * Left empty because all data is read from the cache in setupViews.
     */
    override fun loadData() {
    }
}
