/*
 * Builds the settings-page intents for the special permissions that the system dialog cannot
 * grant. Each getter builds the page its API level offers, or null below that level, and hands it
 * to orDetails, which keeps the intent only if some activity on the device resolves it. For
 * example, below API level O getInstallPermissionIntent passes null and returns the app details
 * page.
 */
package app.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The settings pages on which the user grants a permission by hand. A page the system does not
 * have falls back to the app details page.
 */
object PermissionIntents {
    private fun packageUri(context: Context): Uri = Uri.parse("package:" + context.packageName)

    /**
     * resolveActivity returning null means no installed activity answers the intent, so starting
     * it would fail; the details page is used instead.
     */
    private fun orDetails(context: Context, intent: Intent?): Intent =
        if (intent != null && intent.resolveActivity(context.packageManager) != null) intent
        else getApplicationDetailsIntent(context)

    @JvmStatic
    fun getApplicationDetailsIntent(context: Context) =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context))

    @JvmStatic
    fun getStoragePermissionIntent(context: Context) = orDetails(context,
        if (PermissionUtils.isAndroid11()) Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri(context)) else null)

    @JvmStatic
    fun getInstallPermissionIntent(context: Context) = orDetails(context,
        if (PermissionUtils.isAndroid8()) Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri(context)) else null)

    @JvmStatic
    fun getWindowPermissionIntent(context: Context) = orDetails(context,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)) else null)

    /**
     * This page is addressed by the package-name extra rather than by a package: uri.
     */
    @JvmStatic
    fun getNotifyPermissionIntent(context: Context) = orDetails(context,
        if (PermissionUtils.isAndroid8()) Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName) else null)

    @JvmStatic
    fun getSettingPermissionIntent(context: Context) = orDetails(context,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context)) else null)
}
