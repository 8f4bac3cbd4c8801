/*
 * Gives result fragments a common lifecycle and shared helpers for saving images, drawing barcodes
 * and turning tags and scan results into labels. onCreate requires the host activity to implement
 * BackHandle and registers the storage-permission launcher. onCreateView inflates the subclass
 * layout into rootView, and onViewCreated then runs setupViews and, unless dataLoaded is set,
 * loadData. The string tags returned by getResultTypeName are the same keys read by getTabTitle,
 * getTabIcon and getFormatByTag. saveBitmapToStorage keeps its bitmap in pendingBitmap and can
 * only run after onCreate has assigned the launcher.
 */
package app.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.log.AppLog
import app.log.BarcodeRenderer
import app.log.DensityUtils
import app.log.ImageSaver
import app.model.ParsedResult
import app.model.ResultType
import app.permission.PermissionResultCallback
import app.result.CalendarResult
import app.result.ContactResult
import app.result.EmailResult
import app.result.LocationResult
import app.result.PhoneResult
import app.result.PlainTextResult
import app.result.ProductResult
import app.result.ResultHandler
import app.result.SmsResult
import app.result.TextResult
import app.result.UrlResult
import app.result.WifiResult
import com.google.zxing.BarcodeFormat
import com.tiny.rock.scanner.R
import java.io.Serializable

/**
 * Subclasses supply the layout id, view setup, data loading, back handling and the ParsedResult
 * and ResultType objects; this class inflates the layout and runs the setup and loading steps in
 * order.
 */
abstract class BaseFragment: Fragment(), Serializable {
    /**
     * Null until onCreateView runs; findViewOf dereferences it with !!, so view lookups before
     * then throw.
     */
    var rootView: View? = null
    /**
     * The host activity, assigned in onCreate; onDetach reports this fragment to it.
     */
    var listener: BackHandle? = null
    /**
     * Holds the last non-null bitmap given to saveBitmapToStorage, so it is still available while
     * a permission request is pending; this class never clears it.
     */
    var pendingBitmap: Bitmap? = null
    /**
     * This class only reads the flag; a subclass must set it to true, or every new view, such as
     * one rebuilt after a back-stack return, runs loadData again.
     */
    var dataLoaded = false
    /**
     * Both storage flags are rewritten on each saveBitmapToStorage call and describe only the most
     * recent check.
     */
    var isExternalReadable = false
    var isExternalWritable = false

    /**
     * lateinit, so reading it before onCreate throws; AndroidX requires registerForActivityResult
     * to be called before the fragment is created, which is why it is assigned there.
     */
    lateinit var registerResultObtainWriteExternalPermission: ActivityResultLauncher<String>

    abstract fun getLayoutId(): Int
    abstract fun setupViews()
    abstract fun loadData()
    abstract fun onBackPressed(): Boolean

    abstract fun getPresenter(): ParsedResult

    abstract fun getBinding(): ResultType

    /**
     * A host activity that does not implement BackHandle fails here with ClassCastException,
     * before any view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is BackHandle) {
            listener = activity as BackHandle
        } else {
            throw ClassCastException("Activity must implement BackHandled.")
        }

        // Initialize permission launcher
        registerResultObtainWriteExternalPermission = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            PermissionResultCallback(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupViews runs first so loadData can fill views that are already prepared.
        setupViews()
        if (!dataLoaded) {
            loadData()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Gives the host the detaching fragment instance so it can tell which fragment left.
        if (listener != null)
            listener!!.onFragmentDetached(this)
    }

    /**
     * With saving disabled, the view does not store or restore its own state when the fragment is
     * recreated.
     */
    fun disableSaveState(view: View) {
        view.isSaveEnabled = false
    }

    /**
     * @param bitmap
     * @description 保存图片到本地相册
     */
    fun saveBitmapToStorage(bitmap: Bitmap?) {
        // A null bitmap gets only the failure toast; pendingBitmap and the storage flags stay
        // unchanged.
        if (bitmap == null) {
            Toast.makeText(requireContext(), R.string.download_fail, Toast.LENGTH_SHORT).show()
        } else {
            pendingBitmap = bitmap
            // Both flags are reset first so values from an earlier call cannot leak into this one.
            isExternalWritable = false
            isExternalReadable = false
            val state: String = Environment.getExternalStorageState()
            // MEDIA_MOUNTED sets both flags, MEDIA_MOUNTED_READ_ONLY sets only readable, and any
            // other state, such as a removed card, sets neither.
            if (Environment.MEDIA_MOUNTED == state) {
                isExternalWritable = true
                isExternalReadable = true
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
                isExternalReadable = true
                isExternalWritable = false
            } else {
                isExternalWritable = false
                isExternalReadable = false
            }
            // Saving needs both flags, so a read-only mount reaches the log below and saves
            // nothing.
            if (isExternalReadable && isExternalWritable) {
                val permissionCheck: Int = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // The logged value is PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED
                // (-1).
                AppLog.log(Log.DEBUG, "BaseFragment", "permissionCheck=$permissionCheck")
                // Without the permission this call only asks for it and saves nothing itself; the
                // bitmap is written here when it is granted. From Android 10 ImageSaver writes
                // through MediaStore, which needs no permission.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    registerResultObtainWriteExternalPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    ImageSaver.saveBitmapToGallery(requireContext(), bitmap)
                }
            } else {
                AppLog.log(Log.DEBUG, "BaseFragment", "ExternalStorage can not be write  or  unAvailable")
            }
        }
    }

    /**
     * Returns whatever BarcodeRenderer produces for the tag. The 150 dp size is the side of a QR
     * code and the height of other formats, and the 300 dp width applies only to the non-QR
     * formats.
     */
    fun createBarcodeBitmap(tag: String, barcode: String): Bitmap? {
        var bitmap: Bitmap? = null
        val size = DensityUtils.dpToPx(150f)
        val width = DensityUtils.dpToPx(300f)
        // Only the barcode tags get their own format; every other tag is drawn as a QR code
        val format: BarcodeFormat? = when (tag) {
            "data_matrix" -> BarcodeFormat.DATA_MATRIX
            "ean_13" -> BarcodeFormat.EAN_13
            "coda_bar" -> BarcodeFormat.CODABAR
            "code_128" -> BarcodeFormat.CODE_128
            "pdf_417" -> BarcodeFormat.PDF_417
            "itf" -> BarcodeFormat.ITF
            "aztec" -> BarcodeFormat.AZTEC
            "ean_8" -> BarcodeFormat.EAN_8
            "upc_a" -> BarcodeFormat.UPC_A
            "upc_e" -> BarcodeFormat.UPC_E
            "code_39" -> BarcodeFormat.CODE_39
            "code_93" -> BarcodeFormat.CODE_93
            else -> null
        }
        // QR codes are encoded square from size alone. Unlike getFormatByTag, the "product" tag
        // reaches this QR branch, because it is not in the map above.
        bitmap = if (format == null) {
            BarcodeRenderer.encodeQrCode(barcode, size)
        } else {
            BarcodeRenderer.encode(barcode, format, width, size)
        }
        return bitmap
    }

    /**
     * Any unknown tag falls back to the text title. getString needs the fragment to be attached to
     * a context.
     */
    fun getTabTitle(fragmentTag: String): String {
        return when (fragmentTag) {
            "text" -> getString(R.string.text)
            "contact" -> getString(R.string.contact)
            "email" -> getString(R.string.email)
            "wifi" -> getString(R.string.wifi)
            "phone" -> getString(R.string.phone)
            "location" -> getString(R.string.location)
            "sms" -> getString(R.string.sms)
            "calender" -> getString(R.string.calender)
            "product" -> getString(R.string.product)
            "url" -> getString(R.string.url)
            "mine" -> getString(R.string.mine)
            "data_matrix" -> getString(R.string.data_matrix)
            "ean_13" -> getString(R.string.ean_13)
            "coda_bar" -> getString(R.string.coda_bar)
            "code_128" -> getString(R.string.code_128)
            "pdf_417" -> getString(R.string.pdf_417)
            "ean_8" -> getString(R.string.ean_8)
            "upc_a" -> getString(R.string.upc_a)
            "upc_e" -> getString(R.string.upc_e)
            "code_39" -> getString(R.string.code_39)
            "code_93" -> getString(R.string.code_93)
            "itf" -> getString(R.string.itf)
            "aztec" -> getString(R.string.aztec)
            else -> getString(R.string.text)
        }
    }

    /**
     * All twelve barcode tags share one icon, and an unknown tag gets the text icon.
     */
    fun getTabIcon(fragmentTag: String): Drawable? {
        var icon = 0
        icon = when (fragmentTag) {
            "text" -> R.drawable.ic_text
            "contact" -> R.drawable.ic_contact
            "email" -> R.drawable.ic_email
            "wifi" -> R.drawable.ic_wifi
            "phone" -> R.drawable.ic_phone
            "location" -> R.drawable.ic_location
            "sms" -> R.drawable.ic_sms
            "calender" -> R.drawable.ic_calender
            "product" -> R.drawable.ic_product
            "url" -> R.drawable.ic_url_black
            "mine" -> R.drawable.ic_mine_black
            "data_matrix", "ean_13", "coda_bar", "code_128", "pdf_417", "ean_8", "upc_a", "upc_e", "code_39", "code_93", "itf", "aztec" -> R.drawable.ic_barcode
            else -> R.drawable.ic_text
        }
        // ContextCompat.getDrawable returns a nullable Drawable, so callers must handle null.
        return ContextCompat.getDrawable(requireContext(), icon)
    }

    /**
     * Both "product" and "ean_8" map to EAN_8, and any unknown tag maps to QR_CODE.
     */
    fun getFormatByTag(fragmentTag: String): BarcodeFormat {
        var format = BarcodeFormat.QR_CODE
        format = when (fragmentTag) {
            "text" -> BarcodeFormat.QR_CODE
            "contact" -> BarcodeFormat.QR_CODE
            "email" -> BarcodeFormat.QR_CODE
            "wifi" -> BarcodeFormat.QR_CODE
            "phone" -> BarcodeFormat.QR_CODE
            "location" -> BarcodeFormat.QR_CODE
            "sms" -> BarcodeFormat.QR_CODE
            "calender" -> BarcodeFormat.QR_CODE
            "product", "ean_8" -> BarcodeFormat.EAN_8
            "url" -> BarcodeFormat.QR_CODE
            "mine" -> BarcodeFormat.QR_CODE
            "data_matrix" -> BarcodeFormat.DATA_MATRIX
            "ean_13" -> BarcodeFormat.EAN_13
            "coda_bar" -> BarcodeFormat.CODABAR
            "code_128" -> BarcodeFormat.CODE_128
            "pdf_417" -> BarcodeFormat.PDF_417
            "upc_a" -> BarcodeFormat.UPC_A
            "upc_e" -> BarcodeFormat.UPC_E
            "code_39" -> BarcodeFormat.CODE_39
            "code_93" -> BarcodeFormat.CODE_93
            "itf" -> BarcodeFormat.ITF
            "aztec" -> BarcodeFormat.AZTEC
            else -> BarcodeFormat.QR_CODE
        }
        return format
    }

    /**
     * Compares the exact runtime class, so a subclass of a listed type does not match its parent's
     * branch. Every other class, PlainTextResult included, is cast to PlainTextResult, and the
     * display value is turned into a string.
     */
    fun getResultText(result: ResultHandler): String {
        val c: Class<out ResultHandler> = result.javaClass
        return when {
            c == ContactResult::class.java -> (result as ContactResult).getDisplayText()
            c == EmailResult::class.java -> (result as EmailResult).getDisplayText()
            c == WifiResult::class.java -> (result as WifiResult).getDisplayText()
            c == LocationResult::class.java -> (result as LocationResult).getDisplayText()
            c == PhoneResult::class.java -> (result as PhoneResult).getDisplayText()
            c == SmsResult::class.java -> (result as SmsResult).getDisplayText()
            c == CalendarResult::class.java -> (result as CalendarResult).getDisplayText()
            c == ProductResult::class.java -> (result as ProductResult).getDisplayText()
            c == UrlResult::class.java -> (result as UrlResult).getDisplayText()
            c == TextResult::class.java -> (result as TextResult).getDisplayText()
            c == ProductResult::class.java -> (result as ProductResult).getDisplayText()
            else -> (result as PlainTextResult).getDisplayText()
        }.toString()
    }

    /**
     * The returned names are the keys the tag helpers above accept. For example, a CalendarResult
     * gives "calender", which selects R.string.calender and R.drawable.ic_calender, and any class
     * not listed gives "text".
     */
    fun getResultTypeName(result: ResultHandler): String {
        val c: Class<out ResultHandler> = result.javaClass
        return when {
            c == ContactResult::class.java -> "contact"
            c == EmailResult::class.java -> "email"
            c == WifiResult::class.java -> "wifi"
            c == LocationResult::class.java -> "location"
            c == PhoneResult::class.java -> "phone"
            c == SmsResult::class.java -> "sms"
            c == CalendarResult::class.java -> "calender"
            c == UrlResult::class.java -> "url"
            c == ProductResult::class.java -> "product"
            else -> "text"
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view has focus.
     * HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED, and requireActivity throws
     * if the fragment is detached.
     */
    fun hideKeyboard() {
        val inputMethodManager: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            requireActivity().window.decorView.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * Valid only after onCreateView has set rootView. The function is open, and findView and
     * findViewById both delegate to it, so an override changes all three lookups.
     */
    open fun findViewOf(id: Int): View? {
        return rootView!!.findViewById(id)
    }

    fun findView(id: Int): View? = findViewOf(id)

    fun findViewById(id: Int): View? = findViewOf(id)

    companion object {
        const val NONE = 0
    }
}
