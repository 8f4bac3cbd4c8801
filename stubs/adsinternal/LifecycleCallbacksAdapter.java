// Stand-in for the Google Mobile Ads SDK's bridge from a video controller to the app's video callbacks.
package adsinternal;

import com.google.android.gms.ads.c_2;

public final class LifecycleCallbacksAdapter {
    public final c_2.a_2 callbacks;

    public LifecycleCallbacksAdapter(c_2.a_2 callbacks) {
        this.callbacks = callbacks;
    }
}
