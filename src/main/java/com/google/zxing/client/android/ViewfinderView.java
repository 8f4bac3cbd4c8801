/*
 * Decode-thread code feeds candidate points through addPossibleResultPoint. The UI thread draws
 * them in onDraw, together with the dimmed surround and the outline of CameraManager's framing
 * rectangle. possibleResultPoints is the shared state: both sides lock on that list, and onDraw
 * empties it after each pass, so each point shows for one frame.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraManager;

/**
 * Drawn over the camera preview: dims everything outside the framing rectangle, outlines it and
 * shows the possible result points the decoder reports.
 */
public final class ViewfinderView extends View {
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** Called from the decode thread; the point is in the coordinates of the decoded frame part. */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            // Past 20 points the oldest is dropped, so the list never holds more than
            // MAX_RESULT_POINTS.
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        // postInvalidate is used because this runs off the UI thread, where invalidate is not
        // allowed.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        // Until the camera has both framing rectangles nothing is drawn, not even the dimming.
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // 0x60000000 is black with alpha 0x60, about 38% opacity.
        paint.setColor(0x60000000);
        // Four bands cover the view around the frame: full-width strips above and below, and side
        // strips between them; the +1 offsets start the right and lower bands just past
        // frame.right and frame.bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        // Points arrive in preview-frame coordinates and are scaled to the on-screen frame: with a
        // frame 600 pixels wide and a preview frame 300 wide, scaleX is 2, so a point at x = 50
        // draws at frame.left + 100.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xC0FFBD21);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6f, paint);
            }
            // Clearing here means a point that is not reported again disappears on the next draw.
            possibleResultPoints.clear();
        }
    }
}
