// Stand-in for the image cropper's CropImageView: a small working crop view (load, drag/resize a window, crop).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Extends ImageView, whereas the library's CropImageView is a FrameLayout that holds its own image
 * and overlay views.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    // Crop window in bitmap pixels
    private Rect window = new Rect();
    private Paint framePaint = new Paint();
    private Paint dimPaint = new Paint();
    // -1: no drag, 4: move the window, 0..3: resize from corner (left-top, right-top, right-bottom, left-bottom)
    private int dragMode = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
    }

    // Decodes on a worker thread, then shows the image on the main thread with the window over all of it
    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    // Decodes at full size, with no sampling and no EXIF rotation; the library
                    // applies both when it loads an image.
                    decoded = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // unreadable uri: nothing is shown and getCroppedImage stays null
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            bitmap = result;
                            // The window covers the whole image, whereas the library starts it
                            // inset by a padding ratio on each side.
                            window.set(0, 0, result.getWidth(), result.getHeight());
                            setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }

    // The pixels inside the crop window, or null while no image is loaded
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    // Window in view coordinates (ImageView draws the matrix after the padding offset)
    private RectF windowOnView() {
        RectF r = new RectF(window);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = windowOnView();
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // View point -> bitmap point through the inverted image matrix
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);
        float x = Math.max(0, Math.min(p[0], bitmap.getWidth()));
        float y = Math.max(0, Math.min(p[1], bitmap.getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = windowOnView();
                float[] corners = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
                float reach = 24 * getResources().getDisplayMetrics().density;
                // Only the four corners and the inside can be grabbed; the library also lets each
                // edge be dragged on its own.
                dragMode = r.contains(event.getX(), event.getY()) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(event.getX() - corners[2 * i]) < reach && Math.abs(event.getY() - corners[2 * i + 1]) < reach) {
                        dragMode = i;
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                return dragMode != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    int dx = (int) Math.max(-window.left, Math.min(x - lastX, bitmap.getWidth() - window.right));
                    int dy = (int) Math.max(-window.top, Math.min(y - lastY, bitmap.getHeight() - window.bottom));
                    window.offset(dx, dy);
                    lastX += dx;
                    lastY += dy;
                } else if (dragMode >= 0) {
                    // Each corner moves its two edges; the window keeps at least one pixel
                    if (dragMode == 0 || dragMode == 3) {
                        window.left = Math.min((int) x, window.right - 1);
                    } else {
                        window.right = Math.max((int) x, window.left + 1);
                    }
                    if (dragMode < 2) {
                        window.top = Math.min((int) y, window.bottom - 1);
                    } else {
                        window.bottom = Math.max((int) y, window.top + 1);
                    }
                }
                invalidate();
                return true;
            default:
                dragMode = -1;
                return true;
        }
    }
}
