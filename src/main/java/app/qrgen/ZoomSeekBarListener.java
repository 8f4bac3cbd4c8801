/*
 * Turns seek bar progress straight into a camera zoom index. On each change, it locks the
 * CameraManager and, if a camera is open and supports zoom, sets the zoom to the progress value.
 * Touch start and stop are ignored, and fromUser is not checked, so changes made in code also
 * zoom.
 */
package app.qrgen;

import android.hardware.Camera;
import android.util.Log;
import android.widget.SeekBar;

import app.camera.CameraManager;
import shared.OpenCamera;

public final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CameraFragment activity;

    public ZoomSeekBarListener(CameraFragment cameraFragment) {
        this.activity = cameraFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no camera manager yet, the change is dropped.
        CameraManager cameraManager = this.activity.cameraManager;
        if (cameraManager != null) {
            // Holds the manager's monitor while reading openCamera and changing parameters; this
            // only excludes other code that locks the same object.
            synchronized (cameraManager) {
                OpenCamera openCamera = cameraManager.openCamera;
                if (openCamera != null) {
                    Camera camera = openCamera.camera;
                    // getParameters returns a snapshot, so the zoom takes effect only through the
                    // setParameters call below.
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.isZoomSupported()) {
                        int maxZoom = parameters.getMaxZoom();
                        // Values from 0 to max zoom are applied; anything outside is only logged.
                        if (progress < 0 || progress > maxZoom) {
                            Log.i("c", "value invalid");
                        } else {
                            // Progress is the zoom index itself: progress 10 with maxZoom 30 sets
                            // index 10, and 0 means no zoom.
                            parameters.setZoom(progress);
                            camera.setParameters(parameters);
                        }
                    } else {
                        Log.i("c", "zoom not supported");
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
