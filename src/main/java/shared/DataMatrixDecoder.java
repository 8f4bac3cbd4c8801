package shared;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.datamatrix.decoder.Decoder;

/**
 * Decodes the sampled module grid of a Data Matrix symbol (error correction and data modes) with
 * zxing's Data Matrix decoder.
 */
public final class DataMatrixDecoder {
    private final Decoder decoder = new Decoder();

    // DataMatrixReader passes 24; zxing's decoder needs no setting, so the value is not used.
    public DataMatrixDecoder(int kind) {
    }

    public DecoderResult decode(BitMatrix bits) throws FormatException, ChecksumException {
        return decoder.decode(bits);
    }
}
