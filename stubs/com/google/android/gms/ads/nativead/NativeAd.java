// Stand-in for the Google Mobile Ads SDK's NativeAd: a headline only.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String headline;

    /**
     * The SDK's NativeAd is abstract.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }
}
