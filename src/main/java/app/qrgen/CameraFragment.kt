package app.qrgen

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.Result
import com.google.zxing.client.android.ViewfinderView
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R
import app.base.BaseFragment
import app.camera.CameraManager
import app.db.HistoryRepository
import app.facing.CameraFacing
import app.installations.DispatchRunnable
import app.log.AppCache
import app.log.AppLog
import app.log.getPath
import app.callbacks.DelayedRunnable
import app.capture.CaptureHandler
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import app.model.ScanResult
import app.permission.PermissionNames
import app.permission.PermissionUtils
import app.picker.PickImageCallback
import app.result.ResultHandlerFactory
import app.scanner.InactivityTimer
import app.scanner.BeepManager
import app.tasks.PhotoParseTask
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Camera scanner screen. The camera opens only once the CAMERA permission is held and a preview
 * surface exists, and whichever of the two comes last starts it. stopScanning tears everything
 * down when the fragment is paused or hidden. A decoded result is logged to analytics, saved to
 * history, placed in AppCache and handed to the host activity.
 */
class CameraFragment : BaseFragment(), View.OnClickListener {
    @JvmField
    var captureHandler: CaptureHandler? = null
    @JvmField
    var cameraManager: CameraManager? = null
    /**
     * Tells whether the preview surface currently exists. It decides whether initCamera opens the
     * camera at once or waits for surfaceCreated, and whether stopScanning removes the surface
     * callback.
     */
    private var hasSurface = false
    var historyRepository // 历史记录管理
            : HistoryRepository? = null
    var inactivityTimer: InactivityTimer? = null
    var isFirstScan = true
    private lateinit var lottieScanView: LottieAnimationView
    private lateinit var registerResultPickImage: ActivityResultLauncher<String>
    private lateinit var registerResultCameraPermission: ActivityResultLauncher<String>
    /**
     * Holds a broadcast receiver together with its own registered flag. onResume registers it and
     * stopScanning unregisters it, and both run under a lock on this object.
     */
    var powerStatusReceiver: BeepManager? = null
    private var previewView: SurfaceView? = null
    var viewfinderView // 扫码框
            : ViewfinderView? = null
    private var zoomInView: ImageView? = null
    private var zoomOutView: ImageView? = null
    private var zoomSeekBar: SeekBar? = null
    private var albumIcon: TextView? = null
    private var lightRadio: RadioButton? = null


    /**
     * Opens the camera on surfaceCreated. The hasSurface guard stops a second open if the callback
     * fires again for a surface already known. surfaceDestroyed clears the flag, so the next
     * surfaceCreated opens the camera again.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // surface 已创建，在此处初始化camera
            if (!hasSurface) {
                hasSurface = true
                initCamera2(holder)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // do nothing
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            hasSurface = false
        }
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    override fun getPresenter(): ParsedResult {
        return NoteResult().apply {
            text = ""
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_camera
    }

    /**
     * Looks up the controls, starts the looping scan animation from its asset folder, and routes
     * the four buttons to onClick. The seek bar gets its own ZoomSeekBarListener.
     */
    override fun setupViews() {
        AppLog.log(Log.DEBUG, TAG, "init")
        zoomOutView = findView(R.id.reduce) as ImageView
        zoomInView = findView(R.id.expand) as ImageView
        zoomSeekBar = findView(R.id.seek_bar) as SeekBar
        lightRadio = findView(R.id.radio_light) as RadioButton
        previewView = findView(R.id.preview_view) as SurfaceView
        viewfinderView = findView(R.id.viewfinder_view) as ViewfinderView
        albumIcon = findView(R.id.album_icon) as TextView
        lottieScanView = findView(R.id.lottie_scan) as LottieAnimationView
        lottieScanView.imageAssetsFolder = "lottie_scan/images"
        lottieScanView.setAnimation("lottie_scan/data.json")
        lottieScanView.playAnimation()
        zoomOutView?.setOnClickListener(this)
        zoomInView?.setOnClickListener(this)
        lightRadio?.setOnClickListener(this)
        albumIcon?.setOnClickListener(this)
        zoomSeekBar?.setOnSeekBarChangeListener(ZoomSeekBarListener(this))
    }

    override fun loadData() {
        AppLog.log(Log.DEBUG, TAG, "loadData")
        // Resets the flag so that, after a fresh load, the camera waits for surfaceCreated unless
        // the permission callback finds the surface already valid.
        hasSurface = false
        powerStatusReceiver = BeepManager(activity)
        historyRepository = HistoryRepository(activity)
        // GetContent delivers the picked content Uri, or null on cancel, to PickImageCallback. The
        // album button launches this with an image MIME filter.
        registerResultPickImage = registerForActivityResult(
            ActivityResultContracts.GetContent(),
            PickImageCallback(this)
        )
        registerResultCameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // The surface may have come up while the system asked, with no callback to see it.
                hasSurface = previewView?.holder?.surface?.isValid == true
                initCamera()
            } else {
                Toast.makeText(requireContext(), R.string.grant_camera_permission_toast_fail, Toast.LENGTH_SHORT).show()
            }
        }
        // Without CAMERA the system is asked once before the camera is opened.
        if (!PermissionUtils.isGrantedPermission(requireContext(), PermissionNames.CAMERA)) {
            registerResultCameraPermission.launch(PermissionNames.CAMERA)
        }
        // Runs even right after the permission request. In that case initCamera returns early and
        // the grant callback calls it again.
        initCamera()
    }

    /**
     * Finds the facing under the manager lock. With no manager, facing is null and the toast is
     * shown. With a manager but no open camera, the camera counts as BACK, so the torch is still
     * switched. A front camera only gets the toast. The view's selected state mirrors the torch.
     */
    fun toggleFlash(targetView: View) {
        val manager = cameraManager
        val facing = if (manager == null) {
            null
        } else {
            synchronized(manager) {
                val openCamera = manager.camera
                if (openCamera != null) openCamera.facing else CameraFacing.BACK
            }
        }
        if (facing == CameraFacing.BACK) {
            // The view changes only after the torch did, so a failed switch leaves it as it was.
            if (targetView.isSelected) {
                cameraManager?.setTorch(false)
                targetView.isSelected = false
            } else {
                cameraManager?.setTorch(true)
                targetView.isSelected = true
            }
        } else {
            Toast.makeText(
                requireContext(),
                R.string.disabling_flash_light,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Resolves the picked Uri to a file path with getPath and stores it in a StringBuffer inside a
     * Ref.ObjectRef, which is then shared with PhotoParseTask. A blank path, or any exception
     * while resolving it, ends the method without starting a thread.
     */
    fun parsePhoto(uri: Uri) {
        val imageAbsolutePath = Ref.ObjectRef<StringBuffer>()
        imageAbsolutePath.element = StringBuffer()
        try {
            val buffer = imageAbsolutePath.element
            buffer.append(getPath(requireContext(), uri))
            imageAbsolutePath.element = buffer

            AppLog.log(Log.DEBUG, TAG, "parsePhoto, image path = $buffer")
            if (imageAbsolutePath.element == null || imageAbsolutePath.element.isBlank()) {
                AppLog.log(Log.DEBUG, TAG, "parsePhoto, image path is blank")
                return
            }
        } catch (e: Exception) {
            AppLog.log(Log.DEBUG, TAG, "parsePhoto, image path is blank")
            return
        }
        // The decoding of the picture runs on a new plain thread, away from the main thread.
        Thread(PhotoParseTask(imageAbsolutePath, this)).start()
    }

    /**
     * 缩放加减的调用
     *
     * @param up true:缩放增大 false:缩放减小
     */
    fun adjustZoom(up: Boolean) {
        // Moves zoom in steps of 5 under the manager lock. Example with maxZoom 30: zoom 28 up
        // gives 33, capped to 30. Zoom 10 down gives 5. Zoom 3 down stays 3, because values below
        // 5 are not lowered. Nothing happens when no camera is open.
        val manager = cameraManager
        if (manager != null) {
            synchronized(manager) {
                val openCamera = manager.camera
                if (openCamera != null) {
                    val camera = openCamera.camera
                    val params = camera.parameters
                    if (params.isZoomSupported) {
                        val maxZoom = params.maxZoom
                        var zoom = params.zoom
                        if (up) {
                            zoom += 5
                            zoom = min(zoom, maxZoom)
                        }
                        if (!up && zoom >= 5) {
                            zoom -= 5
                        }
                        // Only a value inside 0..maxZoom is written back to the camera parameters.
                        if (zoom in 0..maxZoom) {
                            params.zoom = zoom
                            camera.parameters = params
                        }
                    } else {
                        Log.i("c", "zoom not supported")
                    }
                }
            }
        }
    }

    /**
     * Builds a new InactivityTimer and CameraManager on each call and hands the manager to the
     * viewfinder. stopScanning is what releases a previously opened camera, which is why
     * onHiddenChanged calls it before calling this method again.
     */
    fun initCamera() {
        AppLog.log(Log.DEBUG, TAG, "initCamera")
        // The camera stays closed until CAMERA is granted; loadData asks for it.
        if (!PermissionUtils.isGrantedPermission(requireContext(), PermissionNames.CAMERA)) return
        inactivityTimer = InactivityTimer(activity)
        cameraManager = CameraManager(activity)
        val surfaceHolder = previewView?.holder
        viewfinderView?.setCameraManager(cameraManager)
        if (hasSurface) {
            // surface 已存在，直接初始化camera
            initCamera2(surfaceHolder)
        } else {
            // install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder?.addCallback(surfaceCallback)
        }
    }

    /**
     * Always stops scanning first, then reopens only when the fragment becomes visible. For
     * example, hidden=true just releases the camera, and hidden=false releases it and sets it up
     * afresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        AppLog.log(Log.DEBUG, TAG, "onHiddenChanged" + hidden)
        AppLog.log(
            Log.DEBUG,
            TAG,
            StringBuilder().append("hasSurface").append(hasSurface)
                .append(" surfaceView?.holder")
                .append(previewView?.holder).toString()
        )
        stopScanning()
        if (!hidden) {
            initCamera()
        }
    }

    /**
     * Releases the camera and the decode thread. onResume opens the camera again when the surface
     * survived the pause.
     */
    override fun onPause() {
        super.onPause()
        AppLog.log(Log.DEBUG, TAG, "onPause")
        stopScanning()
    }

    /**
     * 初始化camera
     */
    fun initCamera2(surfaceHolder: SurfaceHolder?) {
        // A null holder is an error, not a case to wait for. Callers pass previewView's holder or
        // the callback's holder.
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        val manager = cameraManager
        val isOpen = if (manager == null) {
            null
        } else {
            synchronized(manager) {
                manager.camera != null
            }
        }
        // A camera that is already open is left alone. This covers a surfaceCreated arriving after
        // initCamera already opened the camera.
        if (isOpen == true) {
            AppLog.log(Log.DEBUG, TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }

        // Opens the driver on the holder, then sizes the zoom bar from the live parameters, then
        // creates the capture handler. If cameraManager is null, openDriver is skipped and the !!
        // throws a NullPointerException. That exception, like any IOException or other
        // RuntimeException here, is only logged, so the camera stays closed and no handler is
        // created.
        try {
            // Open camera and start preview
            cameraManager?.openDriver(surfaceHolder)
            updateZoomSeekBar() // 刷新zoombar的scale
            if (captureHandler == null) {
                captureHandler = CaptureHandler(this, null, null, null, cameraManager!!)
            }
        } catch (e: IOException) {
            AppLog.log(Log.ERROR, TAG, e)
        } catch (e: RuntimeException) {
            AppLog.log(Log.ERROR, TAG, "Unexpected error initializing camera")
            AppLog.log(Log.ERROR, TAG, e)
        }
    }


    /**
     * Builds a result handler for the decoded result, then derives a type tag and display text
     * from it. Analytics records the tag. The result is saved to history, whose returned id must
     * be non-null, and the inactivity timer is reset. The result, image, id, tag and handler are
     * packed into a ScanResult for the result screen.
     */
    fun onResultDecoded(parsedResult: Result, bitmap: Bitmap) {
        // 处理扫描结果
        val resultHandler = ResultHandlerFactory.createResultHandler(this, parsedResult)
        val typeTag = getResultTypeName(resultHandler)
        val resultInfo = getResultText(resultHandler)

        val bundle = bundleOf("type" to typeTag)
        FirebaseAnalytics.getInstance(ScannerApplication.instance).logEvent("result_expose", bundle)

        AppLog.log(Log.DEBUG, TAG, "typeTag==" + typeTag + "  resultInfo" + resultInfo)

        val historyId = historyRepository?.addHistory(
            parsedResult,
            resultHandler,
            typeTag
        )!!
        inactivityTimer?.onActivity()

        val scanResult = ScanResult()
        scanResult.setResultInfo(
            resultInfo
        )
        scanResult.setBitmap(bitmap)
        scanResult.setHistoryId(historyId)
        scanResult.setTypeTag(typeTag)
        scanResult.setResultHandler(resultHandler)

        // Any previous result under the same key is removed before the new one is stored, so only
        // the latest scan is cached.
        AppCache.getInstance().remove("ScanResult")
        AppCache.getInstance().put("ScanResult", scanResult, 2)

        // MainActivity2 opens its result tab; the drawer home shows its scan_result screen.
        val host = activity
        // The host must be MainActivity2 or MainActivity. Any other host fails the cast.
        if (host is MainActivity2) host.showAdAndSelectTab() else (host as MainActivity).showScanResult()
    }

    /***
     * 停止识别：结束解码线程，注销电量监听并释放camera
     ***/
    fun stopScanning() {
        // Teardown order matters. The handler is marked DONE. Autofocus is stopped, and the
        // preview is stopped with its callback's handler cleared, so no further frames are routed
        // to decoding. Only then is the decode thread told to quit.
        val handler = captureHandler
        if (handler != null) {
            handler.state = CaptureHandler.State.DONE
            val handlerCameraManager = handler.cameraManager
            synchronized(handlerCameraManager) {
                val autoFocusManager = handlerCameraManager.autoFocusManager
                if (autoFocusManager != null) {
                    autoFocusManager.stop()
                    handlerCameraManager.autoFocusManager = null
                }
                val openCamera = handlerCameraManager.camera
                if (openCamera != null && handlerCameraManager.previewing) {
                    openCamera.camera.stopPreview()
                    val previewCallback = handlerCameraManager.previewCallback
                    previewCallback.previewHandler = null
                    previewCallback.previewMessage = 0
                    handlerCameraManager.previewing = false
                }
            }
            // Asks the decode thread to quit and waits at most 500 ms for it. An interrupt during
            // the wait is ignored.
            Message.obtain(handler.decodeThread.handler, R.id.quit).sendToTarget()
            try {
                handler.decodeThread.join(500L)
            } catch (e: InterruptedException) {
            }
            // Drops results the decode thread queued before quitting, so no decode outcome reaches
            // the handler after the stop.
            handler.removeMessages(R.id.decode_succeeded)
            handler.removeMessages(R.id.decode_failed)
            captureHandler = null
        }
        val statusReceiver = powerStatusReceiver
        if (statusReceiver != null) {
            synchronized(statusReceiver) {
                statusReceiver.cancel()
                // Unregistering only when the flag is set keeps each unregister paired with the
                // register in onResume. A second stop only logs a warning.
                if (statusReceiver.registered) {
                    statusReceiver.context.unregisterReceiver(statusReceiver.receiver)
                    statusReceiver.registered = false
                } else {
                    Log.w("c", "PowerStatusReceiver was never registered?")
                }
            }
        }
        val manager = cameraManager
        if (manager != null) {
            synchronized(manager) {
                val openCamera = manager.camera
                // Releasing the camera and nulling it lets initCamera2's already-open check see
                // the camera as closed next time. The framing rectangles are cleared along with
                // it.
                if (openCamera != null) {
                    openCamera.camera.release()
                    manager.camera = null
                    manager.framingRect = null
                    manager.framingRectInPreview = null
                }
            }
        }
        // With no surface, the callback is removed so a later surface does not open a camera on
        // its own. With a surface present, the callback stays installed, and its surfaceDestroyed
        // still clears hasSurface.
        if (!hasSurface) {
            val surfaceHolder = previewView?.holder
            surfaceHolder?.removeCallback(surfaceCallback)
        }
    }

    /**
     * Zoom clicks change the zoom at once, then post a runnable through the capture handler 100 ms
     * later. When there is no handler, nothing is posted.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.reduce -> {
                adjustZoom(false)
                captureHandler?.postDelayed(DispatchRunnable(this), 100)
            }

            R.id.expand -> {
                adjustZoom(true)
                captureHandler?.postDelayed(DelayedRunnable(this), 100)
            }

            R.id.radio_light -> {
                try {
                    // Exceptions from the torch switch are swallowed. Because toggleFlash updates
                    // the view only after setTorch returns, a throw leaves the button state
                    // unchanged.
                    toggleFlash(view!!)
                } catch (e: Exception) {
                }
            }

            R.id.album_icon -> {
                // The flag on the application instance is set before the picker opens.
                ScannerApplication.instance.isInitialized = true
                registerResultPickImage.launch("image/*")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLog.log(Log.DEBUG, TAG, "onResume")
        // loadData must have run first, or this !! throws.
        val statusReceiver = powerStatusReceiver!!
        synchronized(statusReceiver) {
            // Registration for battery-change broadcasts happens only when not already registered.
            // restartTimer runs in both cases.
            if (statusReceiver.registered) {
                Log.w("c", "PowerStatusReceiver was already registered?")
            } else {
                statusReceiver.context.registerReceiver(
                    statusReceiver.receiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
                statusReceiver.registered = true
            }
            statusReceiver.restartTimer()
        }
        // onPause released the camera; a surface that outlived the pause sends no surfaceCreated,
        // so the camera is opened again here for the shown tab.
        if (hasSurface && !isHidden && cameraManager != null) initCamera2(previewView?.holder)
        historyRepository?.loadMyQrItems()
    }

    /**
     * 相应缩放拖动滑动显示的缩放显示系数
     */
    fun updateZoomSeekBar() {
        val manager = cameraManager
        val parameters: Camera.Parameters? = if (manager == null) {
            null
        } else {
            synchronized(manager) {
                val openCamera = manager.camera
                if (openCamera != null) openCamera.camera.parameters else null
            }
        }
        if (parameters != null && parameters.isZoomSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zoomSeekBar?.min = 0
            zoomSeekBar?.max = parameters.maxZoom
            zoomSeekBar?.progress = parameters.zoom
        }
    }

    companion object {
        @JvmField
        val instance: CameraFragment? = null
        val TAG: String = CameraFragment::class.java.simpleName
    }
}
