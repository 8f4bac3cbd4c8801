/*
 * Runs the main-thread side of a barcode scan loop: a Handler that owns a decode thread, keeps the
 * camera preview running and turns the decode thread's outcomes into delivered results, navigation
 * and analytics events. Construction starts the thread and the preview, then asks the camera for
 * one frame addressed to the decode thread's handler. Each frame's outcome arrives here as
 * decode_succeeded or decode_failed. The State field gates frame requests, so
 * restartPreviewAndDecode asks for a new frame only after a success. The camera manager's preview
 * fields are changed here only while holding its lock.
 */
package app.capture

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import app.camera.AutoFocusManager
import app.camera.CameraManager
import app.camera.ViewfinderResultPointCallback
import app.log.AppCache
import app.log.AppLog
import app.model.ScanResult
import app.qrgen.CameraFragment
import app.qrgen.ScanResultFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.Result
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R

/**
 * The no-argument Handler constructor binds to the looper of the constructing thread, so
 * handleMessage runs there; activity is the hosting fragment, whose own activity property is the
 * host activity used for navigation and results.
 */
class CaptureHandler(
    val activity: CameraFragment,
    decodeFormats: Collection<BarcodeFormat?>?,
    baseHints: Map<DecodeHintType, *>?,
    characterSet: String?,
    val cameraManager: CameraManager
) : Handler() {
    /**
     * Started in init; its handler is the target of every R.id.decode frame request made in this
     * class.
     */
    val decodeThread: DecodeThread
    var state: State

    /**
     * PREVIEW means a frame request is out; SUCCESS means the last decode succeeded or the handler
     * was just built, and only from SUCCESS may restartPreviewAndDecode send a new request.
     */
    enum class State {
        PREVIEW, SUCCESS, DONE
    }

    init {
        decodeThread = DecodeThread(
            activity,
            decodeFormats,
            baseHints,
            characterSet,
            ViewfinderResultPointCallback(activity.viewfinderView)
        )
        decodeThread.start()
        // Set to SUCCESS before the restartPreviewAndDecode call below, because that method
        // requests a frame only from this state; starting in PREVIEW would leave the loop without
        // a first frame.
        state = State.SUCCESS
        // Start the camera preview, then request the first frame to decode
        synchronized(cameraManager) {
            val openCamera = cameraManager.camera
            // Skips the start when no camera is open or a preview is already running, and the
            // autofocus manager is created only together with a fresh start.
            if (openCamera != null && !cameraManager.previewing) {
                openCamera.camera.startPreview()
                cameraManager.previewing = true
                cameraManager.autoFocusManager = AutoFocusManager(cameraManager.context, openCamera.camera)
            }
        }
        restartPreviewAndDecode()
    }

    /**
     * Dispatches on message.what; any id other than these five throws IllegalStateException.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            R.id.restart_preview -> restartPreviewAndDecode()
            R.id.decode_succeeded -> {
                // State returns to SUCCESS even if no bitmap arrives, so a later restart_preview
                // can request the next frame.
                state = State.SUCCESS
                val bundle: Bundle? = message.data
                var barcodeBitmap: Bitmap? = null
                var scaleFactor = 1f
                if (bundle != null) {
                    val compressedBitmap = bundle.getByteArray("barcode_bitmap")
                    // With no bitmap bytes in the bundle, barcodeBitmap stays null and all result
                    // handling below is skipped: no delivery, no analytics and no new frame
                    // request.
                    if (compressedBitmap != null) {
                        // Mutable copy:
                        barcodeBitmap = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.size, null)
                            .copy(Bitmap.Config.ARGB_8888, true)
                    }
                    // getFloat yields 0f when the key is missing; the value is used only in the
                    // debug log below.
                    scaleFactor = bundle.getFloat("barcode_scaled_factor")
                }
                // obj must be a ZXing Result; the cast throws otherwise.
                val rawResult = message.obj as Result
                activity.powerStatusReceiver?.onDecoded()
                if (barcodeBitmap != null) {
                    AppLog.log(Log.DEBUG,
                        CameraFragment.TAG,
                        "rawResult = ${rawResult} barcodeFormat = ${rawResult.barcodeFormat} barcode = ${barcodeBitmap} scaleFactor${scaleFactor}"
                    )
                    when (rawResult.barcodeFormat) {
                        // These six formats are handed to the fragment's onResultDecoded; every
                        // other format goes through the tag, cache and navigation path below, e.g.
                        // DATA_MATRIX falls to the else of the tag mapping and is tagged
                        // "data_matrix".
                        BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13 -> activity.onResultDecoded(
                            rawResult,
                            barcodeBitmap
                        )

                        else -> {
                            // Tag by the format; the formats not named here are tagged "data_matrix".
                            val resultTypeTag = when (rawResult.barcodeFormat) {
                                BarcodeFormat.AZTEC -> "aztec"
                                BarcodeFormat.CODABAR -> "coda_bar"
                                BarcodeFormat.CODE_39 -> "code_39"
                                BarcodeFormat.CODE_93 -> "code_93"
                                BarcodeFormat.CODE_128 -> "code_128"
                                BarcodeFormat.EAN_8 -> "ean_8"
                                BarcodeFormat.EAN_13 -> "ean_13"
                                BarcodeFormat.ITF -> "itf"
                                BarcodeFormat.PDF_417 -> "pdf_417"
                                BarcodeFormat.UPC_A -> "upc_a"
                                BarcodeFormat.UPC_E -> "upc_e"
                                else -> "data_matrix"
                            }
                            val scanResultBundle = Bundle()
                            scanResultBundle.putString("type", resultTypeTag)
                            FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                                .logEvent("result_expose", scanResultBundle)

                            activity.inactivityTimer?.onActivity()
                            val scanResult = ScanResult().apply {
                                this.setResultInfo(rawResult.text)
                                this.setBitmap(barcodeBitmap)
                                this.setHistoryId(-1)
                                this.setTypeTag(resultTypeTag)
                                this.setResultHandler(null)
                            }
                            // Any earlier result is replaced before the result screen reads it from
                            // the cache.
                            AppCache.getInstance().remove("ScanResult")
                            // After this write, the host must be a MainActivity2, or else a
                            // MainActivity whose fragmentLists maps "scan_result" to a
                            // ScanResultFragment; any other host makes the casts below throw.
                            AppCache.getInstance().put(
                                "ScanResult", scanResult, 2
                            )
                            // MainActivity2 opens its result tab as onResultDecoded does; the
                            // drawer home shows its scan_result fragment.
                            if (activity.activity is MainActivity2) {
                                (activity.activity as MainActivity2).showAdAndSelectTab()
                            } else {
                            (activity.activity as MainActivity).hideCurrentFragment()
                            (activity.activity as MainActivity).showFragment("scan_result")
                            ((activity.activity as MainActivity).fragmentLists.get(
                                "scan_result"
                            ) as ScanResultFragment).showScanResult()
                            }
                        }
                    }
                    // Runs for every format once a bitmap is present, after either delivery path.
                    // It logs the decoded text, counts the scan on the application object and logs
                    // result_expose with source=scan, so a format outside the six logs
                    // result_expose twice, once by type and once by source.
                    val text = rawResult.text
                    val textBundle = Bundle()
                    textBundle.putString("content", text)
                    FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                        .logEvent("scanned_use_camera", textBundle)
                    ScannerApplication.getInstance().scanCount++

                    val paramBundle = Bundle()
                    paramBundle.putString("source", "scan")
                    FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                        .logEvent("result_expose", paramBundle)

                    if (activity.isFirstScan) {
                        // isFirstScan is cleared on first use, so "first_open_and_scanned" is logged
                        // at most once per fragment instance.
                        activity.isFirstScan = false
                        val openBundle = Bundle()
                        FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                            .logEvent("first_open_and_scanned", openBundle)
                    }
                }
            }

            R.id.decode_failed -> {
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW
                // The request goes straight to the decode thread's handler while the state stays
                // PREVIEW, so restartPreviewAndDecode does nothing while this retry loop runs.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode)
            }

            R.id.return_scan_result -> {
                // The !! throws if the fragment is detached from its host; a null obj returns
                // RESULT_OK without a data Intent.
                activity.activity!!.setResult(Activity.RESULT_OK, message.obj as Intent?)
                activity.activity!!.finish()
            }

            R.id.launch_product_query -> {
                // obj must be the URL string.
                val url = message.obj as String

                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.data = Uri.parse(url)

                // Resolves the activity that would open the VIEW intent by default, or null when
                // nothing handles the URI.
                val resolveInfo = activity.activity!!.packageManager.resolveActivity(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                val browserPackageName = resolveInfo?.activityInfo?.packageName

                // Open directly in the stock browser or Chrome when one of them handles the URI
                if (browserPackageName != null && ("com.android.browser" == browserPackageName || "com.android.chrome" == browserPackageName)) {
                    intent.setPackage(browserPackageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("com.android.browser.application_id", browserPackageName)
                }

                // startActivity throws when nothing handles the intent; that case is only logged,
                // and the screen stays as it is.
                try {
                    activity.activity!!.startActivity(intent)
                } catch (ignored: ActivityNotFoundException) {
                    Log.w(TAG, "Can't find anything to handle VIEW of URI")
                }
            }

            else -> throw IllegalStateException("Unexpected value: " + message.what)
        }
    }

    /**
     * Sends exactly one frame request and moves to PREVIEW, but only from SUCCESS, so no second
     * request is queued while a decode is pending. Example: init sets SUCCESS, so this call sends
     * one request and sets PREVIEW; a restart_preview arriving before the outcome is ignored.
     */
    fun restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode)
        }
    }

    companion object {
        val TAG: String = CaptureHandler::class.java.simpleName
    }
}
