/*
 * Runs camera.autoFocus in a loop driven by its own callback. focus() starts a cycle, and
 * onAutoFocus ends it and posts the next on the main looper. stop() breaks the loop by removing
 * the posted task and cancelling a focus in progress. The focusing flag keeps a second autoFocus
 * from starting while one runs, and stopped keeps a late callback from rescheduling. All entry
 * points are synchronized, so the camera callback and UI thread see the flags in order. The
 * constructor calls start(), so focusing begins at once.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;

import app.log.PreferenceHelper;
import app.qrgen.SettingsFragment;

/**
 * Keeps the camera focusing: while the auto focus setting is on and the camera focuses in auto or
 * macro mode, a new focus starts two seconds after the last one ends, until stop().
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
    private static final Collection<String> FOCUS_MODES_CALLING_AF =
            Arrays.asList(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable focusTask = this::focus;
    private boolean stopped;
    private boolean focusing;

    public AutoFocusManager(Context context, Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        // Both must hold. The setting counts as on when never saved, but a camera left in another
        // focus mode, such as continuous, never gets autoFocus calls.
        useAutoFocus = PreferenceHelper.getDefaultInstance().preferences
                .getBoolean(SettingsFragment.Companion.getAutoFocusKey(), true)
                && FOCUS_MODES_CALLING_AF.contains(focusMode);
        start();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        focusing = false;
        if (!stopped) {
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    public synchronized void start() {
        stopped = false;
        focus();
    }

    private synchronized void focus() {
        if (useAutoFocus && !stopped && !focusing) {
            try {
                camera.autoFocus(this);
                focusing = true;
            } catch (RuntimeException re) {
                // Some devices throw while the camera is busy; try again later.
                Log.w(TAG, "Unexpected exception while focusing", re);
                handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    public synchronized void stop() {
        stopped = true;
        // Removed first, so a queued focus cannot start after stop returns.
        handler.removeCallbacks(focusTask);
        // Only a focus this manager started is cancelled; focusing is cleared even if the cancel
        // throws.
        if (useAutoFocus && focusing) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                Log.w(TAG, "Unexpected exception while cancelling focusing", re);
            }
            focusing = false;
        }
    }
}
