/*
 * Builds the decode hints from the caller's arguments and runs the looper that DecodeHandler lives
 * on. Formats fall back to ALL_FORMATS when null or empty. The character set is added only when
 * given, and the point callback is always put in. run() creates the handler on this thread before
 * releasing the latch, so getHandler() waits until the thread has started and reached that point.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.qrgen.CameraFragment;

/**
 * The thread that decodes preview frames, so the UI thread never waits for zxing. Its handler
 * exists once the thread's looper runs; getHandler() waits for that.
 */
public final class DecodeThread extends Thread {
    /** Every format the scanner reads when the caller asks for none. */
    public static final Collection<BarcodeFormat> ALL_FORMATS = EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private final CameraFragment activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CameraFragment activity, Collection<BarcodeFormat> decodeFormats,
                        Map<DecodeHintType, ?> baseHints, String characterSet,
                        ResultPointCallback resultPointCallback) {
        this.activity = activity;
        // Base hints go in first, so the formats, character set and point callback set below
        // replace any the caller gave.
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = ALL_FORMATS;
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            // An interrupt ends the wait early, and the handler returned can then still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so the handler belongs to this thread's looper and its
        // messages are handled here.
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Blocks until DecodeHandler quits the looper on R.id.quit.
        Looper.loop();
    }
}
