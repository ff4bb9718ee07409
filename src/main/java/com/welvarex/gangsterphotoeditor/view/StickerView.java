/*
 * All placement lives in matrix: centring when the view first gets a size, postTranslate when the
 * bitmap is dragged, and postScale plus postRotate about the mapped centre when the handle is
 * dragged. The handles are drawn on the mapped top-left and bottom-right corners, so they follow
 * rotation and scale. A touch that hits neither a handle nor the mapped bitmap returns false, so
 * views below it get the touch. The host learns of delete, edit and bring-to-front through
 * OperationListener; inEdit is only changed through setInEdit.
 */
package com.welvarex.gangsterphotoeditor.view;

// The compose screen's image sticker: a full-size overlay that draws one
// bitmap under a matrix, with a delete handle and a scale-and-rotate handle while in edit.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class StickerView extends View {

    public interface OperationListener {
        void onDelete();
        void onEdit(StickerView stickerView);
        void onBringToFront(StickerView stickerView);
    }

    /**
     * The gesture chosen on ACTION_DOWN, kept until up or cancel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private boolean inEdit;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * One radius serves both for drawing the handles and for hit-testing them, so the touch target
     * matches the circle shown.
     */
    private float handleRadius;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    /**
     * A new bitmap resets the matrix to a plain centring once the view has a size, so any earlier
     * scale or rotation is lost; before layout, onSizeChanged centres it.
     */
    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (getWidth() > 0) {
            center(getWidth(), getHeight());
        }
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first sizing places the sticker; later resizes keep where the user put it.
        if (oldw == 0 && oldh == 0) {
            center(w, h);
        }
    }

    private void center(int w, int h) {
        if (bitmap != null) {
            // For a 1080 by 1500 view and a 400 by 300 bitmap, the translation is (340, 600).
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            invalidate();
        }
    }

    // The bitmap's corners after the matrix: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // The order matters: onDraw walks these pairs as a closed outline, and indices 0–1 and 4–5
        // are the delete and resize handles.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(),
                0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo joins the last corner back to the first, so the four lines close the
                // frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius;
    }

    private boolean insideSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse turns the test into a plain rectangle check
        // in bitmap pixels, which holds for any rotation.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before resize, so where the two circles overlap on a tiny
                // sticker, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    // The mode is cleared so that later moves in this gesture leave the matrix
                    // alone.
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = MODE_ZOOM;
                } else if (insideSticker(x, y)) {
                    mode = MODE_DRAG;
                    // Only a touch on a sticker not in edit calls onEdit and onBringToFront; a
                    // sticker already in edit just starts a drag.
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                        operationListener.onBringToFront(this);
                    }
                } else {
                    // Not ours: the touch goes on to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM) {
                    // The mapped centre stays fixed under scaling and rotating about itself, so
                    // each move measures from the same point.
                    float[] mid = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(mid);
                    double before = Math.hypot(lastX - mid[0], lastY - mid[1]);
                    double after = Math.hypot(x - mid[0], y - mid[1]);
                    // A finger on the centre gives no direction or scale to take.
                    if (before > 0 && after > 0) {
                        // If the finger goes from 100 to 150 pixels from the centre, the scale is
                        // 1.5; the angle is the change in the finger's direction as seen from the
                        // centre.
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - mid[1], x - mid[0])
                                - Math.atan2(lastY - mid[1], lastX - mid[0]));
                        // The post calls apply after the existing transform, in view coordinates,
                        // so the change stacks on top of earlier drags and rotations.
                        matrix.postScale(scale, scale, mid[0], mid[1]);
                        matrix.postRotate(degrees, mid[0], mid[1]);
                    }
                } else if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        // Updated on every event, including down, so each move uses the previous finger position
        // as its reference.
        lastX = x;
        lastY = y;
        return true;
    }
}
