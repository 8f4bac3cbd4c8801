/*
 * Handles a decoded QR text on the camera fragment. A null text only shows a "no QR code" toast.
 * Otherwise the text is wrapped in a ZXing Result, a result handler is derived from it, and a
 * ScanResult is filled and added to history when a repository exists. Finally, the image at the
 * shared path is loaded as a bitmap into an ImageResultTarget that carries the scan result and the
 * text.
 */
package app.qrgen;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tiny.rock.scanner.R;

import kotlin.jvm.internal.Intrinsics;
import app.db.HistoryRepository;
import app.model.ScanResult;
import app.result.ResultHandlerFactory;
import app.result.ResultHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import kotlin.jvm.internal.Ref;

public final class QrResultRunnable implements Runnable {
    public final CameraFragment fragment;
    /**
     * The element is cast to StringBuffer and read only when run executes, so it takes whatever
     * path the buffer holds at that time.
     */
    public final Ref.ObjectRef path;
    public final String text;

    public QrResultRunnable(String text, CameraFragment cameraFragment, Ref.ObjectRef pathRef) {
        this.text = text;
        this.fragment = cameraFragment;
        this.path = pathRef;
    }

    @Override
    public final void run() {
        String str = this.text;
        CameraFragment cameraFragment = this.fragment;
        Ref.ObjectRef objectRef = this.path;
        Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
        Intrinsics.checkNotNullParameter(objectRef, "$path");
        if (str == null) {
            Toast.makeText(cameraFragment.requireContext(), R.string.no_qr_code_detect, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(CameraFragment.class.getSimpleName(), Intrinsics.stringPlus("resultInfo", str));
        // Raw bytes and result points are null, the format is fixed as QR_CODE, and the timestamp
        // is the time of this call.
        Result qrRecord = new Result(str, null, null, BarcodeFormat.QR_CODE, System.currentTimeMillis());
        ResultHandler resultHandler = ResultHandlerFactory.createResultHandler(cameraFragment, qrRecord);
        ScanResult scanResult = new ScanResult();
        scanResult.setResultInfo(cameraFragment.getResultText(resultHandler));
        scanResult.setTypeTag(cameraFragment.getResultTypeName(resultHandler));
        scanResult.resultHandler = resultHandler;
        HistoryRepository historyRepository = cameraFragment.getHistoryRepository();
        // With no repository, or a null id from addHistory, scanResult.historyId keeps its
        // default.
        Long historyId = historyRepository == null ? null : historyRepository.addHistory(qrRecord, resultHandler, scanResult.typeTag);
        if (historyId != null) {
            scanResult.historyId = historyId.longValue();
        }
        Context context = cameraFragment.requireContext();
        // A non-StringBuffer element fails here with a ClassCastException.
        String imagePath = ((StringBuffer) objectRef.element).toString();
        ImageResultTarget imageResultTarget = new ImageResultTarget(scanResult, cameraFragment, str);
        // Glide loads asynchronously, so the bitmap reaches imageResultTarget after run returns.
        Glide.with(context).asBitmap().load(imagePath).into(imageResultTarget);
    }
}
