/*
 * Runs one permission request. beginRequest adds a headless PermissionRequester to the activity,
 * onResume launches the system request once, and onResult splits the permissions into granted and
 * denied and passes them to the interceptor. The fragment commits its own removal before the
 * interceptor is called, so each request uses a fresh fragment.
 */
package app.permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A headless fragment that asks the system for permissions once it is resumed, reports the answer
 * to the callback through PermissionConfig's interceptor and then removes itself.
 */
class PermissionRequester : Fragment() {
    private var permissions: ArrayList<String> = ArrayList()
    private var checkDoNotAskAgain = true
    private var callback: PermissionCallback? = null
    /**
     * Guards against a second launch, since onResume runs again each time the activity comes back,
     * including after the system dialog closes.
     */
    private var requested = false

    /**
     * Registered as a field initializer, that is while the fragment is constructed, because the
     * activity result API accepts registration only before the fragment is started.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        onResult(result)
    }

    override fun onResume() {
        super.onResume()
        // A fragment recreated by the system has lost its callback, so it only removes itself.
        if (callback == null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        } else if (!requested) {
            requested = true
            launcher.launch(permissions.toTypedArray())
        }
    }

    private fun onResult(result: Map<String, Boolean>) {
        val activity = activity ?: return
        val callback = callback ?: return
        // A permission counts as granted if the result map marks it true or a fresh check says so.
        // The check covers permissions the map does not mark true, such as a special permission
        // already allowed on its settings page. Example: asking CAMERA and SYSTEM_ALERT_WINDOW
        // with overlays already allowed and CAMERA accepted gives granted = both and denied =
        // empty, so there is a single all-granted call.
        val granted = permissions.filter { result[it] == true || PermissionUtils.isGrantedPermission(activity, it) }
        val denied = permissions.filter { it !in granted }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        val interceptor = PermissionConfig.getInterceptor()
        if (denied.isEmpty()) {
            interceptor.grantedPermissions(activity, granted, true, callback)
            return
        }
        // With a mixed answer the callback hears twice: first the granted part with isAllGranted
        // false, then the denied part.
        if (granted.isNotEmpty()) {
            interceptor.grantedPermissions(activity, granted, false, callback)
        }
        // The system shows no dialog for a special permission, nor for one the user denied with
        // "don't ask again" (it then gives no rationale either): both need a settings page.
        val doNotAskAgain = checkDoNotAskAgain && denied.any {
            PermissionUtils.containsSpecialPermission(listOf(it)) || !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
        interceptor.deniedPermissions(activity, denied, doNotAskAgain, callback)
    }

    companion object {
        /**
         * @param checkDoNotAskAgain false reports every denial as one the system may ask again
         */
        @JvmStatic
        fun beginRequest(activity: FragmentActivity, permissions: ArrayList<String>, checkDoNotAskAgain: Boolean, callback: PermissionCallback) {
            val fragment = PermissionRequester()
            fragment.permissions = permissions
            fragment.checkDoNotAskAgain = checkDoNotAskAgain
            fragment.callback = callback
            // Added without a container or tag, so it has no view; commitAllowingStateLoss lets a
            // request start even after the activity has saved its state.
            activity.supportFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
        }
    }
}
