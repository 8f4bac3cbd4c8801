package app.result

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.ContactsContract
import android.widget.TextView
import app.db.HistoryDbHelper
import app.log.PreferenceHelper
import app.qrgen.CameraFragment
import app.qrgen.ScanResultFragment
import app.qrgen.SettingsFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.master.scanner.activity.MainActivity2
import com.master.scanner.activity.WebViewActivity
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanResultAreaTest {
    private lateinit var activity: MainActivity2

    /** Starts the home, decodes text through the camera fragment and waits for the result tab. */
    private fun scan(text: String): ScanResultFragment {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = activity.fragments[0] as CameraFragment
        camera.onResultDecoded(Result(text, null, null, BarcodeFormat.QR_CODE), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return activity.fragments[4] as ScanResultFragment
    }

    private fun click(fragment: ScanResultFragment, id: Int) {
        fragment.requireView().findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    private fun clipboardText(): String =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    private fun count(table: String, where: String): Int =
        HistoryDbHelper(activity).readableDatabase.rawQuery("SELECT COUNT(*) FROM $table WHERE $where", null)
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun scannedUrlShowsTitleTextCodeAndOpensInWebView() {
        val fragment = scan("https://example.com/page")
        assertTrue(fragment.isVisible)
        assertEquals("https://example.com/page", fragment.mScanInfo.text.toString())
        assertEquals(activity.getString(R.string.url), fragment.mTextTitleContent.text.toString())
        assertNotNull(fragment.mTextTitleIcon.background)
        assertNotNull((fragment.mQRImage.drawable as BitmapDrawable).bitmap)

        click(fragment, R.id.function_button)
        val intent = nextStarted()
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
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

        PreferenceHelper.getDefaultInstance().putBoolean(SettingsFragment.getCopyToClipboardKey(), true)
        scan("second text")
        assertEquals("second text", clipboardText())
    }

    @Test
    fun markThenUnmarkAddsAndRemovesTheMarkRowLinkedToHistory() {
        val fragment = scan("mark me")
        val historyId = fragment.mScanId
        assertTrue(historyId > 0)

        click(fragment, R.id.mark)
        assertTrue(fragment.mMark.isSelected)
        assertEquals(1, count("mark", "historyId = $historyId AND text = 'mark me'"))
        assertEquals(1, count("history", "id = $historyId AND isMark = 1 AND markId = ${fragment.mMarkId}"))

        click(fragment, R.id.mark)
        assertEquals(false, fragment.mMark.isSelected)
        assertEquals(0, count("mark", "1"))
        assertEquals(1, count("history", "id = $historyId AND isMark = 0 AND markId = -1"))
    }

    @Test
    fun handlerReadBackFromItsRowGivesTheSameDisplayText() {
        val fragment = scan("WIFI:S:Home Net;T:WPA;P:secret;;")
        val stored = fragment.mResultHandler!!
        val blob = HistoryDbHelper(activity).readableDatabase
            .rawQuery("SELECT result_handler FROM history WHERE id = ?", arrayOf(fragment.mScanId.toString()))
            .use { it.moveToFirst(); it.getBlob(0) }
        val readBack = ObjectInputStream(ByteArrayInputStream(blob)).readObject() as ResultHandler
        assertEquals(WifiResult::class.java, readBack.javaClass)
        assertEquals(stored.displayText.toString(), readBack.displayText.toString())
        assertEquals(fragment.getResultText(stored), fragment.getResultText(readBack))
    }

    @Test
    fun contactCardWithoutRawTextRoundTripsItsFields() {
        // The "mine" card: a handler made straight from a card, as the generate screen stores it.
        val card = AddressBookParsedResult(
            arrayOf("Ann Lee"), null, null, arrayOf("555"), arrayOf("WORK"), arrayOf("ann@example.com"),
            arrayOf("WORK"), null, "hi", arrayOf("1 Main St"), arrayOf("WORK"), "Acme", null, null, null, null
        )
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(ContactResult(null, card)) }.toByteArray()
        val readBack = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as ContactResult
        val parsed = readBack.parsedResult as AddressBookParsedResult
        assertEquals(listOf("Ann Lee"), parsed.names.toList())
        assertEquals(listOf("1 Main St"), parsed.addresses.toList())
        assertEquals("Acme", parsed.org)
        assertEquals(card.displayResult, readBack.displayContents.toString())
    }
}
