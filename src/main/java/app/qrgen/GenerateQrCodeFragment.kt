/*
 * Shows a QR code built from a parsed result that another screen leaves in AppCache under two
 * keys, and handles the download, share, re-edit, mark and drawer buttons for it. Each time the
 * fragment is shown, generateQrCode reads the cached result and type, fills the title, info text
 * and image, and resets the downloaded and marked state. onClick then works on the fields that
 * call filled: currentBitmap for download, qrData for share, re-edit and marking, and markId to
 * undo a mark. initViews must run before generateQrCode, because the latter writes to the lateinit
 * views.
 */
package app.qrgen

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import app.base.BaseFragment2
import app.db.HistoryRepository
import app.log.AppCache
import app.log.BarcodeRenderer
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import app.result.ResultHandlerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.tiny.rock.scanner.R

internal class GenerateQrCodeFragment : BaseFragment2(), View.OnClickListener {
    private var currentBitmap: Bitmap? = null
    private var markRepository: HistoryRepository? = null
    /**
     * -1 means no mark is stored for the current code; the value returned by addMark replaces it,
     * and null is also treated as no mark.
     */
    private var markId: Int? = -1
    private var qrType = "text"
    /**
     * Lets the download button save one bitmap at most once until generateQrCode produces a new
     * code.
     */
    private var downloaded = false
    private var qrData: ParsedResult? = null
    lateinit var toolbarView: ImageView
    lateinit var reEdit: ImageView
    lateinit var mark: RadioButton
    lateinit var qrCodeView: ImageView
    lateinit var titleText: TextView
    lateinit var downloadText: TextView
    lateinit var shareText: TextView
    lateinit var infoText: TextView
    override fun initViews() {
        titleText = findView(R.id.text_title) as TextView
        mark = findView(R.id.mark) as RadioButton
        toolbarView = findView(R.id.toolbar) as ImageView
        reEdit = findView(R.id.re_edit) as ImageView
        qrCodeView = findView(R.id.qr_code_image) as ImageView
        downloadText = findView(R.id.download) as TextView
        shareText = findView(R.id.share) as TextView
        infoText = findView(R.id.info) as TextView
        shareText.setOnClickListener(this)
        downloadText.setOnClickListener(this)
        reEdit.setOnClickListener(this)
        mark.setOnClickListener(this)
        toolbarView.setOnClickListener(this)
        // The repository exists only after initViews; the mark branches call it with ?. so before
        // that they do nothing.
        markRepository = HistoryRepository(requireActivity())
    }

    fun generateQrCode() {
        val value = AppCache.get().get<ParsedResult?>("generate_qr_code_info_object", null)
        val type = AppCache.get().get("generate_qr_code_type", null as String?)
        // If either cache key is missing, the method returns before touching any field, so the
        // previous code, bitmap and mark state stay on screen.
        if (value == null || type == null) return
        qrData = value
        qrType = type
        val drawable = getTabIcon(qrType)
        val title = getTabTitle(qrType)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        titleText.setCompoundDrawables(drawable, null, null, null)
        titleText.text = title
        infoText.text = qrData?.getDisplayResult()
        // The image encodes getResultString while infoText shows getDisplayResult, so the two can
        // differ. If rendering returns null, the title and info text are already updated but
        // currentBitmap and the mark state keep their old values.
        val bitmap = BarcodeRenderer.createQrBitmap(qrData?.getResultString(), 300) ?: return

        currentBitmap = bitmap
        // A new code is neither downloaded nor marked yet.
        downloaded = false
        markId = -1
        // onClick decides between mark and unmark from isSelected, so the button is cleared here
        // to match the reset markId.
        mark.isSelected = false
        qrCodeView.setImageBitmap(bitmap)
        hideKeyboard()
        // The generation event is logged only when there is display text; it carries the type
        // alone, never the user's content.
        val content = qrData?.getDisplayResult()
        if (content != null) {
            val params = Bundle()
            params.putString("type", qrType)
            FirebaseAnalytics.getInstance(ScannerApplication.getAppContext())
                .logEvent("on_qr_code_generated", params)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.download -> {
                run {
                    // The field is copied to a local so that the null check smart-casts; null
                    // means no code has rendered yet.
                    val bitmap = currentBitmap
                    if (bitmap == null) {
                        Toast.makeText(requireContext(), R.string.download_fail, Toast.LENGTH_SHORT).show()
                    } else if (!downloaded) {
                        saveBitmapToStorage(bitmap)
                        downloaded = true
                    } else {
                        Toast.makeText(
                            requireContext(),
                            R.string.has_downloaded_prompt,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The analytics event is sent on every press, whether the save ran, had no
                    // bitmap, or was refused as a repeat.
                    val params = Bundle()
                    params.putString("action", "download")
                    FirebaseAnalytics.getInstance(ScannerApplication.getAppContext())
                        .logEvent("action_after_qr_generated", params)
                }
            }
            R.id.share -> {
                // With no data, only the analytics event below is sent; otherwise the display text
                // goes out as plain text through a chooser.
                val data = qrData
                if (data != null) {
                    val hostActivity = requireActivity()
                    val url = data.getDisplayResult()
                    // Any exception from building or starting the chooser is printed and
                    // swallowed, so a failed share leaves the screen unchanged.
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_SUBJECT, "")
                        intent.putExtra(Intent.EXTRA_TEXT, url)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        hostActivity.startActivity(Intent.createChooser(intent, "share"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val params = Bundle()
                params.putString("action", "share")
                FirebaseAnalytics.getInstance(ScannerApplication.getAppContext())
                    .logEvent("action_after_qr_generated", params)
            }

            R.id.re_edit -> {
                // reopen the QR type page to edit the current data
                AppCache.get().put("generate_qr_code_info_object", qrData, 2)
                AppCache.get().put("generate_qr_code_type", qrType, 2)
                val mainActivity = activity as MainActivity
                mainActivity.hideCurrentFragment()
                mainActivity.showFragment("qr_type")
                // Both casts throw if the host is not a MainActivity or if the "qr_type" entry is
                // not a QrGenerateFragment.
                val fragment = mainActivity.fragmentLists["qr_type"] as QrGenerateFragment
                // The card being re-edited becomes the page's own result (qrInfo).
                fragment.currentResult = qrData
                // The value is read back from the page's property after it is set, so the cache
                // holds whatever that property returns.
                AppCache.get().put("generate_qr_code_info_object", fragment.currentResult, 2)
                fragment.showFragment("mine")
            }

            R.id.mark -> {
                if (!v.isSelected) {
                    //must create a new one
                    val rawResult = Result(qrData?.getResultString(), null, null, BarcodeFormat.QR_CODE, System.currentTimeMillis())

                    val handler = ResultHandlerFactory.createResultHandler(this, rawResult)
                    // The toast appears only for a real id, but the button below is selected even
                    // when addMark gives -1 or null, so a later press tries an unmark that removes
                    // nothing.
                    markId = markRepository?.addMark(rawResult, handler, qrType)
                    if (markId != null && markId != -1) {
                        Toast.makeText(requireContext(), R.string.mark_success, Toast.LENGTH_SHORT)
                            .show()
                    }
                    v.isSelected = true
                } else {
                    val id = markId
                    if (id != null && id != -1) {
                        // markId keeps the removed id afterwards; the next mark press overwrites
                        // it with a new one.
                        markRepository?.removeMark(id, -1)
                        Toast.makeText(requireContext(), R.string.cancel_mark_success, Toast.LENGTH_SHORT).show()
                    }
                    v.isSelected = false
                }
            }

            R.id.toolbar -> {
                val drawerLayout = (activity as MainActivity).drawerLayout
                // Opens the host activity's navigation drawer from its start edge.
                drawerLayout.openDrawer(GravityCompat.START)
            }

            else -> {}
        }
    }

    /**
     * Base-class hooks that return an empty text result; this fragment renders from the AppCache
     * entries instead.
     */
    override fun createQrData(): ParsedResult {
        val parsedResult = NoteResult()
        parsedResult.setText("")
        return parsedResult
    }

    override fun getQrType(): ResultType {
        return ResultType.TEXT
    }


    /**
     * Regenerates on every show, so the latest cached result and type are always picked up.
     */
    override fun onShow() {
        generateQrCode()
    }

    /**
     * Returns false, so the back press is not consumed here.
     */
    override fun handleBack(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_generate_qr_code_outer
    }

    companion object {
        private val TAG = GenerateQrCodeFragment::class.simpleName
    }
}
