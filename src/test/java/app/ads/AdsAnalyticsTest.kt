/*
 * Robolectric tests that start the app and check its banner, how many results it takes to show an
 * interstitial, the analytics events a camera scan logs, and the messaging token request both
 * online and offline. Main looper work runs only when a test calls idle. Work on other threads is
 * polled with waitFor. Interstitials are found as text views laid over the activity's content.
 * Events and logs are read back through FirebaseAnalytics.loggedEvents and ShadowLog.
 */
package app.ads

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.installations.Installations
import app.qrgen.CameraFragment
import app.qrgen.ScanResultFragment
import com.google.android.gms.ads.AdView
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowLog
import testutil.AppStart
import java.io.ByteArrayOutputStream

/** Ads and analytics from the started app, over the ads and Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdsAnalyticsTest {
    /**
     * Runs the tasks due now on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms and fails with the label once 10 seconds pass; a condition already true
     * returns at once.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The views an interstitial put over the activity. */
    private fun interstitials(content: ViewGroup) = (0 until content.childCount).map { content.getChildAt(it) }
        .filter { it is TextView && it.text.startsWith("Ad\nInterstitial") }

    @Test
    fun cameraPageBannerHoldsStandInBanner() {
        // The drawer start gives an activity whose ads container holds the AdView first, with a
        // text placeholder inside it.
        val activity = AppStart.startDrawerHome()
        val container = activity.findViewById<ViewGroup>(R.id.layout_ads_container)
        val banner = container.getChildAt(0) as AdView
        assertEquals("ca-app-pub-0000000000000000/0000000000", banner.adUnitId)
        val placeholder = banner.getChildAt(0) as TextView
        assertEquals("Advertisement", placeholder.contentDescription)
        assertTrue(placeholder.text.startsWith("Ad\n"))
        // The current fragment is hidden before the next is shown, and visibility is checked after
        // each switch.
        activity.showFragment("camera")
        assertEquals(View.VISIBLE, container.visibility)
        activity.hideCurrentFragment()
        activity.showFragment("qr_type")
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun everyThirdResultShowsInterstitialAndRequestsNext() {
        // Idling lets the start's interstitial request finish, so an ad is held before any result.
        val home = AppStart.startHome().get()
        idle()
        val first = AdHelper.interstitialAd
        assertNotNull("the start requests one", first)
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        // The first two calls leave the content without an overlay.
        repeat(2) {
            home.showAdAndSelectTab()
            idle()
        }
        assertTrue(interstitials(content).isEmpty())
        // The third call shows one overlay at once and starts the next request. That request
        // finishes only on the following idle, which clears interstitialRequest and stores a new
        // ad.
        home.showAdAndSelectTab()
        assertEquals(1, interstitials(content).size)
        assertNotNull("the next is requested", AdHelper.interstitialRequest)
        idle()
        assertNull(AdHelper.interstitialRequest)
        assertNotSame(first, AdHelper.interstitialAd)
        // The native slot of the result screen holds an ad too.
        val slot = (home.fragments[4] as ScanResultFragment).mAdContainer!!
        assertEquals("Advertisement", (slot.getChildAt(0) as ViewGroup).getChildAt(0).contentDescription)
    }

    @Test
    fun cameraScanLogsResultAndCameraEvents() {
        // A back-facing camera entry and the CAMERA grant are set up before the start, so the
        // camera fragment finds both.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        val home = AppStart.startHome().get()
        val camera = home.fragments[0] as CameraFragment
        val holder = shadowOf(camera.requireView().findViewById<SurfaceView>(R.id.preview_view)).fakeSurfaceHolder
        // surfaceCreated is fired over a copy of the callbacks, so changes to the list during the
        // loop don't disturb it. The idle after lets the capture handler appear.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        idle()
        val handler = camera.captureHandler!!
        // What the decode thread sends for a decoded frame: the result and its picture.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val message = handler.obtainMessage(R.id.decode_succeeded, Result("hello camera", null, null, BarcodeFormat.QR_CODE))
        message.data = Bundle().apply { putByteArray("barcode_bitmap", picture) }
        // Calling handleMessage directly handles the result at once instead of through the looper.
        handler.handleMessage(message)
        camera.stopScanning()
        val events = FirebaseAnalytics.getInstance(AppStart.app).loggedEvents
        fun params(name: String) = events.filter { it.name == name }.map { it.params }
        // getString gives null for a missing key, so the second result_expose event carries no
        // type. single() fails unless scanned_use_camera was logged exactly once.
        assertEquals(listOf("text", null), params("result_expose").map { it.getString("type") })
        assertEquals("scan", params("result_expose")[1].getString("source"))
        assertEquals("hello camera", params("scanned_use_camera").single().getString("content"))
    }

    @Test
    fun startTokenRequestCompletes() {
        AppStart.awaitAppSetup()
        assertSame(AppStart.app, FirebaseApp.getInstance().applicationContext) // this start's app, not an earlier test's
        val installations = Installations.getInstance(FirebaseApp.getInstance())
        // Waiting by sleeping lets registration and the token task finish on other threads.
        waitFor("registration") { installations.preferenceStore.read().isRegistered }
        val token = FirebaseMessaging.getInstance().token
        waitFor("the kept token") { token.isComplete }
        // The token must start with the installation id and a colon. A second token request gives
        // the same value.
        assertTrue(token.result.startsWith(installations.preferenceStore.read().fid + ":"))
        assertEquals(token.result, FirebaseMessaging.getInstance().token.result)
    }

    /** A device with no network: the installations server cannot be reached. */
    @Implements(ConnectivityManager::class)
    class OfflineConnectivityManager : ShadowConnectivityManager() {
        /**
         * Returning null makes the device report no active network.
         */
        @Implementation
        override fun getActiveNetworkInfo(): NetworkInfo? = null
    }

    @Test
    @Config(shadows = [OfflineConnectivityManager::class])
    fun offlineStartLogsFailedTokenRequest() {
        AppStart.awaitAppSetup()
        // Without a network the start's token request fails and is logged under AppLog; the log is
        // polled since it arrives from another thread.
        waitFor("the failure log") {
            ShadowLog.getLogsForTag("AppLog").any { it.msg.startsWith("Fetching FCM registration token failed") }
        }
        val line = ShadowLog.getLogsForTag("AppLog").first { it.msg.startsWith("Fetching FCM registration token failed") }
        // Using the line as the assert message shows what was logged if the ending differs.
        assertTrue(line.msg, line.msg.endsWith("app.installations.InstallationException: Firebase Installations Service is unavailable. Please try again later."))
    }
}
