/*
 * Holder pairing an android.hardware.Camera with its index, facing and sensor orientation. All
 * fields are final and set only by the constructor.
 */
package shared;

import android.hardware.Camera;

import app.facing.CameraFacing;

/** An opened camera with its index, facing and the clockwise orientation of its sensor. */
public final class OpenCamera {
    public final int index;
    public final Camera camera;
    public final CameraFacing facing;
    public final int orientation;

    public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }
}
