package app.qrgen

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.MainActivity2
import app.log.AppCache
import app.model.ScanResult
import androidx.core.os.bundleOf

/**
 * Once the image has loaded, onResourceReady caches the scan result, switches tab and logs the analytics
 * events.
 */
class ImageResultTarget(val qrResult: ScanResult, val fragment: CameraFragment, val str: String) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // RGB_565 uses 2 bytes per pixel and drops alpha. A 1000×1000 image takes about 2 MB
        // instead of 4 MB at ARGB_8888.
        qrResult.bitmap = resource.copy(Bitmap.Config.RGB_565, true)
        AppCache.getInstance().remove("ScanResult")
        AppCache.getInstance().put("ScanResult", qrResult, 2)
        val host = fragment.activity
        if (host is MainActivity2) host.showAdAndSelectTab() else (host as MainActivity).showScanResult()

        var param = Bundle();
        param.putString("content", str)
        FirebaseAnalytics.getInstance(ScannerApplication.getAppContext()).logEvent("select_image", param)

        val exposeBundle = bundleOf("source" to "image")
        FirebaseAnalytics.getInstance(ScannerApplication.getAppContext()).logEvent("result_expose", exposeBundle)

        // Report the first scan after install only once
        if(fragment.isFirstScan) {
            fragment.isFirstScan = false
            val openBundle = Bundle()
            FirebaseAnalytics.getInstance(ScannerApplication.getAppContext()).logEvent("first_open_and_scanned", openBundle)
        }
    }

    // Nothing keeps the bitmap given to onResourceReady (a copy is cached), so there is nothing to
    // clear.
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
