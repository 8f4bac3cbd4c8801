/*
 * Reads a code from a photo file off the main thread and hands the outcome back to the UI. run
 * decodes the file, then posts a QrResultRunnable carrying the text, the CameraFragment and the
 * same path reference to the main looper, so all UI work happens there.
 */
package app.tasks

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import app.qrgen.CameraFragment
import app.qrgen.QrResultRunnable
import binarizer.HybridBinarizer
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Runs on its own thread: decodes the picture at the path held by [pathRef], reads a code from it
 * and posts the text (null when none was found) to the main thread.
 */
class PhotoParseTask(
    val pathRef: Ref.ObjectRef<StringBuffer>,
    val cameraFragment: CameraFragment,
) : Runnable {
    override fun run() {
        val text = decode(pathRef.element.toString())
        Handler(Looper.getMainLooper()).post(QrResultRunnable(text, cameraFragment, pathRef))
    }

    private fun decode(path: String): String? {
        // A missing file, or one that is not a picture, decodes to null and counts as no code.
        val file = File(path)
        val bitmap = (if (file.isFile) file.inputStream().use { BitmapFactory.decodeStream(it) } else null)
            ?: return null
        // One int per pixel: a 4000 × 3000 photo needs 12,000,000 ints, about 48 MB, on top of the
        // bitmap itself.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The luminance source has already been built from the copied pixel array, so the bitmap
        // can be recycled before decoding.
        bitmap.recycle()
        // TRY_HARDER trades speed for accuracy, which suits a single still image.
        val hints = mapOf(DecodeHintType.TRY_HARDER to true)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: ReaderException) {
            null
        }
    }
}
