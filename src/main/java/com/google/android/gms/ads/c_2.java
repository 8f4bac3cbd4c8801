package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import adsinternal.LifecycleCallbacksAdapter;
import adsinternal.RemoteVideoController;

import adslog.AdLogger;

import javax.annotation.concurrent.GuardedBy;

/**
 * Holds the latest callbacks and controller under one lock, so whichever of the two arrives second
 * links them.
 */
public final class c_2 {

    /**
     * All three hooks are empty, so a subclass overrides only the events it needs.
     */
    public static abstract class a_2 {

        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    public final Object a = new Object();

    @GuardedBy("lock")
    public a_2 c;

    @GuardedBy("lock")
    public RemoteVideoController b;

    /**
     * Callbacks are stored even without a controller; b replays them when one is set.
     */
    public void a(@RecentlyNonNull a_2 callbacks) {
        synchronized (a) {
            c = callbacks;
            if (b == null) {
                return;
            }
            try {
                b.setLifecycleCallbacks(new LifecycleCallbacksAdapter(callbacks));
            } catch (RemoteException e) {
                // A failed remote call is only logged; the stored callbacks stay in place.
                AdLogger.error("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    /**
     * Passing null clears the controller, so callbacks are only stored until the next one. Calling
     * a inside this lock is fine because Java monitors are reentrant.
     */
    public final void b(RemoteVideoController controller) {
        synchronized (a) {
            b = controller;
            if (c != null) {
                a(c);
            }
        }
    }
}
