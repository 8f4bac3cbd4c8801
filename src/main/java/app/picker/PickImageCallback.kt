/*
 * Passes the uri the image picker returns on to CameraFragment.parsePhoto, so decoding the picture
 * and handling its errors are left to parsePhoto.
 */
package app.picker

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.qrgen.CameraFragment

/**
 * Hands the picture chosen on the camera tab to the fragment; a null uri (the pick was cancelled)
 * does nothing.
 */
class PickImageCallback(val cameraFragment: CameraFragment) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(uri: Uri?) {
        if (uri != null) {
            cameraFragment.parsePhoto(uri)
        }
    }
}
