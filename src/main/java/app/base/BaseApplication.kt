package app.base

import android.app.Application

/**
 * The application base: BaseContextInstaller.install runs from the subclass's attachBaseContext,
 * so the context holder and the activity counts are ready before onCreate and before any activity.
 */
open class BaseApplication : Application()
