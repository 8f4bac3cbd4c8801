/*
 * Exercises the Create tab of the started app. Tapping a card swaps an input form into
 * QrGenerateFragment's child container; filling its fields and tapping create swaps in
 * GenerateQrFragment with the code. The tests read the shown bitmap back with ZXing's reader and
 * compare it with host.currentResult. They also check validation toasts, the download, share, mark
 * and re-edit buttons, the personal card kept in the myqr table, and the spinner and date pickers.
 * All helpers use the activity and host fields, so startCreateTab must run first in each test.
 * Every tap runs the main looper, so fragment transactions have happened before the next lookup.
 */
package app.qrgen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.db.HistoryDbHelper
import app.model.CalendarResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.master.scanner.activity.MainActivity2
import com.master.scanner.view.DateTimePicker
import com.master.scanner.view.NiceSpinner
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import testutil.AppStart

/**
 * Native graphics mode lets the shown code be drawn into real pixels and decoded.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerateAreaTest {

    private lateinit var activity: MainActivity2
    private lateinit var host: QrGenerateFragment

    /**
     * A card id, the format it should produce, and whether the decoded text carries one more check
     * digit than the content. Then come (field id, text) pairs, and the first pair's text must
     * appear in the result content.
     */
    private class Kind(val card: Int, val format: BarcodeFormat, val checkDigit: Boolean, vararg val input: Pair<Int, String>)

    private val q = BarcodeFormat.QR_CODE
    /**
     * One entry per card. The check-digit entries get one digit fewer than the full symbol: 7 for
     * EAN-8, 12 for EAN-13, 7 for UPC-E and 11 for UPC-A, so the reader returns one digit more.
     */
    private val kinds = listOf(
        Kind(R.id.url, q, false, R.id.url_edit to "example.com/generate"),
        Kind(R.id.text, q, false, R.id.text_input to "Hello generator"),
        Kind(R.id.contact, q, false, R.id.name_input to "Ada Lovelace", R.id.phone_number to "5550111", R.id.e_mail to "ada@example.com"),
        Kind(R.id.email, q, false, R.id.email_input to "bob@example.com", R.id.subject_input to "Hi", R.id.body to "Body text"),
        Kind(R.id.sms, q, false, R.id.phone_input to "5551234", R.id.message to "On my way"),
        Kind(R.id.location, q, false, R.id.latitude_input to "51.5", R.id.longitude_input to "-0.12", R.id.location to "London"),
        Kind(R.id.phone, q, false, R.id.phone_input to "5550100"),
        Kind(R.id.calender, q, false, R.id.event_name to "Launch", R.id.location to "Hall", R.id.description to "Talks"),
        Kind(R.id.wifi, q, false, R.id.network_name to "HomeNet", R.id.password to "secret1"),
        Kind(R.id.ean_8, BarcodeFormat.EAN_8, true, R.id.ean_8_input to "9638507"),
        Kind(R.id.ean_13, BarcodeFormat.EAN_13, true, R.id.ean_13_input to "590123412345"),
        Kind(R.id.upc_e, BarcodeFormat.UPC_E, true, R.id.code_39_input to "0123456"),
        Kind(R.id.upc_a, BarcodeFormat.UPC_A, true, R.id.upc_a_input to "03600029145"),
        Kind(R.id.code_39, BarcodeFormat.CODE_39, false, R.id.code_39_input to "CODE-39 TEST"),
        Kind(R.id.code_93, BarcodeFormat.CODE_93, false, R.id.code_93_input to "Code93 text"),
        Kind(R.id.code_128, BarcodeFormat.CODE_128, false, R.id.code_128_input to "Code128-Text"),
        Kind(R.id.itf, BarcodeFormat.ITF, false, R.id.itf_input to "12345678"),
        Kind(R.id.pdf_417, BarcodeFormat.PDF_417, false, R.id.pdf_417_input to "PDF417 payload"),
        Kind(R.id.coda_bar, BarcodeFormat.CODABAR, false, R.id.coda_bar_input to "1234567890"),
        Kind(R.id.data_matrix, BarcodeFormat.DATA_MATRIX, false, R.id.data_matrix_input to "Data Matrix text"),
        Kind(R.id.aztec, BarcodeFormat.AZTEC, false, R.id.aztec_input to "Aztec text"),
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts a fresh activity each time it is called; index 2 of its fragments is the Create tab,
     * which must be visible after the switch.
     */
    private fun startCreateTab() {
        activity = AppStart.startHome().get()
        activity.bottomNavigationView.selectedItemId = R.id.nav_generate
        idle()
        host = activity.fragments[2] as QrGenerateFragment
        assertTrue(host.isVisible)
    }

    /**
     * Whatever fragment currently sits in the container: an input form or the code screen.
     */
    private fun form(): BaseFragment =
        host.childFragmentManager.findFragmentById(R.id.container_fragment) as BaseFragment

    private fun tap(view: View) {
        // performClick returns true only when a click listener is set, so tapping a view that does
        // nothing fails at once.
        assertTrue(view.performClick())
        idle()
    }

    private fun <T : View> viewOf(id: Int): T = form().requireView().findViewById(id)

    /** From wherever the Create tab is, back to the cards, then into [card]'s form. */
    private fun open(card: Int): BaseFragment {
        // Leaves the current screen first: the code screen through its own back view, a form
        // through the host's back view. Only then is the card grid shown and the card tapped.
        if (host.fragmentContainer.visibility == View.VISIBLE) {
            tap(if (form() is GenerateQrFragment) viewOf(R.id.back) else host.backView)
        }
        assertEquals(View.VISIBLE, host.generateContainer.visibility)
        tap(host.requireView().findViewById(card))
        return form()
    }

    private fun create(vararg input: Pair<Int, String>): BaseFragment {
        input.forEach { (id, text) -> viewOf<EditText>(id).setText(text) }
        tap(viewOf(R.id.create))
        return form()
    }

    /**
     * Copies the bitmap into a white image with a 40 px quiet zone on every side. A 200 by 200
     * code becomes 280 by 280, and its row y starts at index (y + 40) * 280 + 40. The hints limit
     * the reader to the expected format and make it try harder; with no code found, the reader
     * throws.
     */
    private fun decode(bitmap: Bitmap, format: BarcodeFormat): String {
        val pad = 40
        val w = bitmap.width + 2 * pad
        val h = bitmap.height + 2 * pad
        val pixels = IntArray(w * h) { Color.WHITE }
        // getPixels copies one row at a time with stride w, so each row lands inside the padding.
        for (y in 0 until bitmap.height) bitmap.getPixels(pixels, (y + pad) * w + pad, w, 0, y, bitmap.width, 1)
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(format), DecodeHintType.TRY_HARDER to true)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels))), hints).text
    }

    private fun shownCode(shown: GenerateQrFragment, format: BarcodeFormat): String =
        decode((shown.qrCodeView.drawable as BitmapDrawable).bitmap, format)

    /**
     * where defaults to "1", so count(table) counts every row, and args fill the ? marks in order.
     * use closes the cursor and the database.
     */
    private fun count(table: String, where: String = "1", vararg args: String): Int = HistoryDbHelper(activity).readableDatabase.use { db ->
        db.rawQuery("select count(*) from $table where $where", args).use { it.moveToFirst(); it.getInt(0) }
    }

    private fun toast(res: Int) = assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast())

    @Test
    fun eachKindShowsACodeThatReadsBackToTheFormContent() {
        startCreateTab()
        for (kind in kinds) {
            open(kind.card)
            val shown = create(*kind.input)
            assertTrue("code shown for ${kind.format}", shown is GenerateQrFragment)
            // The content the code was built from, taken from the host after create.
            val content = host.currentResult!!.resultString
            assertTrue(content, content.contains(kind.input[0].second))
            val read = shownCode(shown as GenerateQrFragment, kind.format)
            // For an EAN-13 entry of 12 digits, the reader returns 13, and dropping the last
            // character compares the 12.
            assertEquals(content, if (kind.checkDigit) read.dropLast(1) else read)
            // The text under the code is displayResult, which need not equal resultString.
            assertEquals(host.currentResult!!.displayResult, shown.infoView.text.toString())
        }
    }

    @Test
    fun invalidInputShowsItsToastAndNoCode() {
        startCreateTab()
        // Each input fails a different way: 3 digits for ITF, whose digit count must be even; a
        // leading 2 for UPC-E, whose first digit must be 0 or 1; 5 digits for EAN-13; and text
        // that is only spaces.
        listOf(
            Triple(R.id.itf, R.id.itf_input to "123", R.string.input_invalid),
            Triple(R.id.upc_e, R.id.code_39_input to "2123456", R.string.input_invalid_first_digit),
            Triple(R.id.ean_13, R.id.ean_13_input to "12345", R.string.input_invalid),
            Triple(R.id.text, R.id.text_input to "  ", R.string.input_not_empty),
        ).forEach { (card, input, message) ->
            open(card)
            // On failure the form stays in place and its toast names the reason.
            assertFalse(create(input) is GenerateQrFragment)
            toast(message)
        }
    }

    @Test
    fun codeScreenDownloadsSharesMarksAndReEdits() {
        startCreateTab()
        open(R.id.url)
        val shown = create(R.id.url_edit to "example.com") as GenerateQrFragment
        // The generation event names the type, not what the user wrote.
        val generated = FirebaseAnalytics.getInstance(activity).loggedEvents.last { it.name == "on_qr_code_generated" }
        assertEquals("url", generated.params.getString("type"))
        assertFalse(generated.params.containsKey("content"))
        // Mounted storage lets the download go on to the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

        // The picture's stream into the gallery row is closed once written.
        val resolver = shadowOf(AppStart.app.contentResolver)
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
        var closed = false
        // The download writes to the URI its insert returns; the shadow resolver gives the first
        // image row id 1, and closing the stream sets the flag.
        resolver.registerOutputStream(android.net.Uri.parse("$images/1"), object : java.io.ByteArrayOutputStream() {
            override fun close() { closed = true }
        })
        tap(shown.downloadView)
        toast(R.string.download_successful)
        assertEquals(1, resolver.insertStatements.count { it.uri.toString().startsWith(images) })
        assertTrue(closed)
        // A second tap on the same code only shows the already-downloaded prompt.
        tap(shown.downloadView)
        toast(R.string.has_downloaded_prompt)

        tap(shown.shareView)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the input as typed, while the mark row below holds it with an http
        // scheme added.
        assertEquals("example.com", send.getStringExtra(Intent.EXTRA_TEXT))

        tap(shown.markView)
        assertEquals(1, count("mark", "text = ? and text_type = ?", "http://example.com", "url"))
        assertTrue(shown.markView.isSelected)
        tap(shown.markView)
        // A second tap removes the row rather than clearing a flag, so the table is empty again.
        assertEquals(0, count("mark"))
        assertFalse(shown.markView.isSelected)

        // Re-edit brings back the URL form with the typed text, and creating from it again shows
        // the new content.
        tap(shown.reEditView)
        assertTrue(form() is UrlFragment)
        assertEquals("example.com", viewOf<EditText>(R.id.url_edit).text.toString())
        // A link that has its scheme, in capitals as codes often write it, keeps it as it is.
        create(R.id.url_edit to "HTTPS://EXAMPLE.COM/A")
        assertEquals("HTTPS://EXAMPLE.COM/A", host.currentResult!!.resultString)
    }

    @Test
    fun mineCardIsStoredOnceAndReopensPrefilled() {
        startCreateTab()
        // Before any card is stored, the personal card opens its input form.
        assertTrue(open(R.id.mine) is ContactInnerFragment)
        val shown = create(R.id.full_name_input to "Grace Hopper", R.id.phone_number to "5550199") as GenerateQrFragment
        assertEquals(host.currentResult!!.resultString, shownCode(shown, BarcodeFormat.QR_CODE))
        // Creating stores one myqr row of type mine, and marking sets its isMark to 1.
        assertEquals(1, count("myqr", "text_type = ?", "mine"))
        tap(shown.markView)
        assertEquals(1, count("myqr", "isMark = ?", "1"))

        // A new start of the app: the card is read back from myqr.
        startCreateTab()
        val reopened = open(R.id.mine) as GenerateQrFragment
        assertTrue(reopened.infoView.text.contains("Grace Hopper"))
        assertTrue(reopened.markView.isSelected)
        assertEquals(1, count("myqr"))
        // Another card after the stored one opens its own form empty; its code then gives way to the card's.
        open(R.id.url)
        assertEquals("", viewOf<TextView>(R.id.url_edit).text.toString())
        create(R.id.url_edit to "example.org")
        val mine = open(R.id.mine) as GenerateQrFragment
        // The content is a MECARD, and the decoded code starts with the stored name.
        assertTrue(shownCode(mine, BarcodeFormat.QR_CODE).startsWith("MECARD:N:Grace Hopper;"))

        tap(mine.reEditView)
        assertTrue(form() is ContactInnerFragment)
        assertEquals("Grace Hopper", viewOf<EditText>(R.id.full_name_input).text.toString())
        assertEquals("5550199", viewOf<EditText>(R.id.phone_number).text.toString())

        // A stored card whose bytes no longer read back opens the empty form.
        HistoryDbHelper(activity).writableDatabase.use { it.execSQL("UPDATE myqr SET result_handler = ?", arrayOf<Any>(byteArrayOf(1, 2, 3))) }
        assertTrue(open(R.id.mine) is ContactInnerFragment)
        assertEquals("", viewOf<EditText>(R.id.full_name_input).text.toString())
    }

    @Test
    fun bundleFactoryClearsStateAndShowsTheFormBeforeItsNullCheck() {
        startCreateTab()
        // The cached type is cleared by the first call, which also sets the host's current tag and
        // returns an empty bundle.
        app.log.AppCache.getInstance().put("generate_qr_code_type", "text", 2)
        assertTrue(BundleFactory.createBundle(host, "sms", "set", "message").isEmpty)
        assertEquals("sms", host.currentGenerateFragmentTag)
        assertEquals(null, app.log.AppCache.getInstance().get<String>("generate_qr_code_type", null))
        // With a null third argument the call throws a NullPointerException, yet the tag has
        // already changed to url.
        val thrown = runCatching { BundleFactory.createBundle(host, "url", null, "message") }.exceptionOrNull()
        assertTrue(thrown is NullPointerException)
        assertEquals("url", host.currentGenerateFragmentTag)
    }

    @Test
    fun pickersWriteTheirChoiceIntoTheForm() {
        startCreateTab()
        open(R.id.wifi)
        val spinner = viewOf<NiceSpinner>(R.id.encryption_type)
        tap(spinner)
        // Position 1 of the spinner's list is WEP, and the Wi-Fi content then carries it as its T
        // field.
        spinner.onItemClick(null, null, 1, 1)
        idle()
        assertEquals("WEP", spinner.text.toString())
        create(R.id.network_name to "Cafe")
        assertTrue(host.currentResult!!.resultString.contains(";T:WEP;"))

        val calendar = open(R.id.calender) as CalendarFragment
        // Untouched, the event starts now, as its label says, and not after its end.
        val now = calendar.getPresenter() as CalendarResult
        assertTrue(System.currentTimeMillis() - now.startTime < 60_000)
        assertTrue(now.startTime <= now.endTime)
        // Opens the picker dialog for a time view, sets the given wheels and confirms with its
        // select button.
        fun pick(view: Int, vararg wheels: Pair<Int, Int>) {
            tap(viewOf(view))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            wheels.forEach { (id, value) -> dialog.findViewById<DateTimePicker>(id).value = value }
            tap(dialog.findViewById(R.id.tv_select))
        }
        pick(R.id.start_time, R.id.year_pv to 2019, R.id.month_pv to 1, R.id.day_pv to 2, R.id.hour_pv to 10, R.id.minute_pv to 30)
        assertEquals("Start: 2019-01-02 10:30", viewOf<TextView>(R.id.start_time).text.toString())
        // Only date wheels are set for the end, and its label reads 00:00 for hour and minute.
        pick(R.id.end_time, R.id.year_pv to 2019, R.id.month_pv to 3, R.id.day_pv to 4)
        assertEquals("End:2019-03-04 00:00", viewOf<TextView>(R.id.end_time).text.toString())
        val event = calendar.getPresenter() as CalendarResult
        // The presenter's times equal the labels' text parsed back by str2Long.
        assertEquals(CalendarFragment.str2Long("2019-01-02 10:30", true), event.startTime)
        assertEquals(CalendarFragment.str2Long("2019-03-04 00:00", true), event.endTime)
    }
}
