/*
 * Shows the wrapped ad, first clearing AdHelper's reference when it still points at this handle.
 */
package interstitial

import android.app.Activity
import app.ads.AdHelper
import com.google.android.gms.ads.interstitial.InterstitialAd

// A loaded interstitial that AdHelper holds; showing it uses it up.
class InterstitialHandle(val ad: InterstitialAd) {
    fun show(activity: Activity) {
        // The identity check leaves a newer ad that AdHelper already holds in place.
        if (AdHelper.interstitialAd === this) AdHelper.interstitialAd = null
        ad.show(activity)
    }
}
