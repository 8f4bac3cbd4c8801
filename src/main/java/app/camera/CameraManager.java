/*
 * Owns the single open camera and the geometry that ties the screen to its frames. openDriver
 * opens and configures the camera once and reuses it on later calls. configure records
 * previewWidth, previewHeight and rotation, which getFramingRectInPreview and buildLuminanceSource
 * then use. Both rectangles are computed on first use and cached, so they keep the sizes seen
 * then. Frames reach the decoder one per request through requestPreviewFrame and PreviewCallback,
 * only while the caller has set previewing.
 */
package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

import app.facing.CameraFacing;
import shared.OpenCamera;

/**
 * Opens the back camera (the legacy android.hardware.Camera API), configures its preview and
 * works out the framing rectangle: the square in the middle of the screen that is decoded.
 * Callers lock on the manager while they touch the camera.
 */
public final class CameraManager {
    /**
     * Bounds in pixels for the framing square's side, before it is cut to the screen.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 1200;

    public final Context context;
    /** Same field as getCamera()/setCamera(). */
    public OpenCamera openCamera;
    /**
     * Set by the caller; when present, setTorch stops it around a flash change.
     */
    public AutoFocusManager autoFocusManager;
    public Rect framingRect;
    public Rect framingRectInPreview;
    /**
     * Set outside this class; requestPreviewFrame asks for no frame while it is false.
     */
    public boolean previewing;
    public final PreviewCallback previewCallback = new PreviewCallback(this);
    /**
     * The preview size the camera holds after configure. It is 0 until then, which
     * getFramingRectInPreview treats as not ready.
     */
    public int previewWidth;
    public int previewHeight;
    /** Clockwise rotation from the camera's frames to the screen. */
    public int rotation;

    public CameraManager(Context context) {
        this.context = context;
    }

    public OpenCamera getCamera() {
        return openCamera;
    }

    public void setCamera(OpenCamera camera) {
        this.openCamera = camera;
    }

    /**
     * Opens the back camera (the first one when none faces back), sets the preview size and
     * orientation and shows the preview on the holder's surface.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        OpenCamera theCamera = openCamera;
        // An open camera is reused without being configured again, so later calls only change the
        // preview surface.
        if (theCamera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IOException("No camera");
            }
            // Stays 0 when no camera faces back, so a front-only device opens camera 0.
            int index = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    index = i;
                    break;
                }
            }
            // Read again because, when no camera faces back, the loop leaves info describing the
            // last camera checked rather than camera 0.
            Camera.getCameraInfo(index, info);
            Camera camera = Camera.open(index);
            if (camera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            CameraFacing facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraFacing.FRONT : CameraFacing.BACK;
            theCamera = new OpenCamera(index, camera, facing, info.orientation);
            openCamera = theCamera;
            configure(theCamera);
        }
        theCamera.camera.setPreviewDisplay(holder);
    }

    private void configure(OpenCamera theCamera) {
        int displayRotation = 0;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            switch (manager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: displayRotation = 90; break;
                case Surface.ROTATION_180: displayRotation = 180; break;
                case Surface.ROTATION_270: displayRotation = 270; break;
                default: break;
            }
        }
        if (theCamera.facing == CameraFacing.FRONT) {
            // Front cameras mirror, so the sum is turned back the other way: orientation 270 with
            // display 0 gives (360 - 270) % 360 = 90.
            rotation = (360 - (theCamera.orientation + displayRotation) % 360) % 360;
        } else {
            // Back camera: orientation 90 gives 90 with the screen at 0, and 0 with the screen at
            // 90.
            rotation = (theCamera.orientation - displayRotation + 360) % 360;
        }
        Camera camera = theCamera.camera;
        Camera.Parameters parameters = camera.getParameters();
        // The largest preview size the camera offers.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares by pixel area: 1920x1080 (2,073,600) beats 1280x960 (1,228,800). On
                // equal area the earlier size, starting with the current one, stays.
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is chosen when offered, which AutoFocusManager needs to run its loop;
        // otherwise the camera keeps its current mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(rotation);
        // Read back from the camera, so the stored size is what the camera holds rather than what
        // was requested.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    /** Turns the torch on or off through the flash mode (torch, or on where torch is missing). */
    public synchronized void setTorch(boolean on) {
        OpenCamera theCamera = openCamera;
        if (theCamera == null) {
            return;
        }
        Camera.Parameters parameters = theCamera.camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = null;
        if (modes != null) {
            if (!on) {
                // When off is not offered, mode stays null and the flash is left alone.
                mode = modes.contains(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_OFF : null;
            } else if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                mode = Camera.Parameters.FLASH_MODE_TORCH;
            } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                mode = Camera.Parameters.FLASH_MODE_ON;
            }
        }
        // Only a real change is applied. Auto focus is stopped around setParameters and restarted
        // after, so no focus cycle runs across the change.
        if (mode != null && !mode.equals(parameters.getFlashMode())) {
            boolean focusing = autoFocusManager != null;
            if (focusing) {
                autoFocusManager.stop();
            }
            parameters.setFlashMode(mode);
            theCamera.camera.setParameters(parameters);
            if (focusing) {
                autoFocusManager.start();
            }
        }
    }

    /**
     * The next preview frame goes to the handler as message what. The frame's bytes are in obj,
     * its width and height in arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        OpenCamera theCamera = openCamera;
        if (theCamera != null && previewing) {
            // Replaces any earlier request not yet answered, so the latest handler and message get
            // the frame.
            previewCallback.previewHandler = handler;
            previewCallback.previewMessage = what;
            // One-shot: the camera delivers a single frame, so the caller asks again for each
            // frame it wants.
            theCamera.camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The square to decode, in screen coordinates; null before the camera is open. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (openCamera == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // On a 1080x2340 screen: 1080 * 5 / 8 = 675, within 240..1200. The square is 675 wide
            // at left (1080 - 675) / 2 = 202 and top (2340 - 675) / 2 = 832.
            int side = Math.min(width, height) * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            // Clamping up to 240 could overflow a screen narrower than that, so the side is cut to
            // the screen again.
            side = Math.min(side, Math.min(width, height));
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rectangle in the coordinates of a frame turned upright (see rotation). */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || previewWidth == 0) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // At 90 or 270 the upright frame swaps width and height: a 1920x1080 preview turned 90
            // is 1080 wide and 1920 high.
            boolean turned = rotation % 180 != 0;
            int uprightWidth = turned ? previewHeight : previewWidth;
            int uprightHeight = turned ? previewWidth : previewHeight;
            // Scales screen coordinates to the upright frame axis by axis. In the example above,
            // left is 202 * 1080 / 1080 = 202 and top is 832 * 1920 / 2340 = 682 with integer
            // division.
            framingRectInPreview = new Rect(
                    frame.left * uprightWidth / metrics.widthPixels,
                    frame.top * uprightHeight / metrics.heightPixels,
                    frame.right * uprightWidth / metrics.widthPixels,
                    frame.bottom * uprightHeight / metrics.heightPixels);
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of the framing rectangle in a preview frame. The frame's Y plane is turned
     * upright first, so a code reads the way the user sees it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Each pass turns the luminance plane 90 degrees clockwise into a new array and swaps
        // width and height; rotation 270 runs three passes. Only the first width * height bytes,
        // the Y plane, are read.
        for (int turns = rotation / 90; turns > 0; turns--) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height - 1 - y of the turned image,
                    // whose rows are height long. In a 4x2 frame, (0, 0) lands at index 1.
                    turned[x * height + (height - 1 - y)] = data[y * width + x];
                }
            }
            data = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        // A rectangle cached for another preview size can fall outside this frame; then no source
        // is built, and DecodeHandler answers the frame as a failure.
        if (rect.right > width || rect.bottom > height) {
            return null;
        }
        // The last argument, false, means the source is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
