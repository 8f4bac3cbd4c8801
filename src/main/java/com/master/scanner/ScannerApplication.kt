/*
 * Sets up the application process and keeps the application instance and the screen size in
 * companion fields for global access. onCreate stores the instance first, then starts a background
 * thread. That thread configures file logging, runs the app initializer, writes missing preference
 * defaults, clears two cache entries, fires the launch events and requests a Firebase messaging
 * token. The main thread meanwhile reads the window size and package version. Code running just
 * after start-up may therefore see the screen size set while the background work is still in
 * progress.
 */
package com.master.scanner

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Process
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import app.base.BaseApplication
import app.base.BaseContextInstaller

import app.startup.AppInitializer

import app.task.TaskResult

import app.launch.LaunchEvents

import app.qrgen.SettingsFragment

import app.log.AppCache
import app.log.AppContextHolder
import app.log.AppLog
import app.log.PreferenceHelper

class ScannerApplication : BaseApplication() {
    var scanCount: Int = 0
    var isInitialized: Boolean = false
    
    override fun onCreate() {
        super.onCreate()
        
        // 设置单例实例
        instance = this
        
        // 异步初始化后台任务
        Thread {
            // onCreate does not wait for this thread, so preference defaults and launch events may
            // not have run yet when the first screen opens.
            initializeInBackground(this)
        }.start()
        
        // 设置屏幕参数
        obtainWindowSize()
        
        // 获取应用版本信息
        obtainAppVersion()
    }
    
    private fun initializeInBackground(context: Context) {
        // This lowers only the priority of the new thread, since the method runs on it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

        val logConfig = AppLog.getConfig()
        logConfig.setLogEnabled(true)
        logConfig.setConsoleEnabled(true)
        logConfig.setFilePrefix("log")
        // The result is the external cache directory followed by "/log/". If externalCacheDir is
        // null, string concatenation yields "null/log/".
        logConfig.setDirectory("" + AppContextHolder.getContext().externalCacheDir + System.getProperty("file.separator") + "log" + System.getProperty("file.separator"))
        logConfig.setRetentionDays(15)
        AppInitializer.initialize(instance)
        
        // preferences
        setDefaultPreference(SettingsFragment.getAutoFocusKey(), true)
        // Together with auto-focus above, which defaults to true, the copy, beep and vibrate
        // options default to false. Values already stored are left alone.
        setDefaultPreference(SettingsFragment.getCopyToClipboardKey(), false)
        setDefaultPreference(SettingsFragment.getPlayBeepKey(), false)
        setDefaultPreference(SettingsFragment.getVibrateKey(), false)
        
        // 缓存初始化
        AppCache.getInstance().put("generate_qr_code_info_object", null)
        // Both generated-code cache entries are put as null on every start, before the launch
        // events run.
        AppCache.getInstance().put("generate_qr_code_type", null)
        
        val launchEvents = LaunchEvents
        // onLaunch fires on every start. Then exactly one of the first-launch or repeat-launch
        // events fires, chosen by isFirstOpen.
        launchEvents.onLaunch()
        
        if (PreferenceHelper.isFirstOpen()) {
            launchEvents.onFirstLaunch()
        } else {
            launchEvents.onRepeatLaunch()
        }
        
        // Firebase
        FirebaseApp.initializeApp(context)
        // FirebaseMessaging requires the default FirebaseApp, so initializeApp has to run first.
        val firebaseMessaging = FirebaseMessaging.getInstance()
        val task = firebaseMessaging.getToken()
        // When the token request completes, the callback hands the finished task to logFcmToken.
        task.addCompleteListener { result ->
            logFcmToken(result)
        }
    }

    /**
     * Writes only when the key is absent, so a choice the user already saved survives later
     * launches.
     */
    fun setDefaultPreference(key: String, defaultValue: Boolean) {
        if (!PreferenceHelper.getDefaultInstance().contains(key)) {
            PreferenceHelper.getDefaultInstance().putBoolean(key, defaultValue)
        }
    }

    companion object {
        /**
         * Reading this before onCreate throws UninitializedPropertyAccessException. The getter is
         * renamed on the JVM so it does not clash with the explicit getInstance() below.
         */
        lateinit var instance: ScannerApplication
            @JvmName("instanceField") get
        /**
         * Width and height are in pixels. They stay 0 until obtainWindowSize succeeds.
         */
        var screenWidth: Int = 0
        var screenHeight: Int = 0

        @JvmStatic
        fun getInstance(): ScannerApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        /**
         * This is another name for getAppContext, with the same result.
         */
        fun appContext(): Context = getAppContext()

        /** Reads the window size again, for callers that need it fresh. */
        fun updateScreenSize() = instance.obtainWindowSize()

        private fun logFcmToken(task: TaskResult<String>) {
            // A failed token fetch is logged with its exception appended to the message.
            if (!task.isSuccessful()) {
                AppLog.log("Fetching FCM registration token failed" + task.getException())
            } else {
                val token = task.getResult()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // The superclass call comes first so the base context exists before the installer works on
        // this application.
        BaseContextInstaller.install(this)
    }

    private fun obtainAppVersion() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            // longVersionCode exists only from API 28 onward, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val longVersionCode = packageInfo.longVersionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logError("ScannerApplication", "obtainAppVersion, Exception = ${e.message}")
        }
    }

    private fun obtainWindowSize() {
        try {
            val windowService = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getSize reports the application's display area, which can be smaller than the
            // physical screen.
            val display: Display = windowService.defaultDisplay
            
            val size = Point()
            display.getSize(size)
            ScannerApplication.screenWidth = size.x
            ScannerApplication.screenHeight = size.y

            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
        } catch (e: Exception) {
            // Any failure is only logged, and the screen fields keep their earlier values, which
            // is 0 on first start.
            AppLog.logError("ScannerApplication", "obtainWindowSize, Exception = ${e.message}")
        }
    }
}
