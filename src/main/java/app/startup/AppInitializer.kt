/*
 * Start-up entry point that binds the Application into AppContextHolder and then initializes
 * AppLog, in that order.
 */
package app.startup

import android.app.Application
import app.log.AppContextHolder
import app.log.AppLog

object AppInitializer {
    /**
     * Applies the start-up setup once AppLog is configured: [app] is the context holder's
     * application, and log files past their retention days are removed.
     */
    @JvmStatic
    fun initialize(app: Application) {
        AppContextHolder.install(app)
        AppLog.init()
    }
}
