/*
 * Decodes frames sent by the camera's preview path and replies to the fragment's capture handler.
 * The wanted formats are split once at construction: DataMatrixReader reads Data Matrix, and
 * MultiFormatReader reads the rest with hints that leave it out. For each frame the multi-format
 * reader goes first, and Data Matrix is tried only when it finds nothing. After quit, running is
 * false and later messages are ignored, so frames still queued are not decoded.
 */
package app.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.tiny.rock.scanner.R;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.camera.CameraManager;
import app.qrgen.CameraFragment;
import binarizer.HybridBinarizer;
import decoder.datamatrix.DataMatrixReader;

/**
 * Runs on the DecodeThread. R.id.decode decodes one preview frame (obj: bytes, arg1 / arg2: width
 * and height) and answers the CaptureHandler with R.id.decode_succeeded (the Result, and a bundle
 * with the thumbnail) or R.id.decode_failed. R.id.quit ends the thread's looper.
 */
final class DecodeHandler extends Handler {
    private final CameraFragment activity;
    private final Map<DecodeHintType, Object> hints;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final DataMatrixReader dataMatrixReader = new DataMatrixReader();
    private final boolean readDataMatrix;
    private final boolean readOthers;
    private boolean running = true;

    @SuppressWarnings("unchecked")
    DecodeHandler(CameraFragment activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        this.hints = hints;
        // Data Matrix goes through the project's own reader; zxing's reads the other formats.
        Collection<BarcodeFormat> formats = (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        EnumSet<BarcodeFormat> others = EnumSet.noneOf(BarcodeFormat.class);
        // Copied into a fresh set, so removing Data Matrix leaves the caller's collection
        // unchanged.
        others.addAll(formats);
        // remove reports whether Data Matrix was asked for: {QR_CODE, DATA_MATRIX} gives
        // readDataMatrix true and leaves others as {QR_CODE}.
        readDataMatrix = others.remove(BarcodeFormat.DATA_MATRIX);
        // When Data Matrix is the only format, readOthers is false and the multi-format reader is
        // never called.
        readOthers = !others.isEmpty();
        // A copy, so the Data Matrix reader still receives the full hints with Data Matrix in
        // them.
        Map<DecodeHintType, Object> otherHints = new EnumMap<>(hints);
        otherHints.put(DecodeHintType.POSSIBLE_FORMATS, others);
        multiFormatReader.setHints(otherHints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        CameraManager cameraManager = activity.cameraManager;
        // With no camera manager or no framing rectangle there is no source, and the frame is
        // answered as a failure.
        PlanarYUVLuminanceSource source = cameraManager == null ? null
                : cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            if (readOthers) {
                try {
                    // decodeWithState keeps the hints set in the constructor. reset in finally
                    // clears per-decode state whether or not a code was found.
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // not found, try the next reader
                } finally {
                    multiFormatReader.reset();
                }
            }
            if (rawResult == null && readDataMatrix) {
                try {
                    rawResult = dataMatrixReader.decode(bitmap, hints);
                } catch (ReaderException re) {
                    // not found
                }
            }
        }

        // Read after decoding. If the capture handler is already gone, the result is dropped and
        // no reply is sent.
        Handler handler = activity.captureHandler;
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // source is not null here, because a result exists only when a source was built.
            bundleThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // Every frame decoded while the capture handler exists gets a reply, success or
            // failure.
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }

    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the bundled thumbnail small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        // Ratio of thumbnail width to source width; a thumbnail half as wide as the source gives
        // 0.5.
        bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
    }
}
