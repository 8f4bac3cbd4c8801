/*
 * Keeps a VideoLifecycleCallbacks subclass and a RemoteVideoController in step. Each setter stores
 * its value under lock and, when the other side is present, hands the controller a
 * LifecycleCallbacksAdapter around the callbacks. setController routes through
 * setVideoLifecycleCallbacks, so the wrapping and the RemoteException logging live in one place.
 */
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
public final class VideoController {

    /**
     * All three hooks are empty, so a subclass overrides only the events it needs.
     */
    public static abstract class VideoLifecycleCallbacks {

        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    public final Object lock = new Object();

    @GuardedBy("lock")
    public VideoLifecycleCallbacks callbacks;

    @GuardedBy("lock")
    public RemoteVideoController controller;

    /**
     * Callbacks are stored even without a controller; setController replays them when one is set.
     */
    public void setVideoLifecycleCallbacks(@RecentlyNonNull VideoLifecycleCallbacks callbacks) {
        synchronized (lock) {
            this.callbacks = callbacks;
            if (controller == null) {
                return;
            }
            try {
                // A fresh LifecycleCallbacksAdapter wraps the callbacks on every call, including
                // each replay from setController.
                controller.setLifecycleCallbacks(new LifecycleCallbacksAdapter(callbacks));
            } catch (RemoteException e) {
                // A failed remote call is only logged; the stored callbacks stay in place.
                AdLogger.error("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    /**
     * Passing null clears the controller, so callbacks are only stored until the next one. Calling
     * setVideoLifecycleCallbacks inside this lock is fine because Java monitors are reentrant.
     */
    public final void setController(RemoteVideoController controller) {
        synchronized (lock) {
            this.controller = controller;
            // Without stored callbacks a new controller is just kept, and the link is made later
            // when setVideoLifecycleCallbacks runs.
            if (callbacks != null) {
                setVideoLifecycleCallbacks(callbacks);
            }
        }
    }
}
