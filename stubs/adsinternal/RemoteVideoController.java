// Stand-in for the Google Mobile Ads SDK's video controller: keeps the lifecycle callbacks it is given.
package adsinternal;

import android.os.RemoteException;

public class RemoteVideoController {
    private LifecycleCallbacksAdapter lifecycleCallbacks;

    public void setLifecycleCallbacks(LifecycleCallbacksAdapter callbacks) throws RemoteException {
        this.lifecycleCallbacks = callbacks;
    }

    public LifecycleCallbacksAdapter getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }
}
