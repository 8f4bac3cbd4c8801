/*
 * Hosts the app's screens as fragments kept in a map keyed by tag, and switches between them by
 * hiding the fragment named by currentFragmentTag and then showing another. Drawer clicks and the
 * back key both call hideCurrentFragment, showFragment and highlightMenuItem in that order, so
 * currentFragmentTag must always name a key present in the map. showFragment also drives ads:
 * entering scan_result reloads its native ad and shows an interstitial if one is held, leaving it
 * empties that ad's views, and the banner container is visible only on camera. onCreate checks and
 * requests the camera permission, with manifest and SDK checks that throw only in debuggable
 * builds, then registers an image picker and loads the banner. onResume and onStop together detect
 * a return from background and log a hot-start event.
 */
package com.master.scanner.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.ScannerApplication
import app.qrgen.QrGenerateFragment
import app.qrgen.ScanResultFragment
import com.tiny.rock.scanner.R
import app.base.BackHandle
import app.base.BaseFragment
import app.callbacks.DelegatingCallback
import app.click.PermissionResultHandler
import app.log.AppLog
import app.permission.MissingPermissionException
import app.permission.PermissionConfig
import app.permission.PermissionNames
import app.permission.PermissionRequester
import app.permission.PermissionUtils
import java.io.IOException
import java.lang.reflect.Field
import java.util.Objects
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Acts as the drawer's click listener for every menu item and as the BackHandle that screens
 * report to; all screen state lives in the fields below rather than in the fragments.
 */
class MainActivity : AppCompatActivity(),
    View.OnClickListener, BackHandle {

    /**
     * Tags read from this map are camera, scan_result, qr_type, history, mark, mine_outer and
     * setting; each must be present before it is shown or hidden, because both paths dereference
     * the lookup with !! and a missing key throws NullPointerException.
     */
    lateinit var fragmentLists: MutableMap<String, Fragment>
    /**
     * Every hide and show transaction is built from this manager, so it must be assigned before
     * the first screen switch or the lateinit access throws.
     */
    lateinit var fragmentManager: FragmentManager

    /**
     * Starts as camera and is overwritten only by showFragment; hideCurrentFragment and
     * onBackPressed both read it to decide which screen is currently visible.
     */
    var currentFragmentTag: String = "camera"
    /**
     * Closed at the start of every onClick so that the chosen screen is not left covered by the
     * drawer.
     */
    lateinit var drawerLayout: androidx.drawerlayout.widget.DrawerLayout
    /**
     * These eight items are reset to gray and unpressed together, then one is marked, by
     * highlightMenuItem.
     */
    lateinit var itemScan: TextView
    lateinit var itemImage: TextView
    lateinit var itemGenerate: TextView
    lateinit var itemRecent: TextView
    lateinit var itemMark: TextView
    lateinit var itemMine: TextView
    lateinit var itemSettings: TextView
    lateinit var itemShare: TextView
    /**
     * Assigned in onCreate from the layout and handed to the banner loader; showFragment makes it
     * visible only while camera is the current tag.
     */
    lateinit var adsContainer: ViewGroup
    /**
     * Starts true so the first onResume after creation logs nothing; onStop lowers it only when
     * the app as a whole has left the foreground.
     */
    var isInForeground: Boolean = true

    lateinit var registerResultPickImage: ActivityResultLauncher<String>

    /**
     * Hides whatever currentFragmentTag names without changing the tag, so a showFragment call
     * must follow to record the new screen; the two commits are queued in order, hide first.
     */
    fun hideCurrentFragment() {
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.hide(fragmentLists[currentFragmentTag]!!)
        fragmentTransaction.commit()
    }

    /** A fresh scan or a picked picture: the scan_result screen shows the cached ScanResult. */
    fun showScanResult() {
        // The hide has to run before showFragment, because showFragment overwrites
        // currentFragmentTag and the previous screen could no longer be found afterwards.
        hideCurrentFragment()
        showFragment("scan_result")
        (fragmentLists["scan_result"] as ScanResultFragment).showScanResult()
    }

    @SuppressLint("ResourceAsColor")
    fun showFragment(tag: String) {
        // The tag is recorded before the transaction so that the next hideCurrentFragment or back
        // press acts on this screen.
        currentFragmentTag = tag
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        val fragment: Fragment? = fragmentLists[tag]
        fragmentTransaction.show(fragment!!)
        fragmentTransaction.commit()
        // Each time qr_type is shown, its fragment is sent back to its menu, so a half-finished
        // generate view is not restored from an earlier visit.
        if (tag == "qr_type") (fragmentLists.get(tag) as QrGenerateFragment).backToMenu()

        // Load or show ads based on fragment
        if ("scan_result" == tag) {
            // Reload the native ad
            try {
                // Failures while reloading the native ad are swallowed so that an ad problem never
                // blocks the screen switch.
                val frag = fragmentLists["scan_result"]
                if (frag is ScanResultFragment) {
                    frag.loadAd()
                }
            } catch (e: Exception) {
            }
            // A new interstitial load is started only when interstitialRequest is null; the show
            // below reads interstitialAd straight away, so it shows only an ad that is already
            // held, and a load started here can serve only a later visit.
            if (app.ads.AdHelper.interstitialRequest == null) {
                app.ads.AdHelper.loadInterstitial()
            }
            val interstitial = app.ads.AdHelper.interstitialAd
            if (interstitial != null) {
                try {
                    interstitial.show(this)
                } catch (e: Exception) {
                }
            }
        } else {
            // Clear the native ad when leaving scan_result
            try {
                // Leaving scan_result for any other tag removes the native ad views, and the
                // reload branch above fills them again on the next visit.
                val frag = fragmentLists["scan_result"]
                if (frag is ScanResultFragment) {
                    frag.mAdContainer?.removeAllViews()
                }
            } catch (e: Exception) {
            }
        }
        // Example: switching to history hides the banner, and a later switch back to camera shows
        // it again.
        adsContainer.visibility = if ("camera" == tag) View.VISIBLE else View.GONE
        // The ad here is shown only when scanCount is exactly 2, not after later scans.
        if ("camera" == tag && ScannerApplication.getInstance().scanCount == 2) {
            app.ads.AdHelper.showAd()
        }
    }

    @SuppressLint("ResourceAsColor")
    fun highlightMenuItem(menuAction: app.model.MenuAction) {
        itemScan.setPressed(false)
        itemImage.setPressed(false)
        itemGenerate.setPressed(false)
        itemRecent.setPressed(false)
        itemMark.setPressed(false)
        itemMine.setPressed(false)
        itemSettings.setPressed(false)
        itemShare.setPressed(false)
        // When a gray drawable resolves to null, the reset for that item is skipped and it keeps
        // its previous icon and text color.
        val drawableScan = ContextCompat.getDrawable(baseContext, R.drawable.ic_scan_gray)
        if (drawableScan != null) setMenuItemIcon(itemScan, drawableScan)
        val drawableImage = ContextCompat.getDrawable(baseContext, R.drawable.ic_image_gray)
        if (drawableImage != null) setMenuItemIcon(itemImage, drawableImage)
        val drawableGenerate = ContextCompat.getDrawable(baseContext, R.drawable.ic_generate_gray)
        if (drawableGenerate != null) setMenuItemIcon(itemGenerate, drawableGenerate)
        val drawableRecent = ContextCompat.getDrawable(baseContext, R.drawable.ic_recent_gray)
        if (drawableRecent != null) setMenuItemIcon(itemRecent, drawableRecent)
        val drawableMark = ContextCompat.getDrawable(baseContext, R.drawable.ic_mark_gray)
        if (drawableMark != null) setMenuItemIcon(itemMark, drawableMark)
        val drawableMine = ContextCompat.getDrawable(baseContext, R.drawable.ic_mine_gray)
        if (drawableMine != null) setMenuItemIcon(itemMine, drawableMine)
        val drawableShare = ContextCompat.getDrawable(baseContext, R.drawable.ic_share_gray)
        if (drawableShare != null) setMenuItemIcon(itemShare, drawableShare)
        val drawableSettings = ContextCompat.getDrawable(baseContext, R.drawable.ic_setting_gray)
        if (drawableSettings != null) setMenuItemIcon(itemSettings, drawableSettings)
        when (menuAction) {
            app.model.MenuAction.CAMERA -> {
                itemScan.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_scan_blue)
                // setCompoundDrawables draws using the bounds already set on the drawable, so the
                // bounds are set to the intrinsic size first; without this step the icon would
                // have empty bounds. A null drawable clears the icon.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemScan.setCompoundDrawables(drawable, null, null, null)
                itemScan.setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_camera_text
                    )
                )
            }

            app.model.MenuAction.GENERATE -> {
                itemGenerate.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_generate_blue)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemGenerate.setCompoundDrawables(drawable, null, null, null)
                itemGenerate.setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_camera_text
                    )
                )
            }

            app.model.MenuAction.RECENT -> {
                itemRecent.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_recent_blue)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemRecent.setCompoundDrawables(drawable, null, null, null)
                itemRecent.setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_camera_text
                    )
                )
            }

            app.model.MenuAction.MARK -> {
                itemMark.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_mark_blue)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemMark.setCompoundDrawables(drawable, null, null, null)
                itemMark.setTextColor(ContextCompat.getColor(baseContext, R.color.color_camera_text))
            }

            app.model.MenuAction.MINE -> {
                itemMine.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_mine_blue)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemMine.setCompoundDrawables(drawable, null, null, null)
                itemMine.setTextColor(ContextCompat.getColor(baseContext, R.color.color_camera_text))
            }

            app.model.MenuAction.SETTINGS -> {
                itemSettings.setPressed(true)
                val drawable =
                    ContextCompat.getDrawable(baseContext, R.drawable.ic_setting_blue)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                itemSettings.setCompoundDrawables(drawable, null, null, null)
                itemSettings.setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_camera_text
                    )
                )
            }

            else -> {}
        }
    }

    /**
     * Screens are told apart by currentFragmentTag here, so the fragment a screen reports is not kept.
     */
    override fun setCurrentFragment(baseFragment: BaseFragment) {}

    /**
     * From qr_type, back only resets the generate view and stays on that screen; from any other
     * non-camera screen it returns to camera and highlights Scan; on camera it passes the event to
     * onBackPressedDispatcher.
     */
    override fun onBackPressed() {
        if (currentFragmentTag != "camera") {
            if (currentFragmentTag == "qr_type") {
                // 重置生成二维码页面的显示状态
                (fragmentLists.get("qr_type") as QrGenerateFragment).showGenerateView()
            } else {
                hideCurrentFragment()
                showFragment("camera")
                highlightMenuItem(app.model.MenuAction.CAMERA)
            }
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * The drawer is closed for every click, including ids that match no branch; a null view also
     * falls through every branch.
     */
    override fun onClick(view: View?) {
        drawerLayout.closeDrawers()
        when (view?.id) {
            R.id.item_scan -> {
                hideCurrentFragment()
                showFragment("camera")
                highlightMenuItem(app.model.MenuAction.CAMERA)
            }

            R.id.item_image -> {
                // Picking an image does not switch screens here; the picker's result goes to
                // DelegatingCallback. The analytics event below is sent with an empty bundle.
                registerResultPickImage.launch("image/*")
                var bundle = Bundle()
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_select_image_clicked", bundle)
            }

            R.id.item_generate -> {
                hideCurrentFragment()
                showFragment("qr_type")
                highlightMenuItem(app.model.MenuAction.GENERATE)
                var bundle = Bundle()
                // The from parameter tags the event with its source screen; the Recent branch
                // below sends the same value.
                bundle.putString("from", "drawer_menu")
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_generate_qr_clicked", bundle)
            }

            R.id.item_recent -> {
                hideCurrentFragment()
                showFragment("history")
                highlightMenuItem(app.model.MenuAction.RECENT)
                var bundle = Bundle()
                bundle.putString("from", "drawer_menu")
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_recent_clicked", bundle)
            }

            // Mark, Mine and Settings follow the same hide, show and highlight sequence, each with
            // its own event name and an empty bundle.
            R.id.item_mark -> {
                hideCurrentFragment()
                showFragment("mark")
                highlightMenuItem(app.model.MenuAction.MARK)
                var bundle = Bundle()
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_mark_clicked", bundle)
            }

            R.id.item_mine -> {
                hideCurrentFragment()
                showFragment("mine_outer")
                highlightMenuItem(app.model.MenuAction.MINE)
                // 打个点
                var bundle = Bundle()
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_mine_clicked", bundle)
            }

            R.id.item_settings -> {
                hideCurrentFragment()
                showFragment("setting")
                highlightMenuItem(app.model.MenuAction.SETTINGS)
                // 打个点
                var bundle = Bundle()
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_setting_clicked", bundle)
            }

            R.id.item_share -> {
                // Builds the store page address for this app from its package name, so the shared
                // text follows whatever package the app is installed under.
                val linkUrl = "https://play.google.com/store/apps/details?id=" +
                        ScannerApplication.getInstance().packageName
                try {
                    // A plain-text ACTION_SEND wrapped in a chooser; any exception from starting
                    // it is printed and the share analytics event is still logged afterwards.
                    val targetShareIntent = Intent(Intent.ACTION_SEND)
                    targetShareIntent.type = "text/plain"
                    targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, linkUrl)
                    targetShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(Intent.createChooser(targetShareIntent, "share"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var bundle = Bundle()
                FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                    .logEvent("on_share_clicked", bundle)
            }
        }
    }

    /**
     * Every drawer state change hides the soft keyboard using the decor view's window token, so a
     * keyboard left open by a screen closes as soon as the drawer starts to move; open and close
     * events are only logged.
     */
    val drawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                window.decorView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

        override fun onDrawerOpened(drawerView: View) {
            AppLog.log(Log.DEBUG, "MainActivity", "drawerListener, onDrawerOpened")
        }

        override fun onDrawerClosed(drawerView: View) {
            AppLog.log(Log.DEBUG, "MainActivity", "drawerListener, onDrawerClosed")
        }
    }

    /**
     * Runs in this order: system bar colors, content view, camera permission check and request,
     * image picker registration, then the banner load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置全面屏手机虚拟按键栏背景为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status bar and navigation bar
            // colors below to take effect; both are set to black.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black))
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black))
        }
        // The layout has to be inflated before the ad container is looked up with findViewById at
        // the end of onCreate.
        setContentView(R.layout.activity_main)

        // Request the camera permission
        val permissionHandler = PermissionResultHandler(this)
        // Only CAMERA is requested; the list is mutable, because later steps may add companion
        // permissions to it.
        val permissions = PermissionUtils.asArrayList(arrayOf("android.permission.CAMERA"))
        // Whether checks throw is decided once from FLAG_DEBUGGABLE and cached in
        // PermissionConfig; a value already stored there is reused unchanged.
        if (PermissionConfig.debugMode == null) {
            PermissionConfig.debugMode = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
        val debugMode: Boolean = PermissionConfig.debugMode!!
        var context: Context? = this
        var fragmentActivity: FragmentActivity? = null
        // Walks the ContextWrapper chain until it finds a FragmentActivity; since this activity
        // extends AppCompatActivity, the loop stops on its first pass with this.
        while (context != null) {
            if (context is FragmentActivity) {
                fragmentActivity = context
                break
            }
            context = if (context is ContextWrapper) context.baseContext else null
        }
        // A missing, finishing or destroyed activity throws in debuggable builds and otherwise
        // yields false, which skips the whole permission request without notice.
        val activityUsable: Boolean = if (fragmentActivity == null) {
            if (debugMode) {
                throw IllegalArgumentException("The Activity must be a subclass of FragmentActivity, Please directly inherit AppCompatActivity")
            }
            false
        } else if (fragmentActivity.isFinishing) {
            if (debugMode) {
                throw IllegalStateException("The Activity has been finishing, Please manually determine the status of the Activity")
            }
            false
        } else if (!fragmentActivity.isDestroyed) {
            true
        } else {
            if (debugMode) {
                throw IllegalStateException("The Activity has been destroyed, Please manually determine the status of the Activity")
            }
            false
        }
        if (activityUsable) {
            val permissionsValid: Boolean
            if (permissions != null && !permissions.isEmpty()) {
                if (debugMode) {
                    val knownPermissions = ArrayList<String?>()
                    // In debuggable builds, the String constants of PermissionNames are read by
                    // reflection as static fields, and any requested permission not among them
                    // throws; if PermissionNames declares no fields, the check is skipped.
                    val declaredFields: Array<Field> = PermissionNames::class.java.declaredFields
                    if (declaredFields.size != 0) {
                        for (field in declaredFields) {
                            if (String::class.java == field.type) {
                                try {
                                    knownPermissions.add(field.get(null) as String?)
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        for (permission in permissions) {
                            if (!knownPermissions.contains(permission)) {
                                throw IllegalArgumentException("The $permission is not a dangerous permission or special permission")
                            }
                        }
                    }
                }
                // A non-empty list is always accepted here; only an empty or null list is
                // rejected.
                permissionsValid = true
            } else {
                if (debugMode) {
                    throw IllegalArgumentException("The requested permission cannot be empty")
                }
                permissionsValid = false
            }
            if (permissionsValid) {
                // Manifest and target SDK checks, only in debuggable builds
                if (debugMode) {
                    // With only CAMERA requested, none of the storage, background-location or
                    // companion-permission branches apply, and minTargetSdk below resolves to 23.
                    if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                        || permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                        || permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                    ) {
                        val assetManager = assets
                        val sourceDir = applicationInfo.sourceDir
                        var cookie = 0
                        try {
                            // Finds the asset cookie of the app's own APK through hidden
                            // AssetManager methods: first addOverlayPath, then the position in
                            // getApkPaths plus one. Example: if sourceDir is the second path,
                            // index 1 gives cookie 2. A cookie of 0 skips the manifest parse.
                            cookie = assetManager.javaClass.getDeclaredMethod("addOverlayPath", String::class.java)
                                .invoke(assetManager, sourceDir) as Int
                        } catch (e: Exception) {
                            try {
                                e.printStackTrace()
                                val apkPaths = assetManager.javaClass.getDeclaredMethod("getApkPaths")
                                    .invoke(assetManager) as Array<String>?
                                if (apkPaths != null) {
                                    for (index in apkPaths.indices) {
                                        if (apkPaths[index].equals(sourceDir)) {
                                            cookie = index + 1
                                            break
                                        }
                                    }
                                }
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                cookie = 0
                            }
                        }
                        if (cookie != 0) {
                            try {
                                // Steps through events until the first application start tag,
                                // reads requestLegacyExternalStorage in the android namespace,
                                // applies the target SDK rules, then stops at that tag.
                                val parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml")
                                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                                    if (parser.eventType != XmlPullParser.START_TAG || "application" != parser.name) {
                                        parser.next()
                                        continue
                                    }
                                    val targetSdkVersion = applicationInfo.targetSdkVersion
                                    val requestLegacyExternalStorage = parser.getAttributeBooleanValue(
                                        "http://schemas.android.com/apk/res/android",
                                        "requestLegacyExternalStorage", false
                                    )
                                    // Example: targetSdkVersion 29 without the legacy attribute
                                    // throws; 30 with it still throws unless
                                    // MANAGE_EXTERNAL_STORAGE is in the request.
                                    if (targetSdkVersion >= 29 && !requestLegacyExternalStorage) {
                                        throw IllegalStateException("Please register the android:requestLegacyExternalStorage=\"true\" attribute in the manifest file")
                                    }
                                    if (targetSdkVersion >= 30
                                        && !permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                                    ) {
                                        throw IllegalArgumentException("Please adapt the scoped storage, or use the MANAGE_EXTERNAL_STORAGE permission")
                                    }
                                    break
                                }
                                parser.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: XmlPullParserException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // A request that includes background location must name fine location whenever
                    // it names coarse, and may contain nothing but the three location permissions.
                    if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        if (permissions.contains("android.permission.ACCESS_COARSE_LOCATION")
                            && !permissions.contains("android.permission.ACCESS_FINE_LOCATION")
                        ) {
                            throw IllegalArgumentException("The application for background location permissions must include precise location permissions")
                        }
                        for (permission in permissions) {
                            if ("android.permission.ACCESS_FINE_LOCATION" != permission
                                && "android.permission.ACCESS_COARSE_LOCATION" != permission
                                && "android.permission.ACCESS_BACKGROUND_LOCATION" != permission
                            ) {
                                throw IllegalArgumentException("Because it includes background location permissions, do not apply for permissions unrelated to location")
                            }
                        }
                    }
                    // The first matching condition wins, so a request with both
                    // MANAGE_EXTERNAL_STORAGE and ACCEPT_HANDOVER needs 30; a camera-only request
                    // needs 23, and a targetSdkVersion below that throws.
                    val minTargetSdk: Int = if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        30
                    } else if (permissions.contains("android.permission.ACCEPT_HANDOVER")) {
                        28
                    } else if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                        || permissions.contains("android.permission.ACTIVITY_RECOGNITION")
                        || permissions.contains("android.permission.ACCESS_MEDIA_LOCATION")
                    ) {
                        29
                    } else if (permissions.contains("android.permission.REQUEST_INSTALL_PACKAGES")
                        || permissions.contains("android.permission.ANSWER_PHONE_CALLS")
                        || permissions.contains("android.permission.READ_PHONE_NUMBERS")
                    ) {
                        26
                    } else {
                        23
                    }
                    if (applicationInfo.targetSdkVersion < minTargetSdk) {
                        throw RuntimeException("The targetSdkVersion SDK must be $minTargetSdk or more")
                    }
                }
                // Unlike the checks above, this conflict throws in every build. When
                // PermissionUtils.isAndroid11() is false, read and write storage are added in
                // place of MANAGE_EXTERNAL_STORAGE.
                if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    if (permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                        || permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                    ) {
                        throw IllegalArgumentException("Please do not apply for these two permissions dynamically")
                    }
                    if (!PermissionUtils.isAndroid11()) {
                        permissions.add("android.permission.READ_EXTERNAL_STORAGE")
                        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
                    }
                }
                // When isAndroid8() is false, READ_PHONE_NUMBERS brings in READ_PHONE_STATE; when
                // isAndroid10() is false, ACTIVITY_RECOGNITION brings in BODY_SENSORS; each is
                // added only if not already present.
                if (!PermissionUtils.isAndroid8() && permissions.contains("android.permission.READ_PHONE_NUMBERS")
                    && !permissions.contains("android.permission.READ_PHONE_STATE")
                ) {
                    permissions.add("android.permission.READ_PHONE_STATE")
                }
                if (!PermissionUtils.isAndroid10() && permissions.contains("android.permission.ACTIVITY_RECOGNITION")
                    && !permissions.contains("android.permission.BODY_SENSORS")
                ) {
                    permissions.add("android.permission.BODY_SENSORS")
                }
                if (debugMode) {
                    // Reads the permissions declared in the manifest through PackageManager; an
                    // unknown package, or a manifest that declares none, throws
                    // MissingPermissionException.
                    val manifestPermissions: List<String>? = try {
                        PermissionUtils.asArrayList(
                            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    if (manifestPermissions == null || manifestPermissions.isEmpty()) {
                        throw MissingPermissionException()
                    }
                    // ApplicationInfo.minSdkVersion exists only from API 24, so older devices
                    // assume 23.
                    val minSdkVersion: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        applicationInfo.minSdkVersion
                    } else {
                        23
                    }
                    // Each requested permission must be declared itself, except
                    // NOTIFICATION_SERVICE, and some need companions declared when minSdkVersion
                    // is below a threshold. Example: a missing CAMERA entry throws
                    // MissingPermissionException naming android.permission.CAMERA.
                    for (permission in permissions) {
                        if (minSdkVersion < 30 && "android.permission.MANAGE_EXTERNAL_STORAGE" == permission) {
                            if (!manifestPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                                throw MissingPermissionException("android.permission.READ_EXTERNAL_STORAGE")
                            }
                            if (!manifestPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                throw MissingPermissionException("android.permission.WRITE_EXTERNAL_STORAGE")
                            }
                        }
                        if (minSdkVersion < 29 && "android.permission.ACTIVITY_RECOGNITION" == permission
                            && !manifestPermissions.contains("android.permission.BODY_SENSORS")
                        ) {
                            throw MissingPermissionException("android.permission.BODY_SENSORS")
                        }
                        if (minSdkVersion < 26 && "android.permission.READ_PHONE_NUMBERS" == permission
                            && !manifestPermissions.contains("android.permission.READ_PHONE_STATE")
                        ) {
                            throw MissingPermissionException("android.permission.READ_PHONE_STATE")
                        }
                        if ("android.permission.NOTIFICATION_SERVICE" != permission && !manifestPermissions.contains(permission)) {
                            throw MissingPermissionException(permission)
                        }
                    }
                }
                // When everything is already granted, the handler is called directly with true;
                // otherwise an interceptor must be configured or requireNonNull throws, and the
                // request starts with a copy of the list on fragmentActivity, which is non-null
                // here because activityUsable was true.
                if (PermissionUtils.isGrantedPermissions(this, permissions)) {
                    permissionHandler.onPermissionsGranted(permissions, true)
                } else {
                    Objects.requireNonNull(PermissionConfig.getInterceptor())
                    PermissionRequester.beginRequest(fragmentActivity!!, ArrayList(permissions), true, permissionHandler)
                }
            }
        }

        // The Activity Result API requires this registration before the activity reaches STARTED,
        // which is why it happens in onCreate rather than on click.
        val contract = ActivityResultContracts.GetContent()
        val activityResultCallback = DelegatingCallback(this)
        registerResultPickImage = registerForActivityResult(contract, activityResultCallback)

        // 初始化 AdMob 广告
        // 初始化广告容器
        adsContainer = findViewById(R.id.layout_ads_container)
        // Loads the banner into the container that showFragment later shows or hides by tag.
        app.ads.AdHelper.loadBanner(this, adsContainer, "ca-app-pub-0000000000000000/0000000000")
    }

    /**
     * Restores an item's unselected look: the icon sized to its intrinsic bounds at the start edge
     * and black text.
     */
    fun setMenuItemIcon(view: TextView, drawable: Drawable) {
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        view.setCompoundDrawables(drawable, null, null, null)
        view.setTextColor(ContextCompat.getColor(baseContext, R.color.black))
    }

    /**
     * Delete and edit are accepted as no-ops and return false; every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(paramMenuItem: MenuItem): Boolean {
        when (paramMenuItem.itemId) {
            R.id.menu_delete, R.id.menu_edit -> {}
            else -> return super.onOptionsItemSelected(paramMenuItem)
        }
        return false
    }

    /**
     * Example: the app goes to background, onStop sees it is no longer in the foreground and
     * lowers the flag, and the next onResume logs home_expose with source hot_start and raises the
     * flag again.
     */
    override fun onResume() {
        super.onResume()
        if (!isInForeground) {
            isInForeground = true
            var bundle = bundleOf("source" to "hot_start")
            FirebaseAnalytics.getInstance(ScannerApplication.getInstance())
                .logEvent("home_expose", bundle)
        }
    }

    override fun onStop() {
        super.onStop()
        // If isAppInForeground() still reports true at this point, the flag stays raised and the
        // next onResume logs nothing.
        if (!app.log.AppContextHolder.isAppInForeground()) {
            isInForeground = false
        }
    }
}
