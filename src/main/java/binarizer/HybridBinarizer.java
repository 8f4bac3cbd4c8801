package binarizer;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Local thresholding binarizer. Images of at least 40x40 pixels are split into 8x8 pixel
 * blocks; each block gets a black point, and every pixel is compared against the average
 * black point of the surrounding 5x5 blocks. Smaller images use the global histogram approach.
 */
public final class HybridBinarizer extends GlobalHistogramBinarizer {

  /**
   * Cached result; null until getBlackMatrix first computes it.
   */
  public BitMatrix matrix;

  public HybridBinarizer(LuminanceSource source) {
    super(source);
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new HybridBinarizer(source);
  }

  /**
   * Calculates the BitMatrix on the first request and returns the cached one afterwards.
   */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (matrix != null) {
      return matrix;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    // Needs at least 5 blocks per side so the 5x5 window below always fits, since 40 = 5 x 8.
    if (width >= 40 && height >= 40) {
      byte[] luminances = source.getMatrix();
      // Number of 8x8 blocks, a partial block at the edge counts as a whole one
      int subWidth = width >> 3;
      // A partial block counts as one, e.g. width 45 gives 5 + 1 = 6 blocks.
      if ((width & 7) != 0) {
        subWidth++;
      }
      int subHeight = height >> 3;
      if ((height & 7) != 0) {
        subHeight++;
      }
      // Edge blocks are moved inwards so that they stay inside the image
      int maxYOffset = height - 8;
      // With width 45, the last block starts at 37 instead of 40, overlapping its neighbour.
      int maxXOffset = width - 8;

      // Black point of every block
      int[][] blackPoints = new int[subHeight][subWidth];
      for (int y = 0; y < subHeight; y++) {
        int yoffset = y << 3;
        if (yoffset > maxYOffset) {
          yoffset = maxYOffset;
        }
        for (int x = 0; x < subWidth; x++) {
          int xoffset = x << 3;
          if (xoffset > maxXOffset) {
            xoffset = maxXOffset;
          }
          int offset = yoffset * width + xoffset;
          int sum = 0;
          int max = 0;
          int min = 255;
          for (int yy = 0; yy < 8; yy++, offset += width) {
            for (int xx = 0; xx < 8; xx++) {
              int pixel = luminances[offset + xx] & 0xff;
              sum += pixel;
              if (pixel < min) {
                min = pixel;
              }
              if (pixel > max) {
                max = pixel;
              }
            }
            // Enough contrast already: the remaining rows only add to the sum
            if (max - min > 24) {
              // Skipping ahead leaves min and max as they are, but the sum still covers all 64
              // pixels.
              for (yy++, offset += width; yy < 8; yy++, offset += width) {
                for (int xx = 0; xx < 8; xx++) {
                  sum += luminances[offset + xx] & 0xff;
                }
              }
            }
          }
          // Divide by 64, the pixel count of a block.
          int average = sum >> 6;
          if (max - min <= 24) {
            // Low contrast block: half of the minimum, or the neighbours' black point if that is higher than the minimum
            average = min / 2;
            // Row-major order means the left, upper and upper-left black points are already set;
            // the left one counts twice.
            if (y > 0 && x > 0) {
              int averageNeighborBlackPoint =
                  (blackPoints[y][x - 1] * 2 + blackPoints[y - 1][x] + blackPoints[y - 1][x - 1]) / 4;
              if (min < averageNeighborBlackPoint) {
                average = averageNeighborBlackPoint;
              }
            }
          }
          blackPoints[y][x] = average;
        }
      }

      BitMatrix newMatrix = new BitMatrix(width, height);
      for (int y = 0; y < subHeight; y++) {
        int yoffset = y << 3;
        if (yoffset > maxYOffset) {
          yoffset = maxYOffset;
        }
        // Clamped to [2, subHeight-3] so rows top-2 to top+2 exist; subHeight 6 puts y=5 at top 3.
        int top = y < 2 ? 2 : Math.min(y, subHeight - 3);
        for (int x = 0; x < subWidth; x++) {
          int xoffset = x << 3;
          if (xoffset > maxXOffset) {
            xoffset = maxXOffset;
          }
          int left;
          if (x < 2) {
            left = 2;
          } else {
            left = Math.min(x, subWidth - 3);
          }
          // Average of the 5x5 black points around the block
          int sum = 0;
          for (int z = -2; z <= 2; z++) {
            int[] blackRow = blackPoints[top + z];
            sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum;
          }
          int threshold = sum / 25;
          int offset = yoffset * width + xoffset;
          for (int yy = 0; yy < 8; yy++, offset += width) {
            for (int xx = 0; xx < 8; xx++) {
              // Pixels at or below the threshold become black.
              if ((luminances[offset + xx] & 0xff) <= threshold) {
                newMatrix.set(xoffset + xx, yoffset + yy);
              }
            }
          }
        }
      }
      matrix = newMatrix;
    } else {
      matrix = super.getBlackMatrix();
    }
    return matrix;
  }
}
