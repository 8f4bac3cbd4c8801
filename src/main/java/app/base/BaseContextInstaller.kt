/*
 * Installs the application as the app-wide context through a single call made during startup.
 */
package app.base

import android.app.Application
import app.log.AppContextHolder

object BaseContextInstaller {
    /** Makes [app] the context AppContextHolder gives out and starts counting its activities. */
    @JvmStatic
    fun install(app: Application) {
        AppContextHolder.install(app)
    }
}
