/*
 * Schedules a single finishTask on a main-thread Handler. onActivity removes any pending run
 * before posting a fresh one, so at most one finish is queued at a time.
 */
package app.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The scanner's inactivity timer: five minutes after the last activity (onActivity) the host
 * activity is finished, so an idle camera does not drain the battery. cancel() stops the count.
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            // The check skips a second finish when the activity is already closing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    public synchronized void onActivity() {
        cancel();
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }
}
