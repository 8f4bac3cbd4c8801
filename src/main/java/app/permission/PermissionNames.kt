/*
 * Names, as string constants, the permissions a request may carry, so that callers and
 * PermissionUtils compare the same values. The first five are the ones PermissionUtils treats as
 * special and checks through their own system services. The rest go through the usual runtime
 * check.
 */
package app.permission

/**
 * The dangerous and special permissions that a request may name. Every String field here is read
 * by reflection as the allow-list of debuggable builds.
 */
object PermissionNames {
    /**
     * These five, up to WRITE_SETTINGS, are exactly the entries of
     * PermissionUtils.SPECIAL_PERMISSIONS. A new special permission has to be added in both
     * places, or it is checked and requested as an ordinary one.
     */
    const val MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
    const val REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES"
    const val SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW"
    const val NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE"
    const val WRITE_SETTINGS = "android.permission.WRITE_SETTINGS"
    const val ACCEPT_HANDOVER = "android.permission.ACCEPT_HANDOVER"
    const val ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"
    const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    const val ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION"
    const val ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION"
    const val ANSWER_PHONE_CALLS = "android.permission.ANSWER_PHONE_CALLS"
    const val READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS"
    const val READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
    const val CALL_PHONE = "android.permission.CALL_PHONE"
    const val BODY_SENSORS = "android.permission.BODY_SENSORS"
    /**
     * PermissionUtils checks these two together in place of MANAGE_EXTERNAL_STORAGE below Android
     * 11, so that one counts as granted only when both of these are.
     */
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
    const val CAMERA = "android.permission.CAMERA"
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
    const val READ_CONTACTS = "android.permission.READ_CONTACTS"
    const val WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
    const val READ_CALENDAR = "android.permission.READ_CALENDAR"
    const val WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"
    const val SEND_SMS = "android.permission.SEND_SMS"
    const val READ_SMS = "android.permission.READ_SMS"
}
