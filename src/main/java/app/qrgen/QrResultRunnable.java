package app.qrgen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.tiny.rock.scanner.R;

import app.collections.Intrinsics;
import app.collections.ObjectRef;
import app.db.HistoryRepository;
import app.model.ScanResult;
import app.result.MarkHelper;
import app.result.ResultHandler;
import decoder.core.BarcodeFormat;
import decoder.core.QrRecord;

/**
 * Handles decoded text. Null shows a toast; otherwise it builds a record, saves it to history and
 * loads the image at path.
 */
public final class QrResultRunnable implements Runnable {
    public final CameraFragment activity;
    public final ObjectRef path;
    public final String text;

    public QrResultRunnable(String str, CameraFragment cameraFragment, ObjectRef objectRef) {
        this.text = str;
        this.activity = cameraFragment;
        this.path = objectRef;
    }

    @Override
    public final void run() {
        String str = this.text;
        CameraFragment cameraFragment = this.activity;
        ObjectRef objectRef = this.path;
        CameraFragment cameraFragment2 = CameraFragment.instance;
        Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
        Intrinsics.checkNotNullParameter(objectRef, "$path");
        // Null text means nothing was detected, and nothing is saved.
        if (str == null) {
            Toast.makeText(cameraFragment.q0(), R.string.no_qr_code_detect, 0).show();
            return;
        }
        Log.d(CameraFragment.TAG, Intrinsics.stringPlus("resultInfo", str));
        // The record is always tagged QR_CODE with the current time and carries no raw bytes or
        // points.
        QrRecord qrRecord = new QrRecord(str, null, null, BarcodeFormat.QR_CODE, System.currentTimeMillis());
        ResultHandler resultHandler = MarkHelper.createHandler(cameraFragment, qrRecord);
        ScanResult scanResult = new ScanResult();
        scanResult.setResultInfo(cameraFragment.buildResultInfo(resultHandler));
        scanResult.setTypeTag(cameraFragment.buildTypeTag(resultHandler));
        scanResult.resultHandler = resultHandler;
        HistoryRepository historyRepository = cameraFragment.historyRepository;
        // Without a repository, history saving is skipped and historyId keeps its default.
        Long valueOf = historyRepository == null ? null : historyRepository.saveRecord(qrRecord, resultHandler, scanResult.typeTag);
        if (valueOf != null) {
            scanResult.historyId = valueOf.longValue();
        }
        Context context = cameraFragment.q0();
        // path holds a StringBuffer; its content is the image source handed to Glide.
        String stringBuffer = ((StringBuffer) objectRef.element).toString();
        ImageResultTarget imageResultTarget = new ImageResultTarget(scanResult, cameraFragment, str);
        RequestManager requestManager = Glide.with(context);
        // ImageResultTarget receives the loaded bitmap together with the result and the text.
        new RequestBuilder<>(requestManager.glide, requestManager, Bitmap.class, requestManager.context)
                .apply(RequestManager.DECODE_TYPE_BITMAP).load(stringBuffer).into(imageResultTarget);
    }
}
