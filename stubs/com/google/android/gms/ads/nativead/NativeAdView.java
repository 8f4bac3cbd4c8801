// Stand-in for the Google Mobile Ads SDK's NativeAdView: shows the ad's headline in a placeholder.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // The SDK's version keeps the children, binding the ad to the app's asset views.
        removeAllViews();
        addView(AdPlaceholder.create(getContext(), nativeAd.getHeadline()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
