// Stand-in for the Google Mobile Ads SDK's bridge from a video controller to the app's video callbacks.
package adsinternal;

import com.google.android.gms.ads.VideoController;

public final class LifecycleCallbacksAdapter {
    public final VideoController.VideoLifecycleCallbacks callbacks;

    public LifecycleCallbacksAdapter(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
