/*
 * Robolectric tests for the scan result tab. scan skips the camera by passing a zxing Result and a
 * small bitmap to the camera fragment's onResultDecoded, advances the main looper by 400 ms, and
 * returns the fragment at index 4. Each test then reads the shown views, clicks a button and
 * checks the started intent, the clipboard or the rows in the history database through count and
 * raw queries. The payload kinds covered include URL, phone, MECARD, mailto, smsto, geo, VEVENT,
 * plain text, EAN-13 and WIFI, each of which picks its own title and action.
 */
package app.result

import android.Manifest
import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.widget.TextView
import app.db.HistoryDbHelper
import app.log.PreferenceHelper
import app.qrgen.CameraFragment
import app.qrgen.ScanResultFragment
import app.qrgen.SettingsFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.master.scanner.activity.MainActivity2
import com.master.scanner.activity.WebViewActivity
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testutil.AppStart
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanResultAreaTest {
    /**
     * The permission is granted before the start, so no request is pending and the camera tab
     * opens directly.
     */
    private val activity: MainActivity2 by lazy {
        // CAMERA granted on an earlier run: the start asks nothing.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        AppStart.startHome().get()
    }

    /** Decodes text through the started home's camera fragment and waits for the result tab. */
    private fun scan(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): ScanResultFragment {
        val camera = activity.fragments[0] as CameraFragment
        // Result takes text, raw bytes, result points and format; only the text and format are
        // given. The blank 8 x 8 bitmap is not checked by these tests.
        camera.onResultDecoded(Result(text, null, null, format), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // idleFor moves the clock forward and runs tasks posted with a delay of up to 400 ms,
        // which idle alone would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return activity.fragments[4] as ScanResultFragment
    }

    private fun click(fragment: ScanResultFragment, id: Int) {
        fragment.requireView().findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the next started intent from the shadow's queue, or null when none is left.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    private fun clipboardText(): String =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    private fun count(table: String, where: String, vararg args: Any): Int =
        HistoryDbHelper(activity).readableDatabase.rawQuery("SELECT COUNT(*) FROM $table WHERE $where", args.map { "$it" }.toTypedArray())
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun scannedUrlShowsTitleTextCodeAndOpensInWebView() {
        val fragment = scan("https://example.com/page")
        assertTrue(fragment.isVisible)
        assertEquals("https://example.com/page", fragment.mScanInfo.text.toString())
        assertEquals(activity.getString(R.string.url), fragment.mTextTitleContent.text.toString())
        assertNotNull(fragment.mTextTitleIcon.background)
        val code = (fragment.mQRImage.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with ARGB ints, which RGBLuminanceSource converts
        // to grey levels for HybridBinarizer; decoding the shown code must give back the scanned
        // text.
        val px = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, px))))
        assertEquals("https://example.com/page", read.text)

        click(fragment, R.id.function_button)
        val intent = nextStarted()
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The same extra key that WebViewActivity reads for the page to load.
        assertEquals("https://example.com/page", intent.getStringExtra("intent_key_url"))
    }

    @Test
    fun scannedPhoneNumberDials() {
        val fragment = scan("tel:+15551234")
        click(fragment, R.id.function_button)
        val intent = nextStarted()
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:+15551234", intent.dataString)
    }

    @Test
    fun scannedMecardAddsContact() {
        val fragment = scan("MECARD:N:John Doe;TEL:5551234;EMAIL:john@example.com;;")
        assertEquals(activity.getString(R.string.contact), fragment.mTextTitleContent.text.toString())
        click(fragment, R.id.function_button)
        val intent = nextStarted()
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.action)
        // The N field of the MECARD becomes the contact name, and TEL becomes the phone number.
        assertEquals("John Doe", intent.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("5551234", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun copyPutsTextOnClipboardAndFreshScanIsCopiedOnlyWhenSettingIsOn() {
        val fragment = scan("first text")
        // Off by default: the fresh scan leaves the clipboard alone.
        assertNull((activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip)
        click(fragment, R.id.copy)
        assertEquals("first text", clipboardText())

        // The setting is turned on between scans, so the second scan alone shows that it is read
        // at scan time.
        PreferenceHelper.getDefaultInstance().putBoolean(SettingsFragment.getCopyToClipboardKey(), true)
        scan("second text")
        assertEquals("second text", clipboardText())
    }

    @Test
    fun markThenUnmarkAddsAndRemovesTheMarkRowLinkedToHistory() {
        val fragment = scan("mark me")
        // mScanId is the id of the history row written for this scan.
        val historyId = fragment.mScanId
        assertTrue(historyId > 0)

        click(fragment, R.id.mark)
        assertTrue(fragment.mMark.isSelected)
        assertEquals(1, count("mark", "historyId = ? AND text = ?", historyId, "mark me"))
        // Marking links both ways: the mark row holds the history id, and the history row holds
        // isMark 1 and the new markId.
        assertEquals(1, count("history", "id = ? AND isMark = ? AND markId = ?", historyId, 1, fragment.mMarkId))

        click(fragment, R.id.mark)
        assertEquals(false, fragment.mMark.isSelected)
        // WHERE 1 is true for every row, so this counts the whole mark table.
        assertEquals(0, count("mark", "1"))
        // Unmarking sets isMark to 0 and markId to -1 on the history row.
        assertEquals(1, count("history", "id = ? AND isMark = ? AND markId = ?", historyId, 0, -1))
    }

    @Test
    fun handlerReadBackFromItsRowGivesTheSameDisplayText() {
        val fragment = scan("WIFI:S:Home Net;T:WPA;P:secret;;")
        val stored = fragment.mResultHandler!!
        // The result_handler column holds the handler as Java-serialized bytes, which
        // ObjectInputStream turns back into a WifiResult below.
        val blob = HistoryDbHelper(activity).readableDatabase
            .rawQuery("SELECT result_handler FROM history WHERE id = ?", arrayOf(fragment.mScanId.toString()))
            .use { it.moveToFirst(); it.getBlob(0) }
        val readBack = ObjectInputStream(ByteArrayInputStream(blob)).readObject() as ResultHandler
        assertEquals(WifiResult::class.java, readBack.javaClass)
        assertEquals(stored.displayText.toString(), readBack.displayText.toString())
        assertEquals(fragment.getResultText(stored), fragment.getResultText(readBack))
    }

    @Test
    fun otherTypesRunTheirOwnActions() {
        // Scans the text, taps the action button and returns the started intent, or null when the
        // action starts none.
        fun act(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): Intent? {
            click(scan(text, format), R.id.function_button)
            return shadowOf(activity).nextStartedActivity
        }
        act("mailto:ann@example.com?subject=Hi")!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:ann@example.com", it.dataString)
            assertEquals("Hi", it.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        act("smsto:5551234:On my way")!!.let {
            assertEquals("smsto:5551234", it.dataString)
            assertEquals("On my way", it.getStringExtra("sms_body"))
        }
        assertEquals("geo:51.5,-0.12", act("geo:51.5,-0.12")!!.dataString)
        // The event uses CRLF line breaks, and its DTSTART is in UTC.
        act("BEGIN:VEVENT\r\nSUMMARY:Launch\r\nDTSTART:20190102T103000Z\r\nEND:VEVENT")!!.let {
            assertEquals(CalendarContract.Events.CONTENT_URI, it.data)
            assertEquals("Launch", it.getStringExtra(CalendarContract.Events.TITLE))
        }
        assertEquals("plain words", act("plain words")!!.getStringExtra(SearchManager.QUERY))
        // Scanned as EAN-13, the number is treated as a product and opened in the web view, with
        // the code as the last value of the query.
        act("5901234123457", BarcodeFormat.EAN_13)!!.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertTrue(it.getStringExtra("intent_key_url")!!.endsWith("=5901234123457"))
        }
        // Wi-Fi starts no activity; instead a connecting toast appears and one network suggestion
        // is added to the WifiManager.
        assertNull(act("WIFI:S:Cafe;T:WPA;P:secret;;"))
        assertEquals(activity.getString(R.string.scan_result_wifi_connecting), ShadowToast.getTextOfLatestToast())
        assertEquals(1, (activity.getSystemService(Context.WIFI_SERVICE) as WifiManager).networkSuggestions.size)
    }
}
