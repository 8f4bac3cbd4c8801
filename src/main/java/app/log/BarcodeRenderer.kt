/*
 * Turns text into a Bitmap: it asks zxing for a bit matrix, then paints each set cell black and
 * every other cell white, one pixel per cell. Null or empty content is refused before zxing is
 * asked.
 */
package app.log

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

/**
 * Draws a code with zxing's writers. Every call gives null when the writer refuses the content.
 */
object BarcodeRenderer {

    /** A square QR code of [size] pixels. */
    @JvmStatic
    fun encodeQrCode(content: String?, size: Int): Bitmap? = encode(content, BarcodeFormat.QR_CODE, size, size)

    @JvmStatic
    fun createQrBitmap(content: String?, size: Int): Bitmap? = encodeQrCode(content, size)

    @JvmStatic
    fun encode(content: String?, format: BarcodeFormat, width: Int, height: Int): Bitmap? {
        if (content.isNullOrEmpty()) return null
        // QR text may hold any character, so it is written as UTF-8.
        val hints = if (format == BarcodeFormat.QR_CODE) mapOf(EncodeHintType.CHARACTER_SET to "UTF-8") else null
        val matrix = try {
            MultiFormatWriter().encode(content, format, width, height, hints)
        } catch (e: WriterException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        // The bitmap takes the matrix's size, which can differ from the width and height asked
        // for.
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                // Row-major index: with w = 3, cell (2, 1) lands at index 5.
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A stride of w matches the row-major layout of pixels.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
