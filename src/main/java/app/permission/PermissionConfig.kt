/*
 * Routes permission answers: PermissionRequester asks getInterceptor for an interceptor and hands
 * it every grant and denial, and the interceptor passes them on to the PermissionCallback.
 */
package app.permission

import androidx.fragment.app.FragmentActivity

/**
 * Stands between the system's answer and the caller's callback. The default passes the answer on
 * unchanged.
 */
interface PermissionInterceptor {
    fun grantedPermissions(activity: FragmentActivity, granted: List<String>, isAllGranted: Boolean, callback: PermissionCallback) {
        callback.onPermissionsGranted(granted, isAllGranted)
    }

    fun deniedPermissions(activity: FragmentActivity, denied: List<String>, isDoNotAskAgain: Boolean, callback: PermissionCallback) {
        callback.onPermissionsDenied(denied, isDoNotAskAgain)
    }
}

object PermissionConfig {
    /** Whether the app is debuggable: null until the first request works it out. */
    var debugMode: Boolean? = null

    /**
     * An empty object of the interface, so both of its methods run their default bodies;
     * getInterceptor always returns this same instance.
     */
    private val defaultInterceptor: PermissionInterceptor = object : PermissionInterceptor {}

    @JvmStatic
    fun getInterceptor(): PermissionInterceptor = defaultInterceptor
}
