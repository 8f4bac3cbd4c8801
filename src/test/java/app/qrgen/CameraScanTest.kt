/*
 * Drives the camera tab under Robolectric from the camera frame to the result screen. A back
 * camera is registered with the shadow camera and the camera permission is granted before the home
 * activity starts. The preview surface's callbacks are then fired by hand so the fragment opens
 * the camera and creates its capture handler. Each test encodes a code with ZXing's writer and
 * hands it to the shadow camera as one preview frame. It then checks where the decoded text went:
 * the result fragment at index 4, the history rows, the beep and vibration, analytics, zoom, flash
 * or focus.
 */
package app.qrgen

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import android.widget.SeekBar
import app.capture.CaptureHandler
import app.log.PreferenceHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToneGenerator
import testutil.AppStart
import testutil.AppStart.frameOf
import testutil.AppStart.historyTexts
import testutil.AppStart.idle
import testutil.AppStart.settle
import testutil.AppStart.waitFor
import java.util.concurrent.TimeUnit

/** The camera tab: preview frames from the shadow camera decoded to the result screen. */
@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    /**
     * Kept so tests can pause and resume the activity's lifecycle directly.
     */
    private lateinit var start: ActivityController<MainActivity2>
    private lateinit var home: MainActivity2
    private lateinit var fragment: CameraFragment

    @Before
    fun startApp() {
        // The device: one back camera whose sensor is turned 90 degrees, as on most phones.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        start = AppStart.startHome()
        home = start.get()
        // Granted before the start: nothing is asked.
        assertNull(shadowOf(home).lastRequestedPermission)
        // Index 0 of the activity's fragment list is the camera tab; the cast fails the setup if
        // another fragment sits there.
        fragment = home.fragments[0] as CameraFragment
        // The surface comes up: the fragment opens the camera and asks for the first frame.
        val surfaceView = fragment.requireView().findViewById<SurfaceView>(R.id.preview_view)
        val holder = shadowOf(surfaceView).fakeSurfaceHolder
        // The callback list is copied with toList, so the loop runs over a snapshot even if
        // surfaceCreated adds or removes callbacks.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // Runs the posted work, so the camera is open and the first frame has been requested
        // before the check below.
        idle()
        // A null handler here means the camera never opened, and every test would then fail for
        // that reason instead of its own.
        assertNotNull(fragment.captureHandler)
    }

    @After
    fun stop() {
        fragment.stopScanning()
    }

    /**
     * Looked up through the camera manager on every access, so after a pause and resume it gives
     * the newly opened camera; the !! throws while no camera is open.
     */
    private val camera: Camera get() = fragment.cameraManager!!.camera!!.camera

    /**
     * Encodes text into a width by height matrix and delivers it as one frame, then waits for the
     * activity to show index 4. It returns the result fragment after checking that the shown text
     * equals the input exactly.
     */
    private fun scan(text: String, format: BarcodeFormat, width: Int, height: Int): ScanResultFragment {
        val code = MultiFormatWriter().encode(text, format, width, height)
        shadowOf(camera).invokePreviewCallback(frameOf(code))
        waitFor("the result screen") { home.currentIndex == 4 }
        settle()
        val result = home.fragments[4] as ScanResultFragment
        assertEquals(text, result.mScanInfo!!.text.toString())
        return result
    }

    /** The beep and vibrate switches of the settings screen. */
    private fun feedback(beep: Boolean, vibrate: Boolean) {
        // commit writes synchronously, unlike apply, so the scan that follows already sees both
        // switches.
        PreferenceHelper.getDefaultInstance().preferences.edit()
            .putBoolean(SettingsFragment.getPlayBeepKey(), beep)
            .putBoolean(SettingsFragment.getVibrateKey(), vibrate).commit()
    }

    /**
     * The shadow vibrator records the length of the last vibration, and reads 0 when none
     * happened.
     */
    private val vibratedMillis: Long
        get() = shadowOf(home.getSystemService(android.os.Vibrator::class.java)).milliseconds

    @Test
    fun qrFrameOpensResultAndSavesHistory() {
        feedback(beep = false, vibrate = true)
        scan("camera test 2026", BarcodeFormat.QR_CODE, 200, 200)
        assertTrue(historyTexts().contains("camera test 2026"))
        // Vibrate on and beep off: one 200 ms vibration and no tone.
        assertEquals(200L, vibratedMillis)
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
    }

    @Test
    fun ean13FrameOpensResultAndSavesHistory() {
        feedback(beep = true, vibrate = false)
        scan("4006381333931", BarcodeFormat.EAN_13, 300, 120)
        assertTrue(historyTexts().contains("4006381333931"))
        // Beep on and vibrate off: exactly one tone and no vibration.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(0L, vibratedMillis)
    }

    @Test
    fun dataMatrixFrameGoesStraightToResultScreen() {
        scan("matrix from camera", BarcodeFormat.DATA_MATRIX, 160, 160)
        // This branch shows the result without saving a row, and reports the format's own tag.
        assertFalse(historyTexts().contains("matrix from camera"))
        val expose = FirebaseAnalytics.getInstance(home).loggedEvents.last { it.name == "result_expose" && it.params.containsKey("type") }
        assertEquals("data_matrix", expose.params.getString("type"))
    }

    @Test
    fun frameWithoutCodeInTheViewfinderAsksForAnotherFrame() {
        // Taken before the frame so its handler can be watched as it is cleared and set again.
        val callback = fragment.cameraManager!!.previewCallback
        // Only the framing rectangle is decoded: a code in the frame's corner is not seen.
        val corner = MultiFormatWriter().encode("outside", BarcodeFormat.QR_CODE, 150, 150)
        shadowOf(camera).invokePreviewCallback(frameOf(corner, centred = false))
        // Delivering a frame uses up the handler, and it is set again only when the decoder finds
        // nothing and asks for the next frame.
        assertEquals(null, callback.previewHandler)
        waitFor("the next frame request") { callback.previewHandler != null }
        // The handler stays in PREVIEW and the tab does not change, so the scan goes on.
        assertEquals(CaptureHandler.State.PREVIEW, fragment.captureHandler!!.state)
        assertEquals(0, home.currentIndex)
    }

    @Test
    fun autoFocusFollowsTheSetting() {
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())
        PreferenceHelper.getDefaultInstance().preferences.edit()
            .putBoolean(SettingsFragment.getAutoFocusKey(), false).commit()
        // Leaving the tab and coming back opens the camera anew.
        home.bottomNavigationView.selectedItemId = R.id.nav_history
        home.bottomNavigationView.selectedItemId = R.id.nav_camera
        idle()
        assertFalse(shadowOf(camera).hasRequestedAutoFocus())
    }

    @Test
    fun zoomButtonsStayWithinRange() {
        // Parameters are a copy: the raw zoom keys are set on it and only take effect when it is
        // assigned back to the camera.
        val params = camera.parameters
        params.set("zoom-supported", "true")
        params.set("max-zoom", "12")
        params.zoom = 0
        camera.parameters = params
        // As when a camera with zoom opens, the bar first spans its range.
        fragment.updateZoomSeekBar()
        val zoomIn = fragment.requireView().findViewById<android.view.View>(R.id.expand)
        val zoomOut = fragment.requireView().findViewById<android.view.View>(R.id.reduce)
        zoomIn.performClick()
        // Each click moves the zoom by 5: 0 to 5, then 10, then 12, because 15 is held to
        // max-zoom.
        assertEquals(5, camera.parameters.zoom)
        zoomIn.performClick()
        zoomIn.performClick()
        assertEquals(12, camera.parameters.zoom)
        // The zoom bar follows 100 ms later.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        val bar = fragment.requireView().findViewById<SeekBar>(R.id.seek_bar)
        assertEquals(12, bar.max)
        assertEquals(12, bar.progress)
        zoomOut.performClick()
        zoomOut.performClick()
        zoomOut.performClick()
        // Zooming out goes 12 to 7 to 2; the third click would go below 0 and leaves the zoom at
        // 2.
        assertEquals(2, camera.parameters.zoom)
        // Dragging the bar sets the zoom, its ends (0 and max) included.
        bar.progress = 7
        assertEquals(7, camera.parameters.zoom)
        bar.progress = 0
        assertEquals(0, camera.parameters.zoom)
        bar.progress = 12
        assertEquals(12, camera.parameters.zoom)
    }

    @Test
    fun pauseWithTheSurfaceKeptReopensTheCameraOnResume() {
        start.pause()
        // Pausing closes the camera while the surface stays.
        assertNull(fragment.cameraManager!!.camera)
        start.resume()
        idle()
        // Resuming reopens the camera and starts the preview without another surfaceCreated call,
        // and a scan then works as before.
        assertTrue(fragment.cameraManager!!.previewing)
        scan("after a pause", BarcodeFormat.QR_CODE, 200, 200)
    }

    @Test
    fun torchTurnsFlashOnAndOff() {
        val light = fragment.requireView().findViewById<android.view.View>(R.id.radio_light)
        // Each tap on the torch switches the flash mode, first to on and then to off.
        light.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.parameters.flashMode)
        light.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
    }
}
