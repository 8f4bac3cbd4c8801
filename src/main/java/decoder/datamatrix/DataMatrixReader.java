/*
 * Decodes Data Matrix symbols from a binarized image through ZXing's Reader interface. With the
 * PURE_BARCODE hint, it treats the image as the symbol alone, unrotated, and samples module
 * centres directly. Otherwise an ImageDetector finds the corners, the module counts are taken from
 * edge transitions, and the grid is sampled through a perspective transform. Both paths feed
 * ZXing's Decoder, and the result carries text, raw bytes, points, format and metadata. Any
 * throwable is rethrown unchanged.
 */
package decoder.datamatrix;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.Reader;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.BarcodeFormat;

import com.google.zxing.common.PerspectiveTransform;

import imaging.ImageDetector;

import java.util.List;
import java.util.Map;

import com.google.zxing.datamatrix.decoder.Decoder;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.DecoderResult;

public final class DataMatrixReader implements Reader {
    /**
     * Shared empty array returned by the pure path, which reports no symbol locations.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    public final Decoder decoder = new Decoder();

    /**
     * Nothing to clear: the reader keeps no per-image fields.
     */
    @Override
    public void reset() {
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException {
        // Null hints always take the detector path.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> map) throws NotFoundException {
        try {
            DecoderResult decoded;
            ResultPoint[] resultPointArr;
            // Only the key's presence matters; the hint's value is ignored.
            if (map != null && map.containsKey(DecodeHintType.PURE_BARCODE)) {
                BitMatrix matrix = image.getBlackMatrix();
                int[] topLeft = matrix.getTopLeftOnBit();
                int[] bottomRight = matrix.getBottomRightOnBit();
                if (topLeft == null || bottomRight == null) {
                    throw NotFoundException.getNotFoundInstance();
                }
                int width = matrix.getWidth();
                int x = topLeft[0];
                int y = topLeft[1];
                // Walks right along the top row while modules are black, to measure one module.
                // For example, top-left at x=10 with black through x=13 stops at 14, giving
                // moduleSize 4.
                while (x < width && matrix.get(x, y)) {
                    x++;
                }
                // A black run reaching the image edge means no module boundary was found.
                if (x == width) {
                    throw NotFoundException.getNotFoundInstance();
                }
                int moduleSize = x - topLeft[0];
                if (moduleSize == 0) {
                    throw NotFoundException.getNotFoundInstance();
                }
                int top = topLeft[1];
                int bottom = bottomRight[1];
                int left = topLeft[0];
                // Integer division drops partial modules. For example, left 10 and right 89 with
                // moduleSize 4 give 80/4 = 20 columns.
                int columns = ((bottomRight[0] - left) + 1) / moduleSize;
                int rows = ((bottom - top) + 1) / moduleSize;
                if (columns <= 0 || rows <= 0) {
                    throw NotFoundException.getNotFoundInstance();
                }
                // Sampling starts half a module in, so it hits module centres: with moduleSize 4,
                // x takes 12, 16, 20 and so on.
                int nudge = moduleSize / 2;
                int startY = top + nudge;
                int startX = left + nudge;
                BitMatrix bits = new BitMatrix(columns, rows);
                for (int row = 0; row < rows; row++) {
                    int sampleY = (row * moduleSize) + startY;
                    for (int column = 0; column < columns; column++) {
                        if (matrix.get((column * moduleSize) + startX, sampleY)) {
                            bits.set(column, row);
                        }
                    }
                }
                // The decoder's checked format and checksum exceptions are caught below and
                // rethrown as they are.
                decoded = this.decoder.decode(bits);
                resultPointArr = NO_POINTS;
            } else {
                ImageDetector cornerDetector = new ImageDetector(image.getBlackMatrix());
                ResultPoint[] corners = cornerDetector.detectCorners(cornerDetector.rectangleDetector.detect());
                cornerDetector.refineCorners(corners);
                // The fourth corner is worked out from the other three; null means no symbol was
                // found.
                corners[3] = cornerDetector.findFourthCorner(corners);
                if (corners[3] == null) {
                    throw NotFoundException.getNotFoundInstance();
                }
                ResultPoint[] shifted = cornerDetector.shiftToModuleCenter(corners);
                ResultPoint pointA = shifted[0];
                ResultPoint pointB = shifted[1];
                ResultPoint pointC = shifted[2];
                ResultPoint pointD = shifted[3];
                // The module count along a side is transitions plus one, so 17 transitions give
                // 18. Odd counts are raised to even, since every Data Matrix dimension is even.
                int dimensionTop = cornerDetector.countTransitions(pointA, pointD) + 1;
                int dimensionRight = cornerDetector.countTransitions(pointC, pointD) + 1;
                if ((dimensionTop & 1) == 1) {
                    dimensionTop++;
                }
                if ((dimensionRight & 1) == 1) {
                    dimensionRight++;
                }
                // Nearly square symbols are sampled as squares
                if (dimensionTop * 4 < dimensionRight * 6 && dimensionRight * 4 < dimensionTop * 6) {
                    dimensionTop = Math.max(dimensionTop, dimensionRight);
                    dimensionRight = dimensionTop;
                }
                BitMatrix bitMatrix = cornerDetector.image;
                GridSampler gridSampler = GridSampler.getInstance();
                // Module centres run from 0.5 to dimension-0.5. The transform maps them onto A, D,
                // C, B in turn, so the A–D side sets the column count and C–D the row count.
                float right = ((float) dimensionTop) - 0.5f;
                float lower = ((float) dimensionRight) - 0.5f;
                BitMatrix sampled = gridSampler.sampleGrid(bitMatrix, dimensionTop, dimensionRight,
                        PerspectiveTransform.quadrilateralToQuadrilateral(0.5f, 0.5f, right, 0.5f, right, lower, 0.5f, lower,
                                pointA.getX(), pointA.getY(), pointD.getX(), pointD.getY(), pointC.getX(), pointC.getY(), pointB.getX(), pointB.getY()));
                resultPointArr = new ResultPoint[]{pointA, pointB, pointC, pointD};
                decoded = this.decoder.decode(sampled);
            }
            Result result = new Result(decoded.getText(), decoded.getRawBytes(), resultPointArr, BarcodeFormat.DATA_MATRIX);
            // Byte segments and the error-correction level are attached only when the decoder
            // gives them.
            List list = decoded.getByteSegments();
            if (list != null) {
                result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, list);
            }
            String ecLevel = decoded.getECLevel();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            // The identifier is "]d" plus the modifier digit, so modifier 1 gives "]d1".
            StringBuilder symbology = new StringBuilder("]d");
            symbology.append(decoded.getSymbologyModifier());
            result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, symbology.toString());
            return result;
        } catch (Throwable thrown) {
            // Every throwable, NotFoundException included, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves as it is. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) so the compiler sees the branch
        // end.
        throw (T) thrown;
    }
}
