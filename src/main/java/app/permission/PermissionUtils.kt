/*
 * Answers whether permissions are granted and which are special, for PermissionRequester and other
 * callers. isGrantedPermission dispatches on the name. The special ones ask their own system
 * service, guarded by API level where that service is newer. Every other name goes through
 * ContextCompat.checkSelfPermission.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    /** The permissions that are granted on a settings page rather than through the system dialog. */
    private val SPECIAL_PERMISSIONS = listOf(
        PermissionNames.MANAGE_EXTERNAL_STORAGE, PermissionNames.REQUEST_INSTALL_PACKAGES,
        PermissionNames.SYSTEM_ALERT_WINDOW, PermissionNames.NOTIFICATION_SERVICE, PermissionNames.WRITE_SETTINGS
    )

    /** A mutable copy; a null array gives an empty list. */
    @JvmStatic
    fun asArrayList(array: Array<out String>?): ArrayList<String> = if (array == null) ArrayList() else ArrayList(array.asList())

    @JvmStatic
    fun isAndroid8() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun isAndroid10() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun isAndroid11() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Null or empty input gives false; one special name anywhere in the list gives true.
     */
    @JvmStatic
    fun containsSpecialPermission(permissions: List<String>?) = permissions?.any { it in SPECIAL_PERMISSIONS } == true

    /**
     * An empty list gives true, since all holds for no elements.
     */
    @JvmStatic
    fun isGrantedPermissions(context: Context, permissions: List<String>) = permissions.all { isGrantedPermission(context, it) }

    /** Special permissions are asked of the system service that keeps them. */
    @JvmStatic
    fun isGrantedPermission(context: Context, permission: String): Boolean = when (permission) {
        // Below Android 11 this falls back to the two storage runtime permissions, and both must
        // be granted: READ granted with WRITE denied gives false.
        PermissionNames.MANAGE_EXTERNAL_STORAGE ->
            if (isAndroid11()) Environment.isExternalStorageManager() else isGrantedPermissions(
                context, listOf(PermissionNames.READ_EXTERNAL_STORAGE, PermissionNames.WRITE_EXTERNAL_STORAGE)
            )
        // Below the API level where the check method exists, the permission counts as granted, so
        // the method is never called on a platform without it; the two branches after this one
        // follow the same pattern.
        PermissionNames.REQUEST_INSTALL_PACKAGES -> !isAndroid8() || context.packageManager.canRequestPackageInstalls()
        PermissionNames.SYSTEM_ALERT_WINDOW -> Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        PermissionNames.NOTIFICATION_SERVICE -> NotificationManagerCompat.from(context).areNotificationsEnabled()
        PermissionNames.WRITE_SETTINGS -> Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)
        else -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
