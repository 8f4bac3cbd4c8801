/*
 * A holder for the whole process that install fills once the Application exists. getContext and
 * get return it afterwards and throw IllegalStateException before that. The started-activity count
 * comes from lifecycle callbacks registered on the installed application, and isAppVisible and
 * isAppInForeground both read that count.
 */
package app.log

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Holds the application context for code that has none, and counts the app's started activities:
 * the app is visible (in the foreground) while at least one of them is started.
 */
object AppContextHolder {
    /**
     * Volatile, so getContext sees the application that install set, on any thread.
     */
    @Volatile
    private var application: Application? = null
    /**
     * Changed by the lifecycle callbacks, which run on the main thread, and reset to 0 on each new
     * install.
     */
    private var startedActivities = 0

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityStopped(activity: Activity) {
            // Activities started before install are never counted, so without this check their
            // stops could push the count below zero.
            if (startedActivities > 0) startedActivities--
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Takes [app] as the context and counts its activities; a second call for the same app does
     * nothing. A new Application object is a new process, so the preference helpers bound to the
     * old one are dropped.
     */
    @JvmStatic
    @Synchronized
    fun install(app: Application) {
        if (application === app) return
        // Only a different application reaches this point. Its callbacks are removed so the old
        // app's activities stop changing the count.
        application?.let {
            it.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            synchronized(PreferenceHelper::class.java) { PreferenceHelper.instances.clear() }
        }
        application = app
        // The count starts over because only the new application's activities are counted from
        // here on.
        startedActivities = 0
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    @JvmStatic
    fun getContext(): Context =
        checkNotNull(application) { "AppContextHolder: no application installed" }

    @JvmStatic
    fun get(): Context = getContext()

    @JvmStatic
    fun isAppVisible(): Boolean = startedActivities > 0

    @JvmStatic
    fun isAppInForeground(): Boolean = isAppVisible()
}
