// Stand-in for the Google Mobile Ads SDK's logger.
package adslog;

import android.util.Log;

public final class AdLogger {
    private AdLogger() {
    }

    public static void error(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
