/*
 * Robolectric tests for starting the app and its home screen. They cover switching tabs with the
 * bottom bar, the CAMERA request and both answers, the order in which back presses are handled,
 * the launch events on first and later starts, the hot-start event after a return from the
 * background, and the dated log files. shown is the common tab check: the fragment is added, is
 * not hidden, and its view sits directly in frameLayout. Tests that read events, preferences or
 * log files first call AppStart.awaitAppSetup.
 */
package com.master.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.log.AppLog
import app.log.PreferenceHelper
import app.qrgen.CameraFragment
import app.qrgen.GenerateQrFragment
import app.qrgen.HistoryContainerFragment
import app.qrgen.QrGenerateFragment
import app.qrgen.SettingsFragment
import app.qrgen.TextFragment
import app.startup.AppInitializer
import com.master.scanner.activity.FeedbackActivity
import com.master.scanner.activity.MainActivity2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import testutil.AppStart
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartHomeTest {
    /**
     * A getter, so every use reads the current AppStart.app.
     */
    private val app get() = AppStart.app

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun events() = FirebaseAnalytics.getInstance(app).loggedEvents

    private fun shown(home: MainActivity2, index: Int): Boolean {
        val fragment: Fragment = home.fragments[index]
        // The identity check on the parent makes sure the view is attached inside the tab
        // container and not elsewhere.
        return fragment.isAdded && !fragment.isHidden &&
            fragment.view?.parent === home.findViewById(R.id.frameLayout)
    }

    @Test
    fun startReachesCameraTabWithBottomBar() {
        val home = AppStart.startHome().get()
        assertTrue(home.fragments[0] is CameraFragment)
        assertTrue(shown(home, 0))
        assertSame(home.fragments[0], home.currentFragment)
        assertEquals(View.VISIBLE, home.bottomNavigationView.visibility)
        assertEquals(4, home.bottomNavigationView.menu.size())
        assertEquals(R.id.nav_camera, home.bottomNavigationView.selectedItemId)
    }

    /** From the launcher without CAMERA: the camera tab asks for it before opening the camera. */
    private fun answerCameraRequest(answer: Int): MainActivity2 {
        // Registers a back camera 0 so the camera can open once access is granted.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val home = AppStart.startHome().get()
        // The shadow records the request code and permissions the activity asked for.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // No camera manager exists while the permission is still unanswered.
        assertNull((home.fragments[0] as CameraFragment).cameraManager)
        // The shadow grant comes before the callback, so a later permission check agrees with the
        // answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered by hand with the recorded request code, as the system would do
        // after its dialog.
        @Suppress("DEPRECATION")
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        idle()
        return home
    }

    @Test
    fun cameraGrantedOnRequestOpensTheCameraAndAFrameReachesTheResult() {
        val home = answerCameraRequest(PackageManager.PERMISSION_GRANTED)
        val camera = home.fragments[0] as CameraFragment
        val holder = shadowOf(camera.requireView().findViewById<SurfaceView>(R.id.preview_view)).fakeSurfaceHolder
        // The fake holder creates no surface on its own, so each registered callback is told by
        // hand; after that the preview is running.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        idle()
        val manager = camera.cameraManager!!
        assertTrue(manager.previewing)
        assertNotNull(manager.previewCallback.previewHandler)
        val code = MultiFormatWriter().encode("allowed camera", BarcodeFormat.QR_CODE, 200, 200)
        // The preview callback gets a frame built from the bit matrix, which must be decoded and
        // lead to the result screen.
        shadowOf(manager.camera!!.camera).invokePreviewCallback(AppStart.frameOf(code))
        AppStart.waitFor("the result screen") { home.currentIndex == 4 }
        camera.stopScanning()
    }

    @Test
    fun cameraDeniedOnRequestShowsWhyAndCreateStillMakesACode() {
        val home = answerCameraRequest(PackageManager.PERMISSION_DENIED)
        assertEquals(app.getString(R.string.grant_camera_permission_toast_fail), ShadowToast.getTextOfLatestToast())
        home.bottomNavigationView.selectedItemId = R.id.nav_generate
        idle()
        home.findViewById<View>(R.id.text).performClick()
        idle()
        home.findViewById<EditText>(R.id.text_input).setText("no camera needed")
        home.findViewById<View>(R.id.create).performClick()
        idle()
        val generate = home.fragments[2] as QrGenerateFragment
        assertTrue(generate.childFragmentManager.findFragmentById(R.id.container_fragment) is GenerateQrFragment)
        // Back on the camera tab nothing is asked again and the camera stays closed.
        val asked = shadowOf(home).lastRequestedPermission
        home.bottomNavigationView.selectedItemId = R.id.nav_camera
        idle()
        // The same recorded request object shows that the tab switch made no new request.
        assertSame(asked, shadowOf(home).lastRequestedPermission)
        assertNull((home.fragments[0] as CameraFragment).cameraManager)
    }

    @Test
    fun eachBottomItemShowsItsFragmentAndAddsItOnce() {
        val home = AppStart.startHome().get()
        // Parallel lists: index i gives the menu item, its tab index and its fragment type, ending
        // back on the camera tab.
        val items = listOf(R.id.nav_history, R.id.nav_generate, R.id.nav_settings, R.id.nav_camera)
        val tabs = listOf(1, 2, 3, 0)
        val types = listOf(HistoryContainerFragment::class.java, QrGenerateFragment::class.java,
            SettingsFragment::class.java, CameraFragment::class.java)
        // Two rounds check that selecting a tab again reuses its fragment.
        repeat(2) {
            for (i in items.indices) {
                home.bottomNavigationView.selectedItemId = items[i]
                idle()
                assertTrue(types[i].isInstance(home.fragments[tabs[i]]))
                assertTrue("tab ${tabs[i]} shown", shown(home, tabs[i]))
                assertSame(home.fragments[tabs[i]], home.currentFragment)
                for (other in 0..3) if (other != tabs[i]) assertFalse("tab $other hidden", shown(home, other))
            }
        }
        // Eight selections still leave only four fragments, so each tab is added once.
        assertEquals(4, home.supportFragmentManager.fragments.size)
    }

    @Test
    fun backClosesTheGenerateFormThenPopsTheBackStackThenLeaves() {
        val home = AppStart.startHome().get()
        home.bottomNavigationView.selectedItemId = R.id.nav_generate
        idle()
        val generate = home.fragments[2] as QrGenerateFragment
        home.findViewById<View>(R.id.text).performClick()
        idle()
        assertTrue(home.currentFragment is TextFragment)
        // The bottom bar is hidden while a generate form is open and comes back when the form
        // closes.
        assertEquals(View.GONE, home.bottomNavigationView.visibility)

        home.onBackPressed() // the form takes it: back to the card grid
        idle()
        assertEquals(View.VISIBLE, generate.generateContainer.visibility)
        assertEquals(View.GONE, generate.fragmentContainer.visibility)
        assertEquals(View.VISIBLE, home.bottomNavigationView.visibility)
        assertFalse(home.isFinishing)

        home.bottomNavigationView.selectedItemId = R.id.nav_camera
        idle()
        // An empty transaction on the back stack gives the next back press something to pop.
        home.supportFragmentManager.beginTransaction().addToBackStack(null).commit()
        idle()
        home.onBackPressed() // an entry on the back stack is popped first
        idle()
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
        assertFalse(home.isFinishing)

        home.onBackPressed() // nothing left: the activity goes
        assertTrue(home.isFinishing)
    }

    @Test
    fun firstAndSecondStartDifferInFirstOpenAndLaunchEvents() {
        AppStart.awaitAppSetup()
        val launchNames = setOf("app_launch", "first_launch", "repeat_launch")
        fun launchEvents() = events().map { it.name }.filter { it in launchNames }
        // On the first start the general launch event is followed by the first-launch event.
        assertEquals(listOf("app_launch", "first_launch"), launchEvents())
        assertFalse(PreferenceHelper.isFirstOpen())
        val prefs = PreferenceHelper.getDefaultInstance().preferences
        // The defaults passed are the opposite of the expected values, so these asserts read real
        // stored first-start settings.
        assertTrue(prefs.getBoolean(SettingsFragment.getAutoFocusKey(), false))
        assertFalse(prefs.getBoolean(SettingsFragment.getPlayBeepKey(), true))

        // the user changes a setting; the next start keeps it and logs a repeat launch
        prefs.edit().putBoolean(SettingsFragment.getPlayBeepKey(), true).commit()
        // Calling onCreate again runs the start path a second time with the stored preferences
        // left in place.
        app.onCreate()
        AppStart.awaitAppSetup()
        assertEquals(listOf("app_launch", "first_launch", "app_launch", "repeat_launch"), launchEvents())
        assertFalse(PreferenceHelper.isFirstOpen())
        assertTrue(prefs.getBoolean(SettingsFragment.getPlayBeepKey(), false))
    }

    @Test
    fun returnFromBackgroundLogsHotStartOnce() {
        val controller = AppStart.startHome()
        // Counts only home_expose events whose source is hot_start.
        fun hotStarts() = events().count { it.name == "home_expose" && it.params?.getString("source") == "hot_start" }
        assertEquals(0, hotStarts())

        controller.pause().stop() // the app goes to the background
        controller.restart().resume()
        assertEquals(1, hotStarts())
        // A pause without a stop is no trip to the background, so the count stays at 1.
        controller.pause().resume()
        assertEquals(1, hotStarts())

        // a stop while another screen of the app is up is no trip to the background
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        controller.pause().stop()
        feedback.pause().stop().destroy()
        controller.restart().resume()
        assertEquals(1, hotStarts())
    }

    @Test
    fun logLinesGoToDatedFilesAndOldFilesAreRemoved() {
        AppStart.awaitAppSetup()
        val dir = File(app.externalCacheDir, "log")
        dir.mkdirs()
        // Milliseconds in one day.
        val day = 24L * 60 * 60 * 1000
        // Files 16 days old are removed and files 14 days old are kept, so the age cut-off lies
        // between the two.
        val old = File(dir, "log_old.txt").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 16 * day) }
        val recent = File(dir, "log_recent.txt").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 14 * day) }
        // Running the initializer again triggers the cleanup of old log files.
        AppInitializer.initialize(app)
        assertFalse(old.exists())
        assertTrue(recent.exists())

        AppLog.log(Log.ERROR, "StartHomeTest", IllegalStateException("boom"))
        // Today's file is named log_ with the date as yyyy-MM-dd and .txt, formatted in the US
        // locale.
        val today = File(dir, "log_" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".txt")
        val lines = today.readLines()
        assertTrue(lines.any { it.endsWith("E/StartHomeTest: java.lang.IllegalStateException: boom") })
        // Each stack frame is written as its own line with the same level and tag prefix as the
        // message.
        assertTrue(lines.any { it.contains("E/StartHomeTest: \tat com.master.scanner.StartHomeTest") })
    }
}
