package app.permission

/**
 * Receives the answer of a permission request made through PermissionRequester.
 */
interface PermissionCallback {
    /**
     * @param permission the permissions that were granted
     * @param isAllGranted true when every requested permission was granted
     */
    fun onPermissionsGranted(permission: List<String>?, isAllGranted: Boolean)

    /**
     * @param permission the permissions that were denied
     * @param isDoNotAskAgain true when the system will not ask for one of them any more
     */
    fun onPermissionsDenied(permission: List<String>?, isDoNotAskAgain: Boolean)
}
