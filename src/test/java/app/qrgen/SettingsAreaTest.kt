/*
 * Robolectric tests for the settings tab and the screens it opens. openSettings grants CAMERA,
 * starts home, selects the fourth bottom tab and returns the controller together with the settings
 * fragment. The switch test reads the stored booleans back through PreferenceHelper, and the rate,
 * feedback and policy tests inspect the next intent the activity started. WebViewActivity,
 * FeedbackActivity and PrivacyPolicyActivity are built directly from those intents with
 * Robolectric, so their WebView clients, back buttons and action bar can be driven through
 * shadows.
 */
package app.qrgen

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Switch
import app.dialog.RateUsDialog
import app.log.PreferenceHelper
import com.master.scanner.activity.FeedbackActivity
import com.master.scanner.activity.MainActivity2
import com.master.scanner.activity.PolicyWebViewClient
import com.master.scanner.activity.PrivacyPolicyActivity
import com.master.scanner.activity.WebViewActivity
import com.master.scanner.view.RatingBar
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsAreaTest {

    /**
     * Runs every pending main-looper task, so the fragment transactions started by a tab change
     * are done before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun selectTab(activity: MainActivity2, index: Int) {
        // The item is chosen by its menu position; setting selectedItemId calls the navigation
        // listener as a tap would.
        activity.bottomNavigationView.selectedItemId = activity.bottomNavigationView.menu.getItem(index).itemId
        idle()
    }

    private fun openSettings(): Pair<ActivityController<MainActivity2>, SettingsFragment> {
        // CAMERA granted on an earlier run: the start asks nothing.
        shadowOf(testutil.AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        val controller = testutil.AppStart.startHome()
        selectTab(controller.get(), 3)
        val fragment = controller.get().fragments[3] as SettingsFragment
        // Tabs are hidden rather than removed, so the settings fragment must be both added and not
        // hidden.
        assertTrue(fragment.isAdded && !fragment.isHidden)
        return controller to fragment
    }

    /**
     * Each row includes its own switch with the shared id select_btn, so the search starts from
     * the row to reach the right one.
     */
    private fun switchOf(fragment: SettingsFragment, row: Int): Switch =
        fragment.requireView().findViewById<View>(row).findViewById(R.id.select_btn)

    private fun pref(key: String, default: Boolean) =
        PreferenceHelper.getDefaultInstance().preferences.getBoolean(key, default)

    @Test
    fun switchesAreStoredUnderScannerKeysAndSurviveTabChangeAndRestart() {
        val (controller, fragment) = openSettings()
        val rows = intArrayOf(R.id.copy_to_clipboard, R.id.use_auto_focus, R.id.beep, R.id.vibrate)
        // First start: auto focus on, the rest off.
        assertEquals(listOf(false, true, false, false), rows.map { switchOf(fragment, it).isChecked })
        assertEquals("2.6", fragment.mVersionName.text.toString())
        // One click per row flips all four switches: auto focus goes off and the other three go
        // on.
        rows.forEach { switchOf(fragment, it).performClick() }

        // Each default is the opposite of the expected value, so an assert passes only if the
        // click actually wrote the key.
        assertTrue(pref(SettingsFragment.getCopyToClipboardKey(), false))
        assertFalse(pref(SettingsFragment.getAutoFocusKey(), true))
        assertTrue(pref(SettingsFragment.getPlayBeepKey(), false))
        assertTrue(pref(SettingsFragment.getVibrateKey(), false))

        // Leaving and returning to the tab hides and shows the same fragment, which must still
        // show the new states.
        selectTab(controller.get(), 0)
        selectTab(controller.get(), 3)
        val expected = listOf(true, false, true, true)
        assertEquals(expected, rows.map { switchOf(fragment, it).isChecked })

        // After destroying this home, openSettings builds a new fragment, which can get the states
        // only from the stored preferences.
        controller.pause().stop().destroy()
        val (_, restarted) = openSettings()
        assertEquals(expected, rows.map { switchOf(restarted, it).isChecked })
    }

    private fun rate(fragment: SettingsFragment, stars: Int) {
        fragment.requireView().findViewById<View>(R.id.rate_us).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RateUsDialog
        assertTrue(dialog.isShowing)
        // This is asserted on every call, so the level must be back to 0 each time the dialog
        // opens, even after an earlier rating.
        assertEquals(0f, fragment.rateLevel, 0f)
        // The RatingBar's children are the star views in order, so star n is child n - 1; clicking
        // it sets rateLevel to n.
        dialog.findViewById<RatingBar>(R.id.rate).getChildAt(stars - 1).performClick()
        assertEquals(stars.toFloat(), fragment.rateLevel, 0f)
        dialog.findViewById<View>(R.id.submit_btn).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateDialogBelowFiveOpensFeedbackAndFiveOpensStore() {
        val (controller, fragment) = openSettings()
        val activity = controller.get()
        rate(fragment, 3)
        // Three stars is below five, so submitting opens the in-app feedback screen.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // No store app: the web store page.
        rate(fragment, 5)
        // Nothing resolves the market intent yet, so the web page of the store listing is opened
        // instead.
        var intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", intent.dataString)

        // With a store app installed the market link is used.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store.app"; name = "StoreActivity" }
        }
        // Registering a resolver for exactly this market intent makes the package manager report
        // an activity for it, which switches the five-star case to the market link.
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, store)
        rate(fragment, 5)
        intent = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)

        // Closing the dialog starts nothing.
        fragment.requireView().findViewById<View>(R.id.rate_us).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.close_btn).performClick()
        assertFalse(dialog.isShowing)
        // Every earlier intent has already been taken from the queue, so null here means the close
        // button started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun feedbackRowOpensFeedbackWhoseBackFinishesIt() {
        val (controller, fragment) = openSettings()
        fragment.requireView().findViewById<View>(R.id.feedback).performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ComponentName(controller.get(), FeedbackActivity::class.java), started.component)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, started).setup().get()
        feedback.findViewById<View>(R.id.back).performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun privacyPolicyShowsPolicyPageKeepsLinksAndBackFinishes() {
        val (controller, fragment) = openSettings()
        fragment.requireView().findViewById<View>(R.id.privacy_policy).performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, started.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, started).setup().get()
        val webView = policy.findViewById<WebView>(R.id.web_view)
        assertEquals("https://policy.example/qr-policy.html", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient as PolicyWebViewClient
        // Only a main-frame GET request for a second policy page is needed; the other members just
        // give fixed answers.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse("https://policy.example/terms.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true tells the WebView the client handled the load, and the next assert shows
        // the client loaded the URL into the same view.
        assertTrue(client.shouldOverrideUrlLoading(webView, request))
        assertEquals("https://policy.example/terms.html", shadowOf(webView).lastLoadedUrl)

        policy.findViewById<View>(R.id.back).performClick()
        assertTrue(policy.isFinishing)
    }

    @Test
    fun webViewActivityLoadsUrlFollowsProgressStepsBackAndFinishesOnUp() {
        val url = "https://example.org/page"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("intent_key_url", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val progress = activity.findViewById<ProgressBar>(R.id.progress_bar_web)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The up arrow is shown; selecting android.R.id.home later must finish the activity.
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)

        val chrome = shadowOf(webView).webChromeClient
        // Below 100 the bar is visible and mirrors the progress; at 100 it is gone.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, progress.visibility)
        // The title stays empty until onPageFinished, which sets it to the page address.
        assertEquals("", activity.supportActionBar!!.title)
        shadowOf(webView).webViewClient.onPageFinished(webView, url) // the title follows the page
        assertEquals(url, activity.supportActionBar!!.title)

        // Back with page history goes back in the page, not out of the screen.
        shadowOf(webView).setCanGoBack(true)
        // onKeyDown returns true because the key was used to step back in the page history, which
        // is why the activity is not finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewActivityWithoutUrlLoadsFallbackAndKeepsMailLinkOut() {
        // With no URL extra, the activity loads its fallback page.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://www.google.com", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/next"))
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@mail.example"))
    }
}
