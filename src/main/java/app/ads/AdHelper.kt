/*
 * Loads and shows Google Mobile Ads: a banner put into a given container, one interstitial held
 * between results, and native ads put into a slot. All state lives in this object for the whole
 * process. banner and activity are weak references, so a closed screen is not kept alive, and
 * interstitialRequest marks a request in flight so refresh does not start a second one. loadBanner
 * must run before showAd can show anything, because the interstitial is shown over the activity
 * the last banner was loaded for.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView
import com.master.scanner.ScannerApplication
import interstitial.InterstitialHandle
import java.lang.ref.WeakReference

// The app's ads: the banner in layout_ads_container, the interstitial held for the next result and
// the native slot of the result screen.
object AdHelper {
    const val INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000001"
    const val NATIVE_UNIT_ID = "ca-app-pub-0000000000000000/0000000002"

    /**
     * Lets Java callers reach the object as AdHelper.instance; it is the same object.
     */
    @JvmField
    val instance: AdHelper = this

    // The pending interstitial request; null once it is answered.
    @JvmField
    var interstitialRequest: AdRequest? = null

    // The loaded interstitial not yet shown.
    @JvmField
    var interstitialAd: InterstitialHandle? = null

    /**
     * Once the view or activity is collected, get() returns null and refreshBanner and showAd do
     * nothing with it.
     */
    private var banner: WeakReference<AdView>? = null
    private var activity: WeakReference<Activity>? = null

    // Puts a banner for unitId into container, replacing what it held.
    @JvmStatic
    fun loadBanner(activity: Activity, container: ViewGroup, unitId: String) {
        this.activity = WeakReference(activity)
        val adView = AdView(activity)
        adView.setAdUnitId(unitId)
        adView.setAdSize(AdSize.BANNER)
        // Clearing first leaves exactly one banner in the container; calling loadBanner twice
        // gives one AdView, not two.
        container.removeAllViews()
        container.addView(adView)
        banner = WeakReference(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    @JvmStatic
    fun showBanner(activity: Activity, container: ViewGroup, unitId: String) {
        loadBanner(activity, container, unitId)
        container.visibility = View.VISIBLE
    }

    @JvmStatic
    fun refreshBanner() {
        banner?.get()?.loadAd(AdRequest.Builder().build())
    }

    // Reloads the banner and asks for an interstitial when none is held or pending.
    @JvmStatic
    fun refresh() {
        refreshBanner()
        // Both checks keep refresh from stacking requests; with an ad held or a request pending,
        // only the banner reloads.
        if (interstitialAd == null && interstitialRequest == null) loadInterstitial()
    }

    @JvmStatic
    fun loadInterstitial() {
        val request = AdRequest.Builder().build()
        // Kept so the load callback can tell whether it answers the latest request.
        interstitialRequest = request
        InterstitialAd.load(ScannerApplication.getInstance(), INTERSTITIAL_UNIT_ID, request, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                AdHelper.interstitialAd = InterstitialHandle(interstitialAd)
                // Cleared only when the answered request is still the latest. If loadInterstitial
                // ran again in the meantime, the newer request stays pending.
                if (interstitialRequest === request) interstitialRequest = null
            }
        })
    }

    // Shows the held interstitial over the activity that last took a banner, then asks for the next.
    @JvmStatic
    fun showAd() {
        val shownIn = activity?.get()
        val ad = interstitialAd
        // Nothing is shown when no banner's activity is still alive or no ad has loaded; a new
        // load is started either way.
        if (shownIn != null && ad != null) ad.show(shownIn)
        loadInterstitial()
    }

    // The native slot: fills container with a native ad.
    @JvmStatic
    @JvmOverloads
    fun loadNativeAd(context: Context, container: ViewGroup, unitId: String = NATIVE_UNIT_ID) {
        // The native ad is put in only when it arrives; until then the container keeps what it
        // held.
        AdLoader.Builder(context, unitId)
            .forNativeAd { nativeAd ->
                val adView = NativeAdView(context)
                adView.setNativeAd(nativeAd)
                container.removeAllViews()
                container.addView(adView)
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
