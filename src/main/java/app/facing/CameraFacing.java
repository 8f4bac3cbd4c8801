/*
 * Has only two constants, so a choice between them covers every case.
 */
package app.facing;

/** Which way an opened camera faces. */
public enum CameraFacing {
    BACK,
    FRONT
}
