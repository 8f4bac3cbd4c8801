// Stand-in for the Google Mobile Ads SDK's banner AdView: loadAd shows a placeholder banner, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    /**
     * Size defaults to BANNER here; the SDK's AdView throws if size or unit id is unset when
     * loadAd runs.
     */
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The banner fills in on the main thread, as a loaded ad would; each load replaces the last. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(AdPlaceholder.create(getContext(), "Banner " + adUnitId),
                    new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        });
    }
}
