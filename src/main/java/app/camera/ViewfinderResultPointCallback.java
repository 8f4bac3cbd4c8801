/*
 * Passes each candidate point reported during decoding to the viewfinder for drawing.
 */
package app.camera;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.android.ViewfinderView;

/** Shows the points the decoder finds in a frame on the viewfinder. */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // A null viewfinder is accepted when the callback is built, so each point is checked and
        // dropped when there is none.
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
