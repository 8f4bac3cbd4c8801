/*
 * Sends one analytics event per call, each with an empty parameter bundle, through the context
 * that AppContextHolder holds. The caller decides which kind of start it is.
 */
package app.launch

import android.os.Bundle
import app.log.AppContextHolder
import app.log.PreferenceHelper
import com.google.firebase.analytics.FirebaseAnalytics

/** The analytics events of an app start: every start, the first one, and each later one. */
object LaunchEvents {
    fun onLaunch() = log("app_launch")

    /** Also remembers the first launch, so PreferenceHelper.isFirstOpen() is false from then on. */
    fun onFirstLaunch() {
        // Written before the event is logged, so the flag is already cleared when the event goes
        // out.
        PreferenceHelper.getDefaultInstance().putBoolean(PreferenceHelper.PREFERENCES_FIRST_OPEN, false)
        log("first_launch")
    }

    fun onRepeatLaunch() = log("repeat_launch")

    private fun log(name: String) {
        // Throws IllegalStateException while AppContextHolder has no application installed.
        FirebaseAnalytics.getInstance(AppContextHolder.getContext()).logEvent(name, Bundle())
    }
}
