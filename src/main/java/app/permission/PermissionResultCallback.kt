/*
 * Receives the single-permission result and saves the pending bitmap through ImageSaver only when
 * the permission is granted and the fragment still holds a bitmap; a denial or a null bitmap does
 * nothing.
 */
package app.permission

import androidx.activity.result.ActivityResultCallback
import app.base.BaseFragment
import app.log.ImageSaver

/**
 * Answer to the WRITE_EXTERNAL_STORAGE request: once granted, the bitmap the fragment held back
 * is saved to the gallery.
 */
class PermissionResultCallback(val fragment: BaseFragment) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        val bitmap = fragment.pendingBitmap
        if (granted && bitmap != null) {
            ImageSaver.saveBitmapToGallery(fragment.requireContext(), bitmap)
        }
    }
}
