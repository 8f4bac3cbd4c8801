/*
 * Robolectric tests that drive the album button on the home screen and on the drawer home. Each
 * pick taps the button, checks that an image GET_CONTENT request was started, and answers it
 * through the activity shadow. Pictures are PNG bytes built in memory with zxing and served under
 * a content URI registered on the shadow content resolver, so the decode reads real image data.
 * The tests then wait for the result screen or a toast, and check the result fragment, the cached
 * ScanResult, the history texts and the analytics events logged since the pick.
 */
package app.qrgen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import app.log.AppCache
import app.log.getPath
import app.model.ScanResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testutil.AppStart
import testutil.AppStart.historyTexts
import testutil.AppStart.idle
import testutil.AppStart.settle
import testutil.AppStart.waitFor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The album icon on the camera tab: a picked picture is decoded and shown as a result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageDecodeTest {
    /**
     * Lazy because the drawer test passes its own activity to every helper, so the default
     * arguments are never evaluated there and no home screen is started.
     */
    private val home: MainActivity2 by lazy { AppStart.startHome().get() }

    /** A 300 x 300 PNG: white, with the QR code of [text] drawn by zxing when given. */
    private fun png(text: String?): ByteArray {
        // The size matches the encode size below, so each BitMatrix cell maps to exactly one
        // pixel; the cached result is later expected to keep this 300 x 300 size.
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (text != null) {
            // The matrix includes the quiet zone, and get(x, y) is true for a dark module, so only
            // those pixels are turned black on the white background.
            val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (y in 0 until 300) for (x in 0 until 300) if (code.get(x, y)) bitmap.setPixel(x, y, Color.BLACK)
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** Taps [button] (the album icon) and answers the picker with [data] (null: the user backed out). */
    private fun pick(resultCode: Int, data: Intent?, activity: Activity = home, button: Int = R.id.album_icon) {
        activity.findViewById<View>(button).performClick()
        // This takes the most recent start-for-result request, and receiveResult needs that same
        // intent to find the request code the activity used.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    private fun pickPicture(bytes: ByteArray, activity: Activity = home, button: Int = R.id.album_icon) {
        val uri = Uri.parse("content://media/external/images/media/42")
        // A ByteArrayInputStream can be read only once, so each pick registers a fresh stream; a
        // second pick replaces the stream for the same URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        pick(Activity.RESULT_OK, Intent().setData(uri), activity, button)
    }

    @Test
    fun pictureWithCodeOpensResultWithTextAndPictureAndSavesHistory() {
        fun events() = FirebaseAnalytics.getInstance(home).loggedEvents
        // Events from app startup are already logged, so only those after this count are compared.
        val before = events().size
        pickPicture(png("picked from gallery"))
        waitFor("the result screen") { home.currentIndex == 4 }
        settle()
        val result = home.fragments[4] as ScanResultFragment
        assertEquals("picked from gallery", result.mScanInfo.text.toString())
        assertNotNull(result.mQRImage.drawable)
        assertEquals(View.VISIBLE, result.mScanImage.visibility)
        assertNotNull(result.mScanImage.drawable)
        // The cache entry under "ScanResult" holds the last decoded result, with the picked
        // picture kept at its full size.
        val cached = AppCache.getInstance().get<ScanResult>("ScanResult", null)
        assertEquals(300, cached.bitmap.width)
        assertEquals(300, cached.bitmap.height)
        assertEquals("picked from gallery", cached.resultInfo)
        assertEquals(listOf("picked from gallery"), historyTexts())
        assertTrue(cached.historyId > 0)
        val logged = events().drop(before)
        // The first successful scan adds first_open_and_scanned after the two regular events; the
        // order of all three is checked.
        assertEquals(listOf("select_image", "result_expose", "first_open_and_scanned"), logged.map { it.name })
        assertEquals("picked from gallery", logged[0].params.getString("content"))
        assertEquals("image", logged[1].params.getString("source"))

        // A second picture opens its result too, and the first-scan event is not logged again.
        home.bottomNavigationView.selectedItemId = R.id.nav_camera
        // Idling lets the tab switch finish, so the album icon is on screen for the next click.
        idle()
        val second = events().size
        pickPicture(png("second picture"))
        waitFor("the second result") { home.currentIndex == 4 }
        settle()
        // The same fragment instance from the first scan is checked, so the result screen is
        // reused and only its text changes.
        assertEquals("second picture", result.mScanInfo.text.toString())
        assertEquals(listOf("select_image", "result_expose"), events().drop(second).map { it.name })
        assertEquals(listOf("picked from gallery", "second picture"), historyTexts())
    }

    @Test
    fun cancelledPickDoesNothingAndPictureWithoutCodeOnlyShowsToast() {
        pick(Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(0, home.currentIndex)

        // Taken before the failed decode so the identity check below shows that the cache entry
        // was not replaced.
        val cachedBefore = AppCache.getInstance().get<ScanResult>("ScanResult", null)
        pickPicture(png(null))
        waitFor("the toast") { ShadowToast.shownToastCount() > 0 }
        assertEquals(home.getString(R.string.no_qr_code_detect), ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(0, home.currentIndex)
        assertTrue(historyTexts().isEmpty())
        assertSame(cachedBefore, AppCache.getInstance().get<ScanResult>("ScanResult", null))
        // A picture whose content can't be read gives no path to parse.
        assertNull(getPath(home, Uri.parse("content://media/external/images/media/7")))
    }

    @Test
    fun drawerImageItemShowsTheResultOnTheDrawerHome() {
        val drawer = AppStart.startDrawerHome()
        // A cancelled pick on the drawer home must leave the camera fragment current.
        pick(Activity.RESULT_CANCELED, null, drawer, R.id.item_image)
        idle()
        assertEquals("camera", drawer.currentFragmentTag)
        pickPicture(png("from the drawer"), drawer, R.id.item_image)
        // The drawer home tracks its screens by tag rather than by index.
        waitFor("the result screen") { drawer.currentFragmentTag == "scan_result" }
        val result = drawer.fragmentLists["scan_result"] as ScanResultFragment
        assertEquals("from the drawer", result.mScanInfo.text.toString())
        assertEquals(View.VISIBLE, result.mScanImage.visibility)
        assertTrue(result.isVisible)
    }
}
