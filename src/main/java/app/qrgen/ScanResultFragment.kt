/*
 * Shows one decoded code and the actions on it. showScanResult fills the views from the cached
 * ScanResult and keeps its handler, type tag and history id in the fields. onClick then acts on
 * what is shown: the action button goes through the stored handler or a rebuilt one, copy and
 * share take the shown text, and the mark toggle adds or removes a mark through HistoryRepository.
 * setupViews must have run before showScanResult, which writes to the lateinit views.
 */
package app.qrgen

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import app.base.BaseFragment
import app.db.HistoryRepository
import app.installations.ToastUtil
import app.log.AppCache
import app.log.PreferenceHelper
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import app.model.ScanResult
import app.result.ResultHandlerFactory
import app.result.ResultHandler
import com.google.zxing.Result
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R

/**
 * The result screen: the type's icon and title, the content, the code redrawn, the mark toggle and
 * the actions for the type. A fresh scan fills it through showScanResult (AppCache "ScanResult"),
 * a history or mark row through DispatchRunnable kind 1.
 */
class ScanResultFragment : BaseFragment(), View.OnClickListener {
    var mAdContainer: ViewGroup? = null
    lateinit var mTextTitleIcon: TextView
    lateinit var mTextTitleContent: TextView
    lateinit var mScanInfo: TextView
    lateinit var mQRImage: ImageView
    /** The scanned frame or picked picture of a fresh scan, when it has one. */
    lateinit var mScanImage: ImageView
    lateinit var mMark: RadioButton
    lateinit var mFunctionButton: TextView

    /** True for a fresh scan, false for a row opened from history or marks. */
    @JvmField var mFromScan = false
    /**
     * The handler of the shown result; null means onClick and toggleMark build one from the shown
     * text each time they need it.
     */
    @JvmField var mResultHandler: ResultHandler? = null
    /**
     * The type tag that picks the icon, title, button label and barcode format; a tag that
     * updateFunctionButton does not list falls to the web search label.
     */
    @JvmField var mResultType: String = "text"
    /** The history row shown, -1 when there is none. */
    @JvmField var mScanId: Long = -1
    /**
     * The mark row of the shown result, -1 when unmarked; toggleMark sets it from the repository
     * and passes it back when removing the mark.
     */
    @JvmField var mMarkId: Int = -1

    override fun getLayoutId(): Int = R.layout.fragment_scan_result

    override fun setupViews() {
        mAdContainer = findViewOf(R.id.ad_container) as ViewGroup
        mTextTitleIcon = findViewOf(R.id.title_icon) as TextView
        mTextTitleContent = findViewOf(R.id.title_content) as TextView
        mScanInfo = findViewOf(R.id.scan_info) as TextView
        mQRImage = findViewOf(R.id.qr_image) as ImageView
        mScanImage = findViewOf(R.id.scan_image) as ImageView
        mMark = findViewOf(R.id.mark) as RadioButton
        mFunctionButton = findViewOf(R.id.function_button) as TextView
        // findViewOf with !! throws if the layout lacks any of these ids. The mark's state is kept
        // in isSelected, which toggleMark flips, not in the RadioButton's checked state.
        for (id in intArrayOf(R.id.back, R.id.mark, R.id.function_button, R.id.copy, R.id.share)) {
            findViewOf(id)!!.setOnClickListener(this)
        }
        loadAd()
    }

    override fun loadData() {
        // dataLoaded is set at once, since the content arrives through showScanResult rather than
        // from a load.
        dataLoaded = true
    }

    /** Puts the native ad into the slot at the bottom once the view exists. */
    fun loadAd() {
        val container = mAdContainer ?: return
        app.ads.AdHelper.loadNativeAd(requireActivity(), container)
    }

    /** Shows the fresh scan cached under "ScanResult". */
    fun showScanResult() {
        // Without a cached scan the screen keeps whatever it showed before.
        val scanResult = AppCache.getInstance().get<ScanResult>("ScanResult", null) ?: return
        mFromScan = true
        mResultHandler = scanResult.resultHandler
        mResultType = scanResult.typeTag
        mScanId = scanResult.historyId
        // A fresh scan starts unmarked, so the mark state of a previously shown row is cleared
        // here.
        mMarkId = -1
        mMark.isSelected = false
        mTextTitleIcon.background = getTabIcon(mResultType)
        mTextTitleContent.text = getTabTitle(mResultType)
        mScanInfo.text = scanResult.resultInfo
        updateFunctionButton(mResultType)
        // The code is redrawn from the text in the format of its type. A null bitmap gets a toast
        // and still clears the image view below.
        val bitmap = createBarcodeBitmap(mResultType, scanResult.resultInfo)
        if (bitmap == null) {
            ToastUtil.showToast(this, R.string.failed_to_generate_code, Toast.LENGTH_SHORT)
        }
        mQRImage.setImageBitmap(bitmap)
        mScanImage.setImageBitmap(scanResult.bitmap)
        mScanImage.visibility = if (scanResult.bitmap != null) View.VISIBLE else View.GONE
        // Copy-on-scan stays off unless the setting was stored as true, since the default read
        // here is false.
        if (PreferenceHelper.getDefaultInstance().preferences
                .getBoolean(SettingsFragment.getCopyToClipboardKey(), false)) {
            ResultHandler.copyToClipboard(requireContext(), scanResult.resultInfo)
        }
    }

    /** Labels the action button for the type; the handler of the shown result does the work. */
    fun updateFunctionButton(type: String) {
        mFunctionButton.setText(
            when (type) {
                "url" -> R.string.scan_result_open_url
                "phone" -> R.string.scan_result_dial
                "email" -> R.string.scan_result_send_email
                "sms" -> R.string.scan_result_send_sms
                "location" -> R.string.scan_result_show_map
                "contact", "mine" -> R.string.scan_result_add_contact
                "calender" -> R.string.scan_result_add_event
                "wifi" -> R.string.scan_result_connect_wifi
                "product", "ean_8", "ean_13", "upc_a", "upc_e" -> R.string.scan_result_search_product
                else -> R.string.scan_result_search_web
            }
        )
    }

    override fun onClick(view: View) {
        val text = mScanInfo.text.toString()
        when (view.id) {
            // The action runs with this fragment as host, so any intent it starts goes through
            // ResultHandler.launch, and a missing app shows the no-app toast.
            R.id.function_button -> currentHandler().handleAction(this)
            R.id.copy -> {
                ResultHandler.copyToClipboard(requireContext(), text)
                ToastUtil.showToast(this, R.string.scan_result_copied, Toast.LENGTH_SHORT)
            }
            R.id.share -> ResultHandler.share(this, text)
            R.id.mark -> toggleMark()
            R.id.back -> requireActivity().onBackPressed()
        }
    }

    /** The shown text as a record of the shown type's format. */
    private fun currentRecord(): Result =
        Result(mScanInfo.text.toString(), null, null, getFormatByTag(mResultType), System.currentTimeMillis())

    /** Rows and barcodes stored without a handler get one parsed from the shown text. */
    private fun currentHandler(): ResultHandler =
        mResultHandler ?: ResultHandlerFactory.createResultHandler(this, currentRecord())

    private fun toggleMark() {
        val repository = HistoryRepository(requireActivity())
        if (!mMark.isSelected) {
            val record = currentRecord()
            // A result with a history row is marked against that row id (narrowed from Long to
            // Int); one with no row (mScanId -1) goes through addMark.
            mMarkId = if (mScanId != -1L) {
                repository.addMarkForHistory(record, currentHandler(), mScanId.toInt(), mResultType)
            } else {
                repository.addMark(record, currentHandler(), mResultType)
            }
            mMark.isSelected = true
            ToastUtil.showToast(this, R.string.mark_success, Toast.LENGTH_SHORT)
        } else {
            // Both ids are passed, and mScanId is -1 here for a result with no history row.
            // mMarkId is reset so that the next toggle adds a new mark.
            repository.removeMark(mMarkId, mScanId.toInt())
            mMarkId = -1
            mMark.isSelected = false
            ToastUtil.showToast(this, R.string.cancel_mark_success, Toast.LENGTH_SHORT)
        }
    }

    /** Back from the result tab goes to the tab it was opened from: camera or history. */
    override fun onBackPressed(): Boolean {
        val host = activity as? MainActivity2 ?: return false
        // Any host other than MainActivity2 returns false, leaving back to the default handling.
        // Otherwise the bottom navigation is made visible again, and true reports that back was
        // handled.
        host.selectTab(if (mFromScan) 0 else 1)
        host.setBottomNavVisible(true)
        return true
    }

    override fun getPresenter(): ParsedResult = NoteResult().apply { setText("") }

    override fun getBinding(): ResultType = ResultType.TEXT
}
