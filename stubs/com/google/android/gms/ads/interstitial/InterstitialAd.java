// Stand-in for the Google Mobile Ads SDK's InterstitialAd: show covers the activity with a placeholder
// that a tap closes; made in process, no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdPlaceholder;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private final String adUnitId;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The callback gets the ad on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Context and request are ignored and the load always succeeds; in the SDK a load can fail
        // and report it through onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** An interstitial shows once; a second show is refused. */
    public void show(Activity activity) {
        if (shown) {
            Log.w("Ads", "The interstitial has already been shown.");
            return;
        }
        shown = true;
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView overlay = AdPlaceholder.create(activity, "Interstitial " + adUnitId + "\nTap to close");
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> content.removeView(v));
        content.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
