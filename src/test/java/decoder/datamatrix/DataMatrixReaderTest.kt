/*
 * Builds test images from codes drawn by zxing's writer. bitmapOf paints dark modules at grey 40
 * on a background that brightens from left to right, then wraps the pixels in the project's
 * binarizer.HybridBinarizer rather than zxing's. The project's DataMatrixReader decodes these
 * images through its detector and through the PURE_BARCODE path. The binarizer's output is also
 * fed to zxing's QRCodeReader.
 */
package decoder.datamatrix

import binarizer.HybridBinarizer
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The project's own Data Matrix reader and local binarizer on codes drawn by zxing's writer. */
@RunWith(RobolectricTestRunner::class)
class DataMatrixReaderTest {
    /** The code drawn as grey pixels with a lighter, uneven background. */
    private fun bitmapOf(code: BitMatrix): BinaryBitmap {
        val pixels = IntArray(code.width * code.height) { i ->
            val x = i % code.width
            val y = i / code.width
            // Pixels are laid out row-major from i. With width 200, light pixels run from 170 at
            // x=0 to 170 + 199*60/200 = 229 at the right edge.
            val grey = if (code.get(x, y)) 40 else 170 + x * 60 / code.width
            // The pixel is opaque ARGB with equal red, green and blue.
            0xFF000000.toInt() or (grey shl 16) or (grey shl 8) or grey
        }
        return BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))
    }

    @Test
    fun decodesThroughTheDetector() {
        val image = bitmapOf(MultiFormatWriter().encode("Data Matrix 42", BarcodeFormat.DATA_MATRIX, 200, 200))
        val result = DataMatrixReader().decode(image)
        assertEquals("Data Matrix 42", result.text)
        assertEquals(BarcodeFormat.DATA_MATRIX, result.barcodeFormat)
        // The detector path reports four corner points, while the pure path below reports none.
        assertEquals(4, result.resultPoints.size)
        assertEquals("]d1", result.resultMetadata[ResultMetadataType.SYMBOLOGY_IDENTIFIER])
    }

    @Test
    fun decodesPureBarcodeWithoutPoints() {
        val image = bitmapOf(MultiFormatWriter().encode("pure path", BarcodeFormat.DATA_MATRIX, 120, 120))
        val result = DataMatrixReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true))
        assertEquals("pure path", result.text)
        assertEquals(0, result.resultPoints.size)
    }

    @Test(expected = NotFoundException::class)
    fun blankImageIsNotFound() {
        // An all-white matrix leaves only the light gradient, so nothing is found and
        // NotFoundException is thrown.
        DataMatrixReader().decode(bitmapOf(BitMatrix(100, 100)), mapOf(DecodeHintType.PURE_BARCODE to true))
    }

    @Test
    fun hybridBinarizerFeedsZxing() {
        val code = MultiFormatWriter().encode("binarized", BarcodeFormat.QR_CODE, 150, 150)
        val image = bitmapOf(code)
        val black = image.blackMatrix
        // Every module keeps its colour although the background brightens from left to right.
        for (y in 0 until code.height step 3) for (x in 0 until code.width step 3) {
            assertEquals(code.get(x, y), black.get(x, y))
        }
        assertEquals("binarized", QRCodeReader().decode(image).text)
    }
}
