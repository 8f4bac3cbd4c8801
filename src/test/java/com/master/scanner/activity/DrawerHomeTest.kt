/*
 * Drives MainActivity under Robolectric with a shadow back camera. The permission tests go through
 * answerRequest, which starts without CAMERA and feeds the recorded request's answer back by hand;
 * the other tests start already granted through AppStart.startDrawerHome. Every click goes through
 * click(), which idles the main looper so posted fragment transactions and toasts have run before
 * the asserts. Screens are identified by their fragmentLists tags and checked with visibleTags.
 * The mine-card tests fill the form with confirmMineCard, decode the shown QR bitmap with zxing
 * and read the mark table through HistoryDbHelper.
 */
package com.master.scanner.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import app.db.HistoryDbHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import testutil.AppStart
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The drawer home: camera permission, drawer menu, share link and the "mine" card. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawerHomeTest {
    /**
     * Its package name builds the expected store and settings links, its shadow grants CAMERA, and
     * it resolves the expected toast strings.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Every test gets a back-facing camera with id 0 before MainActivity starts; answerRequest
        // relies on this one.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so delayed tasks
     * stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startGranted(): MainActivity = AppStart.startDrawerHome()

    /**
     * performClick runs the listener at once, but the work it posts only happens once the looper
     * is idled.
     */
    private fun MainActivity.click(view: View) {
        view.performClick()
        idle()
    }

    /** Runs the drawer's slide animation to its end. */
    private fun MainActivity.settleDrawer() {
        // Forty 25 ms steps move the looper clock 1000 ms. computeScroll is called by hand because
        // nothing draws frames here, and it is what carries the drawer's settling scroll forward;
        // isDrawerOpen only turns true after that.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            drawerLayout.computeScroll()
        }
        idle()
    }

    /**
     * A screen counts as shown when its fragment is added and not hidden. The list keeps
     * fragmentLists' key order.
     */
    private fun MainActivity.visibleTags() =
        fragmentLists.filter { it.value.isAdded && !it.value.isHidden }.keys.toList()

    @Test
    fun cameraGrantedOnRequestShowsCameraAndDrawer() {
        val activity = answerRequest(PackageManager.PERMISSION_GRANTED)
        assertEquals("camera", activity.currentFragmentTag)
        assertEquals(listOf("camera"), activity.visibleTags())
        // Eight tags already have a fragment in the manager although only the camera is visible,
        // so all screens are added at start.
        assertEquals(8, activity.supportFragmentManager.fragments.count { it.tag in activity.fragmentLists.keys })
        assertEquals(activity.findViewById<View>(R.id.drawer_layout), activity.drawerLayout)
        assertEquals(activity.getString(R.string.menu_scan), activity.itemScan.text.toString())
    }

    @Test
    fun eachMenuItemShowsItsScreenAndHighlights() {
        val activity = startGranted()
        val highlight = ContextCompat.getColor(activity, R.color.color_camera_text)
        // Each menu view is paired with the tag it should show. itemScan comes last, so the loop
        // ends back on the camera.
        val items = listOf(
            activity.itemGenerate to "qr_type", activity.itemRecent to "history", activity.itemMark to "mark",
            activity.itemMine to "mine_outer", activity.itemSettings to "setting", activity.itemScan to "camera"
        )
        for ((item, tag) in items) {
            activity.click(item)
            assertEquals(tag, activity.currentFragmentTag)
            assertEquals(listOf(tag), activity.visibleTags())
            // After every click, exactly the clicked item is pressed and drawn in
            // color_camera_text. For example, after itemRecent the previously highlighted
            // itemGenerate is reset.
            for ((other, _) in items) {
                assertEquals(other === item, other.isPressed)
                assertEquals(other === item, other.currentTextColor == highlight)
            }
        }
        // Back from any screen but the camera returns to the camera.
        activity.click(activity.itemMark)
        activity.onBackPressed()
        idle()
        assertEquals(listOf("camera"), activity.visibleTags())
        assertTrue(activity.itemScan.isPressed)
    }

    @Test
    fun generateScreenOpensACardFormAndReturnsToTheCards() {
        val activity = startGranted()
        activity.click(activity.itemGenerate)
        // The cast throws ClassCastException if the qr_type tag holds another fragment type.
        val generate = activity.fragmentLists["qr_type"] as app.qrgen.QrGenerateFragment
        // The url card loads UrlFragment into the generate screen's child container and hides the
        // cards container.
        activity.click(generate.requireView().findViewById(R.id.url))
        assertTrue(generate.childFragmentManager.findFragmentById(R.id.container_fragment) is app.qrgen.UrlFragment)
        assertEquals(View.GONE, generate.requireView().findViewById<View>(R.id.container_generate).visibility)
        // Back on the generate screen stays there and shows the cards again.
        activity.onBackPressed()
        idle()
        // The generate screen consumes back itself, so the current tag stays qr_type instead of
        // falling back to the camera.
        assertEquals("qr_type", activity.currentFragmentTag)
        assertEquals(View.VISIBLE, generate.requireView().findViewById<View>(R.id.container_generate).visibility)
    }

    @Test
    fun shareStartsChooserWithStoreLink() {
        val activity = startGranted()
        activity.click(activity.itemShare)
        // nextStartedActivity takes the oldest started intent off the shadow's queue. Here that is
        // a chooser wrapping an ACTION_SEND.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Starts without CAMERA and answers the system's request. */
    private fun answerRequest(answer: Int): MainActivity {
        // CAMERA is not granted here, so setup plus one idle make the activity ask for it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Only a granted answer is mirrored into the shadow application, so later permission
        // checks agree with the answer passed below.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        idle()
        // The camera screen shown after the answer asks nothing more.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        return activity
    }

    @Test
    fun deniedWithDoNotAskAgainOpensAppDetails() {
        // No rationale after a denial: the user chose "don't ask again".
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        val activity = answerRequest(PackageManager.PERMISSION_DENIED)
        val started = shadowOf(activity).nextStartedActivityForResult
        // A denial without rationale starts the app details settings for a result, with code 1025
        // and a package: URI naming this app. It toasts and keeps the activity open.
        assertEquals(1025, started.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        assertEquals("package:" + app.packageName, started.intent.dataString)
        assertEquals(app.getString(R.string.grant_camera_permission_toast), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun deniedOtherwiseFinishes() {
        // With a rationale, the denial is a plain refusal: the activity toasts the fail text and
        // finishes.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val activity = answerRequest(PackageManager.PERMISSION_DENIED)
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.grant_camera_permission_toast_fail), ShadowToast.getTextOfLatestToast())
    }

    /** Fills the "mine" form with a name and a phone number and confirms it. */
    private fun MainActivity.confirmMineCard(name: String = "  Ann Lee ", phone: String = "555 0100"): View {
        click(itemMine)
        val form = fragmentLists["mine_outer"]!!.requireView()
        form.findViewById<EditText>(R.id.full_name_input).setText(name)
        form.findViewById<EditText>(R.id.phone_number).setText(phone)
        click(form.findViewById(R.id.confirm))
        // The confirmed card is shown by the fragment under generate_qr_code_outer_tag; the !!
        // fails at once if that tag is absent.
        return fragmentLists["generate_qr_code_outer_tag"]!!.requireView()
    }

    @Test
    fun mineCardShowsItsCode() {
        val activity = startGranted()
        activity.click(activity.itemMine)
        // The toolbar opens the drawer.
        activity.click(activity.fragmentLists["mine_outer"]!!.requireView().findViewById(R.id.toolbar))
        activity.settleDrawer()
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START))

        val shown = activity.confirmMineCard()
        assertEquals("generate_qr_code_outer_tag", activity.currentFragmentTag)
        assertEquals(listOf("generate_qr_code_outer_tag"), activity.visibleTags())
        val bitmap = (shown.findViewById<ImageView>(R.id.qr_code_image).drawable as BitmapDrawable).bitmap
        // The ImageView's bitmap is read back as ARGB pixels and decoded with zxing's own reader,
        // so the encoded text itself is checked.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // MECARD keeps the field order N, ORG, ADR, TEL, EMAIL, NOTE and leaves empty fields in
        // place.
        assertEquals("MECARD:N:Ann Lee;ORG:;ADR:;TEL:555 0100;EMAIL:;NOTE:;", decoded.text)
        // The same six fields appear one per line: name, two blanks, phone, two blanks.
        assertEquals("Ann Lee\n\n\n555 0100\n\n", shown.findViewById<TextView>(R.id.info).text.toString())
    }

    @Test
    fun blankMineCardShowsInputNotEmpty() {
        val activity = startGranted()
        activity.click(activity.itemMine)
        val form = activity.fragmentLists["mine_outer"]!!.requireView()
        // A form holding only whitespace counts as empty: confirm toasts input_not_empty and the
        // mine screen stays current.
        form.findViewById<EditText>(R.id.notes).setText("   ")
        activity.click(form.findViewById(R.id.confirm))
        assertEquals(app.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast())
        assertEquals("mine_outer", activity.currentFragmentTag)
    }

    @Test
    fun codeScreenShownBeforeAnyCodeCannotDownload() {
        val activity = startGranted()
        // Switching screens by hand skips the form, so no code exists and download fails.
        activity.hideCurrentFragment()
        activity.showFragment("generate_qr_code_outer_tag")
        activity.click(activity.fragmentLists["generate_qr_code_outer_tag"]!!.requireView().findViewById(R.id.download))
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun generatedCardDownloadsSharesMarksAndReEdits() {
        val activity = startGranted()
        val shown = activity.confirmMineCard()
        // The generation event names the type, not the card's content.
        val generated = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.name == "on_qr_code_generated" }
        assertEquals("mine", generated.params.getString("type"))
        assertFalse(generated.params.containsKey("content"))
        activity.click(shown.findViewById(R.id.toolbar))
        activity.settleDrawer()
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START))
        // Download is asserted successful only after the shadow environment reports external
        // storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        activity.click(shown.findViewById(R.id.download))
        assertEquals(app.getString(R.string.download_successful), ShadowToast.getTextOfLatestToast())
        // A second download of the same card is refused with has_downloaded_prompt.
        activity.click(shown.findViewById(R.id.download))
        assertEquals(app.getString(R.string.has_downloaded_prompt), ShadowToast.getTextOfLatestToast())
        activity.click(shown.findViewById(R.id.share))
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share sends the info text, not the MECARD string.
        assertEquals("Ann Lee\n\n\n555 0100\n\n", send.getStringExtra(Intent.EXTRA_TEXT))

        val mark = shown.findViewById<View>(R.id.mark)
        // Mark toggles: the first click selects it and toasts mark_success, and the second clears
        // it.
        activity.click(mark)
        assertTrue(mark.isSelected)
        assertEquals(app.getString(R.string.mark_success), ShadowToast.getTextOfLatestToast())
        activity.click(mark)
        assertFalse(mark.isSelected)
        assertEquals(app.getString(R.string.cancel_mark_success), ShadowToast.getTextOfLatestToast())

        // Re-edit opens the generate screen's "mine" form prefilled with the card.
        activity.click(shown.findViewById(R.id.re_edit))
        assertEquals(listOf("qr_type"), activity.visibleTags())
        val form = (activity.fragmentLists["qr_type"] as app.qrgen.QrGenerateFragment).childFragmentManager
            .findFragmentById(R.id.container_fragment) as app.qrgen.ContactInnerFragment
        assertEquals("Ann Lee", form.requireView().findViewById<EditText>(R.id.full_name_input).text.toString())
        assertEquals("555 0100", form.requireView().findViewById<EditText>(R.id.phone_number).text.toString())
    }

    @Test
    fun aSecondCardIsDownloadedMarkedAndReEditedAsItsOwn() {
        val activity = startGranted()
        // Mounting first lets the first card's download succeed, leaving downloaded state the
        // second card must not inherit.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val shown = activity.confirmMineCard()
        activity.click(shown.findViewById(R.id.download))
        activity.click(shown.findViewById(R.id.mark))
        activity.click(shown.findViewById(R.id.re_edit))

        activity.confirmMineCard("Bo Chan", "555 0200")
        // The first shown view is still used, so the code screen keeps the same view for a new
        // card.
        val mark = shown.findViewById<View>(R.id.mark)
        // Mark and download state belong to each card: the new card starts unmarked and its
        // download succeeds.
        assertFalse(mark.isSelected)
        activity.click(shown.findViewById(R.id.download))
        assertEquals(app.getString(R.string.download_successful), ShadowToast.getTextOfLatestToast())
        activity.click(mark)
        val marked = HistoryDbHelper(app).readableDatabase.rawQuery("SELECT text FROM mark", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        // One mark row per marked card gives two rows.
        assertEquals(2, marked.size)
        activity.click(shown.findViewById(R.id.re_edit))
        val form = (activity.fragmentLists["qr_type"] as app.qrgen.QrGenerateFragment).childFragmentManager
            .findFragmentById(R.id.container_fragment)!!.requireView()
        // Re-edit now prefills the second card, not the first.
        assertEquals("Bo Chan", form.findViewById<EditText>(R.id.full_name_input).text.toString())
    }
}
