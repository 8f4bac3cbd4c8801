/*
 * Handles the result of a permission request made for MainActivity and writes straight into that
 * activity's fields. Only a full grant builds the UI: the drawer and its toggle, a slide menu
 * header sized by screen shape, the eight menu item views, and eight top-level fragments keyed by
 * tag. All eight fragments are added to the content container in one transaction with only the
 * camera visible. A partial grant only logs. On denial, a "don't ask again" result opens a
 * settings screen chosen from the denied permissions; otherwise a toast is shown and the activity
 * closes.
 */
package app.click

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import app.permission.PermissionCallback
import app.permission.PermissionIntents
import app.permission.PermissionUtils
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.tiny.rock.scanner.R
import app.qrgen.ScanResultFragment
import app.qrgen.CameraFragment
import app.qrgen.QrGenerateFragment
import app.qrgen.HistoryFragment
import app.qrgen.MarkFragment
import app.qrgen.ContactOuterFragment
import app.qrgen.SettingsFragment
import app.qrgen.GenerateQrCodeFragment
import app.log.AppLog
import app.navigation.NavigationInsetsListener

class PermissionResultHandler(val activity: MainActivity): PermissionCallback {
    /**
     * 请求权限成功时的回调
     * @param permission 权限列表
     * @param isAllGranted 是否全部授权成功
     */
    override
    /**
     * Anything other than a full grant skips all UI setup and falls through to the debug log at
     * the end.
     */
    fun onPermissionsGranted(permission: List<String>?, isAllGranted: Boolean) {
        if (isAllGranted) {
            // drawerLayout must be assigned first because both drawer listeners below are attached
            // to it.
            activity.drawerLayout = activity.findViewById(R.id.drawer_layout)
            val navigationView: NavigationView = activity.findViewById(R.id.nav_view)

            val toggle = ActionBarDrawerToggle(
                    activity, activity.drawerLayout, null, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            )
            // syncState matches the toggle's indicator to whether the drawer is currently open.
            toggle.syncState()
            activity.drawerLayout.addDrawerListener(toggle)
            activity.drawerLayout.addDrawerListener(activity.drawerListener)
            // The header view is inflated detached here; on a tall screen it is attached as is.
            var view = View.inflate(activity, R.layout.view_slide_menu, null)
            // Screen size is refreshed before the ratio is read, so the check uses current
            // dimensions.
            ScannerApplication.updateScreenSize()
            val screenHeight = ScannerApplication.screenHeight
            // On tall screens the slide menu header fills the whole screen height
            if (screenHeight.toFloat() / ScannerApplication.screenWidth > 16f / 9f) {
                // For example, 1080x2340 gives a ratio of about 2.17, above 16/9 (about 1.78), so
                // the header is as tall as the screen; 1080x1920 is exactly 16:9, not greater, so
                // it takes the else branch.
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
                navigationView.addHeaderView(view)
            } else {
                // view is reassigned to the header NavigationView inflated and attached, so the
                // menu items below are looked up in that header and not in the unused detached
                // view.
                view = navigationView.inflateHeaderView(R.layout.view_slide_menu)
            }
            (navigationView.getChildAt(0) as NavigationMenuView).isVerticalScrollBarEnabled = false
            navigationView.viewTreeObserver.addOnGlobalLayoutListener(NavigationInsetsListener(navigationView))
            // All eight items share the activity as click listener, so MainActivity's onClick must
            // tell them apart by view.
            activity.itemScan = view.findViewById<View>(R.id.item_scan) as TextView
            activity.itemImage = view.findViewById<View>(R.id.item_image) as TextView
            activity.itemGenerate = view.findViewById<View>(R.id.item_generate) as TextView
            activity.itemRecent = view.findViewById<View>(R.id.item_recent) as TextView
            activity.itemMark = view.findViewById<View>(R.id.item_mark) as TextView
            activity.itemMine = view.findViewById<View>(R.id.item_mine) as TextView
            activity.itemSettings = view.findViewById<View>(R.id.item_settings) as TextView
            activity.itemShare = view.findViewById<View>(R.id.item_share) as TextView
            activity.itemScan.setOnClickListener(activity)
            activity.itemImage.setOnClickListener(activity)
            activity.itemGenerate.setOnClickListener(activity)
            activity.itemRecent.setOnClickListener(activity)
            activity.itemMark.setOnClickListener(activity)
            activity.itemMine.setOnClickListener(activity)
            activity.itemSettings.setOnClickListener(activity)
            activity.itemShare.setOnClickListener(activity)
            // Map keys match the fragment manager tags used below; DispatchClickListener also
            // looks up "generate_qr_code_outer_tag" by this key.
            activity.fragmentLists = LinkedHashMap()
            activity.fragmentLists["camera"] = CameraFragment()
            activity.fragmentLists["qr_type"] = QrGenerateFragment()
            activity.fragmentLists["history"] = HistoryFragment()
            activity.fragmentLists["mark"] = MarkFragment()
            activity.fragmentLists["mine_outer"] = ContactOuterFragment()
            activity.fragmentLists["scan_result"] = ScanResultFragment()
            activity.fragmentLists["setting"] = SettingsFragment()
            activity.fragmentLists["generate_qr_code_outer_tag"] = GenerateQrCodeFragment()
            // If the activity is finishing, the fragments are created but never added, and
            // currentFragmentTag stays unset.
            if (!activity.isFinishing) {
                activity.fragmentManager = activity.supportFragmentManager
                val beginTransaction = activity.fragmentManager.beginTransaction()
                // The !! calls rely on the entries just put in the map. After the commit, all
                // eight fragments are added to R.id.content and only camera is shown.
                beginTransaction.add(R.id.content, activity.fragmentLists["camera"]!!, "camera")
                        .add(R.id.content, activity.fragmentLists["qr_type"]!!, "qr_type")
                        .add(R.id.content, activity.fragmentLists["history"]!!, "history")
                        .add(R.id.content, activity.fragmentLists["mark"]!!, "mark")
                        .add(R.id.content, activity.fragmentLists["mine_outer"]!!, "mine_outer")
                        .add(R.id.content, activity.fragmentLists["scan_result"]!!, "scan_result")
                        .add(R.id.content, activity.fragmentLists["setting"]!!, "setting")
                        .add(R.id.content, activity.fragmentLists["generate_qr_code_outer_tag"]!!, "generate_qr_code_outer_tag")
                        .hide(activity.fragmentLists["qr_type"]!!)
                        .hide(activity.fragmentLists["history"]!!)
                        .hide(activity.fragmentLists["mark"]!!)
                        .hide(activity.fragmentLists["mine_outer"]!!)
                        .hide(activity.fragmentLists["scan_result"]!!)
                        .hide(activity.fragmentLists["setting"]!!)
                        .hide(activity.fragmentLists["generate_qr_code_outer_tag"]!!)
                        .show(activity.fragmentLists["camera"]!!)
                        .commit()
                // currentFragmentTag is set to match the one fragment left visible.
                activity.currentFragmentTag = "camera"
                return
            }
            return
        }
        // Reached only when not every permission was granted.
        AppLog.log(Log.DEBUG, "MainActivity", "some permissions were obtained " + "successfully, but some permissions were not granted " + "properly!")
    }

    /**
     * 请求权限失败时的回调
     * @param permission 权限列表
     * @param isDoNotAskAgain 是否勾选禁止后不再询问
     */
    override
    /**
     * Only a "don't ask again" denial keeps the activity open; any other denial ends it.
     */
    fun onPermissionsDenied(permission: List<String>?, isDoNotAskAgain: Boolean) {
        if (isDoNotAskAgain) {
            // The toast is skipped when the base context is null.
            if (activity.baseContext != null) {
                Toast.makeText(activity.baseContext, R.string.grant_camera_permission_toast, Toast.LENGTH_SHORT).show()
            }
            // Open the settings page that lets the user grant the denied permissions by hand
            val intent: Intent = if (permission != null && !permission.isEmpty() && PermissionUtils.containsSpecialPermission(permission)) {
                // For example, on Android 11 a denied list of exactly MANAGE, READ and WRITE
                // external storage opens the storage page; the same three plus one more permission
                // has a size of 4 and goes to app details.
                if (PermissionUtils.isAndroid11() && permission.size == 3
                        && permission.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                        && permission.contains("android.permission.READ_EXTERNAL_STORAGE")
                        && permission.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionIntents.getStoragePermissionIntent(activity)
                } else if (permission.size != 1) {
                    PermissionIntents.getApplicationDetailsIntent(activity)
                } else {
                    // A single special permission maps to its own settings page; any other name
                    // falls back to app details.
                    when (permission[0]) {
                        "android.permission.MANAGE_EXTERNAL_STORAGE" -> PermissionIntents.getStoragePermissionIntent(activity)
                        "android.permission.REQUEST_INSTALL_PACKAGES" -> PermissionIntents.getInstallPermissionIntent(activity)
                        "android.permission.SYSTEM_ALERT_WINDOW" -> PermissionIntents.getWindowPermissionIntent(activity)
                        "android.permission.NOTIFICATION_SERVICE" -> PermissionIntents.getNotifyPermissionIntent(activity)
                        "android.permission.WRITE_SETTINGS" -> PermissionIntents.getSettingPermissionIntent(activity)
                        else -> PermissionIntents.getApplicationDetailsIntent(activity)
                    }
                }
            } else {
                // A null or empty list, or a list with no special permission, opens the app
                // details page.
                PermissionIntents.getApplicationDetailsIntent(activity)
            }
            // The settings result comes back to MainActivity's onActivityResult under request code
            // 1025.
            activity.startActivityForResult(intent, 1025)
            return
        }
        if (activity.baseContext != null) {
            Toast.makeText(activity.baseContext, R.string.grant_camera_permission_toast_fail, Toast.LENGTH_SHORT).show()
        }
        // After an ordinary denial, MainActivity closes once the failure toast is shown.
        activity.finish()
    }
}
