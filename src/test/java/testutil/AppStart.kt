/*
 * Holds test helpers that walk the app's real start. startSplash waits for ScannerApplication's
 * background setup, builds the activity the package manager lists as launcher, and moves the main
 * looper past the splash progress. startHome then follows the intent the splash started into
 * MainActivity2. startDrawerHome skips the splash and builds MainActivity already granted. idle,
 * settle and waitFor drive the main looper, historyTexts reads the history table, and frameOf
 * builds camera frames.
 */
package testutil

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import app.db.HistoryDbHelper
import com.google.zxing.common.BitMatrix
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import com.master.scanner.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

/** The app's own start under Robolectric: launcher -> splash progress -> home. */
object AppStart {
    val app: ScannerApplication get() = RuntimeEnvironment.getApplication() as ScannerApplication

    /** Waits for ScannerApplication's background setup (preferences, launch events, Firebase) to end. */
    fun awaitAppSetup() {
        // Polls every 10 ms for up to 10 s of wall time, then throws.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // A thread counts as setup when any of its frames sits in a class whose name starts
            // with ScannerApplication's, which includes its inner and lambda classes. A live
            // default-named thread holding only Thread frames also counts.
            val running = Thread.getAllStackTraces().entries.any { (thread, frames) ->
                thread != Thread.currentThread() &&
                    (frames.any { it.className.startsWith(ScannerApplication::class.java.name) } ||
                        // the unnamed setup thread may be started but not yet inside its runnable
                        (thread.name.startsWith("Thread-") && thread.isAlive &&
                            frames.all { it.className == Thread::class.java.name }))
            }
            if (!running) return
            Thread.sleep(10)
        }
        throw AssertionError("ScannerApplication setup did not finish")
    }

    /** Starts the launcher activity (SplashActivity) and runs its progress to the end. */
    fun startSplash(): ActivityController<SplashActivity> {
        awaitAppSetup()
        // The launcher intent must resolve to SplashActivity, which checks the manifest's launcher
        // entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // The looper clock moves 100 ms past PROGRESS_DURATION_MS, so the progress surely
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.PROGRESS_DURATION_MS + 100))
        return splash
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper 400 ms on: the result tab fills itself 300 ms after it is selected. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /** Runs the main looper until [condition] holds (background work posts back to it). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each round sleeps 20 ms of real time and then idles, so results posted by background
        // threads run. idle does not move the clock, so delayed tasks do not run here.
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /** The texts of the stored history rows. */
    fun historyTexts(): List<String> =
        HistoryDbHelper(app).readableDatabase.rawQuery("SELECT text FROM history", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /** The drawer home started by its class, with a back camera and CAMERA granted, shown and idle. */
    fun startDrawerHome(): MainActivity {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Granting before the build means the activity makes no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /** From the launcher to the started MainActivity2, shown and idle. */
    fun startHome(): ActivityController<MainActivity2> {
        val splash = startSplash()
        assertTrue("splash finishes at 100", splash.get().isFinishing)
        // Robolectric only records the started intent, so MainActivity2 is built by hand from it.
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity2::class.java.name, next.component!!.className)
        // The splash pauses before home is set up and stops after, following Android's order for
        // switching activities.
        splash.pause()
        val home = Robolectric.buildActivity(MainActivity2::class.java, next).setup()
        splash.stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * An NV21 preview frame (640 x 480, the shadow camera's size) holding the code in the middle
     * of what the user sees (else in its top left corner); the sensor is turned, so the upright
     * picture is stored rotated.
     */
    fun frameOf(code: BitMatrix, centred: Boolean = true): ByteArray {
        val width = 640
        val height = 480
        val upright = ByteArray(width * height) { 0xE0.toByte() }
        // The upright buffer is 480 wide and 640 tall. A 200-module code gets left 140 and top
        // 220; a code wider than 480 or taller than 640 leaves the buffer.
        val left = if (centred) (height - code.width) / 2 else 0
        val top = if (centred) (width - code.height) / 2 else 0
        for (y in 0 until code.height) for (x in 0 until code.width) {
            if (code.get(x, y)) upright[(top + y) * height + left + x] = 0x10
        }
        // NV21 holds the 640x480 luma plane followed by half as many interleaved chroma bytes. At
        // 128, those bytes leave the frame grey.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // Upright row x, column 479-y lands at frame (x, y). Upright's top edge becomes the
            // frame's left edge, so turning the frame 90° clockwise restores the picture.
            frame[y * width + x] = upright[x * height + (height - 1 - y)]
        }
        return frame
    }
}
