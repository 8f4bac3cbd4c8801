/*
 * Carries frames from the camera to the decoder, one per request from
 * CameraManager.requestPreviewFrame. The size sent comes from the manager's recorded preview size,
 * not from the bytes.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame to the handler that asked for it, as message previewMessage with the
 * frame's width and height in arg1 / arg2 and its bytes in obj, then forgets the handler.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final CameraManager cameraManager;
    public Handler previewHandler;
    public int previewMessage;

    public PreviewCallback(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        if (handler != null && data != null) {
            Message message = handler.obtainMessage(previewMessage, cameraManager.previewWidth,
                    cameraManager.previewHeight, data);
            message.sendToTarget();
            // Cleared after sending, so a frame arriving before the next request is dropped.
            previewHandler = null;
        }
    }
}
