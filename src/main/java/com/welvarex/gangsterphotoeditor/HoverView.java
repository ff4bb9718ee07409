/*
 * Keeps two bitmaps of image size: original stays fixed, while edited takes every change through
 * editCanvas and is the only one drawn. history holds separate snapshots, so undo and redo just
 * copy a snapshot back over edited. onTouchEvent routes each gesture by mode. A stroke is rebuilt
 * from the current snapshot on every move and committed when the finger lifts. A magic tap
 * flood-fills pixels and commits at once, while zoom gestures change only scale and translate.
 * Each commit goes through pushHistory; the public mutators share the object's lock with
 * onTouchEvent, so they don't interleave with a touch event.
 */
package com.welvarex.gangsterphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Background-eraser canvas. Mode 0 erases with a round brush, MODE_REPAIR paints the original
 * back, MODE_MAGIC clears the colour region under a tap, MODE_ZOOM moves (one finger) and
 * pinch-zooms (two fingers). The picture is drawn at offset + translate + scale * imagePoint,
 * where offset centres it in the view; touches map back through the inverse of that.
 */
public class HoverView extends View {

    /**
     * Any other mode value, including the field's initial 0, takes the stroke path; of the stroke
     * modes, only MODE_REPAIR uses repairPaint.
     */
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;

    /**
     * original is never drawn on directly after construction and feeds the repair shader and
     * resetImage.
     */
    private final Bitmap original, edited;
    private final Canvas editCanvas;
    /**
     * The offsets centre the picture. For example, a 1080-wide view and an 800-wide image give
     * offsetX 140; they are negative when the image is larger than the view.
     */
    private final int imageWidth, imageHeight, offsetX, offsetY;
    private final Paint erasePaint, repairPaint, restorePaint, circlePaint;

    // Snapshots of the edited picture; history.get(historyIndex) is the state in effect.
    private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();
    /**
     * Starts at 0 on the first snapshot; steps above it exist only after an undo, and the next
     * commit drops them.
     */
    private int historyIndex;

    /**
     * magicThreshold is compared with the largest single RGB channel difference, so 0 clears only
     * exact colour matches and 255 clears every connected visible pixel.
     */
    private int mode, brushSize = 50, circleSpace, magicThreshold;
    /**
     * translate is in view pixels and is applied unscaled, on top of the centring offset.
     */
    private float scale = 1f, translateX, translateY;

    // Erase / repair stroke in image coordinates, null when no stroke is going on.
    private Path strokePath;
    private boolean touching;
    /**
     * In view coordinates, already shifted up by circleSpace; the brush circle is drawn here.
     */
    private float brushX, brushY;

    // Pixels before the last magic tap and its seed, so applyMagicErase can redo it.
    private int[] magicBefore;
    private int magicX, magicY;

    // Zoom gesture reference: focus point, finger distance and finger count of the last event.
    private float lastFocusX, lastFocusY, lastSpan;
    /**
     * 0 means no reference yet, so the next zoom event only records its position.
     */
    private int lastCount;

    public HoverView(Context context, Bitmap bitmap, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        offsetX = (viewWidth - imageWidth) / 2;
        offsetY = (viewHeight - imageHeight) / 2;
        // Scales to exactly the given size, whatever the source's aspect, and the ARGB_8888 copy
        // gives an alpha channel so erased pixels can become transparent.
        original = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true).copy(Bitmap.Config.ARGB_8888, false);
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        editCanvas = new Canvas(edited);
        // The first snapshot is its own copy, so strokes drawn on edited leave it intact for undo.
        history.add(edited.copy(Bitmap.Config.ARGB_8888, true));

        erasePaint = strokePaint();
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        repairPaint = strokePaint();
        // The path is in image coordinates and editCanvas is unscaled, so the shader samples
        // original at the same pixel the brush covers.
        repairPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // SRC replaces the covered pixels instead of blending over them, so repaired areas get
        // back the original's colour and alpha even where they were transparent.
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint = new Paint();
        // SRC makes a snapshot copy overwrite every pixel, transparent ones included; with normal
        // blending, the transparent parts of a snapshot would leave the stroke pixels still
        // showing.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);
        circlePaint.setColor(Color.RED);
    }

    private Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is the brush diameter in image pixels, 50 at first, so it looks larger on
        // screen when zoomed in.
        paint.setStrokeWidth(brushSize);
        return paint;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    // Brush diameter in picture pixels.
    public void setEraseOffset(int size) {
        // At least 1, since Paint treats a width of 0 as a one-pixel hairline whatever the zoom.
        brushSize = Math.max(1, size);
        erasePaint.setStrokeWidth(brushSize);
        repairPaint.setStrokeWidth(brushSize);
    }

    // Blur radius of the brush edge in picture pixels; 0 gives a hard edge.
    public void setEraseSmooth(int smooth) {
        // Since drawStroke redraws the whole path, a change made during a stroke restyles all of
        // that stroke.
        BlurMaskFilter filter = smooth > 0 ? new BlurMaskFilter(smooth, BlurMaskFilter.Blur.NORMAL) : null;
        erasePaint.setMaskFilter(filter);
        repairPaint.setMaskFilter(filter);
    }

    // How many view pixels above the finger the brush centre sits.
    public void setCircleSpace(int space) {
        // In view pixels, not scaled with zoom.
        circleSpace = space;
    }

    public void setMagicThreshold(int threshold) {
        // There is no range check; any value still clears the tapped pixel, which magicFill clears
        // without testing it.
        magicThreshold = threshold;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling keeps the translation in view pixels, matching the inverse
        // used by toImageX and toImageY.
        canvas.translate(offsetX + translateX, offsetY + translateY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(edited, 0, 0, null);
        canvas.restore();
        if (touching && mode != MODE_ZOOM) {
            // The radius is in view pixels: a 50-pixel brush at scale 2 draws a circle of radius
            // 50.
            canvas.drawCircle(brushX, brushY, brushSize * scale / 2f, circlePaint);
        }
    }

    private float toImageX(float viewX) {
        // For example, view x 300 with offsetX 40, translateX 20 and scale 2 maps to image x 120.
        return (viewX - offsetX - translateX) / scale;
    }

    private float toImageY(float viewY) {
        return (viewY - offsetY - translateY) / scale;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Zoom mode uses every event for moving and pinching and never touches the pixels.
        if (mode == MODE_ZOOM) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_MOVE) {
                zoomMove(event);
            } else {
                // Finger count changes or ends: the next event starts a new reference.
                lastCount = 0;
            }
            return true;
        }
        brushX = event.getX();
        brushY = event.getY() - circleSpace;
        // The brush works circleSpace view pixels above the finger whatever the zoom, so that
        // shift covers more picture when zoomed out.
        float x = toImageX(brushX), y = toImageY(brushY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A magic tap does nothing on down; it acts only when the finger lifts, and a
                // cancel never triggers it.
                if (mode != MODE_MAGIC) {
                    strokePath = new Path();
                    strokePath.moveTo(x, y);
                    // A zero-length segment with round caps leaves a dot for a plain tap.
                    strokePath.lineTo(x, y);
                    drawStroke();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokePath != null) {
                    strokePath.lineTo(x, y);
                    drawStroke();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled stroke is kept and committed just like a finished one.
                if (strokePath != null) {
                    strokePath = null;
                    pushHistory();
                } else if (mode == MODE_MAGIC && action == MotionEvent.ACTION_UP) {
                    // Flooring maps -0.5 to -1, which magicTap rejects; a plain int cast would
                    // truncate it to 0 and accept it.
                    magicTap((int) Math.floor(x), (int) Math.floor(y));
                }
                break;
        }
        invalidate();
        return true;
    }

    // Redraws the whole stroke over the picture as it was before the stroke began.
    private void drawStroke() {
        // Starting each time from the snapshot means every event shows the stroke exactly once;
        // drawing it again over earlier draws would stack its soft edges and erase more.
        editCanvas.drawBitmap(history.get(historyIndex), 0, 0, restorePaint);
        editCanvas.drawPath(strokePath, mode == MODE_REPAIR ? repairPaint : erasePaint);
    }

    private void zoomMove(MotionEvent event) {
        // Fingers past the second are ignored, so a three-finger pinch acts like the first two.
        int count = Math.min(2, event.getPointerCount());
        float focusX = event.getX(0), focusY = event.getY(0), span = 0f;
        if (count == 2) {
            focusX = (event.getX(0) + event.getX(1)) / 2f;
            focusY = (event.getY(0) + event.getY(1)) / 2f;
            span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        // A changed finger count only records a new reference, so adding or lifting a finger
        // doesn't make the picture jump.
        if (count == lastCount) {
            // The picture point under the last focus ends up under the new focus.
            float imageX = toImageX(lastFocusX), imageY = toImageY(lastFocusY);
            if (count == 2 && lastSpan > 0f) {
                // If the fingers spread from 200 to 300 pixels apart, the scale is multiplied by
                // 1.5; there is no upper or lower limit.
                scale *= span / lastSpan;
            }
            // This solves focus = offset + translate + scale × imagePoint for translate, using the
            // new scale.
            translateX = focusX - offsetX - scale * imageX;
            translateY = focusY - offsetY - scale * imageY;
            invalidate();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        lastCount = count;
    }

    private void magicTap(int x, int y) {
        if (x < 0 || y < 0 || x >= imageWidth || y >= imageHeight) {
            return;
        }
        int[] pixels = new int[imageWidth * imageHeight];
        edited.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // A tap on a pixel that is already transparent changes nothing and adds no history step.
        if (Color.alpha(pixels[y * imageWidth + x]) == 0) {
            return;
        }
        // The untouched pixels are kept so that applyMagicErase can run the fill again from them.
        int[] before = pixels.clone();
        magicFill(pixels, x, y, magicThreshold);
        edited.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        pushHistory();
        // This must come after pushHistory, which clears magicBefore.
        magicBefore = before;
        magicX = x;
        magicY = y;
    }

    /**
     * Redoes the last magic tap with the current threshold, from the pixels it started with, and
     * replaces that history step. Does nothing unless a magic tap is the latest change (no stroke,
     * undo, redo or reset since). Safe off the UI thread; the caller invalidates.
     */
    public synchronized void applyMagicErase() {
        if (magicBefore == null) {
            return;
        }
        // Starting from the saved pixels lets a lower threshold bring back pixels that the last
        // tap cleared.
        int[] pixels = magicBefore.clone();
        magicFill(pixels, magicX, magicY, magicThreshold);
        edited.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // The step is rewritten in place rather than added, so one undo still goes back to the
        // state before the tap.
        history.get(historyIndex).setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }

    // Clears the 4-connected visible pixels whose RGB is within threshold of the seed's.
    private void magicFill(int[] pixels, int seedX, int seedY, int threshold) {
        // The seed colour is read before it is cleared, and every pixel is compared with it, not
        // with its neighbour, so the fill can't drift across a gradual colour change.
        int seed = pixels[seedY * imageWidth + seedX];
        // Sized to the whole picture, which is enough because each pixel is pushed at most once.
        int[] stack = new int[pixels.length];
        int top = 0;
        // Cleared pixels never match again, so each pixel is pushed at most once.
        stack[top++] = seedY * imageWidth + seedX;
        pixels[seedY * imageWidth + seedX] = 0;
        while (top > 0) {
            int i = stack[--top];
            int x = i % imageWidth, y = i / imageWidth;
            // -1 marks a neighbour outside the picture, so the fill never wraps from one row's end
            // to the next row's start.
            int[] next = {x > 0 ? i - 1 : -1, x < imageWidth - 1 ? i + 1 : -1,
                    y > 0 ? i - imageWidth : -1, y < imageHeight - 1 ? i + imageWidth : -1};
            for (int n : next) {
                if (n >= 0 && matches(pixels[n], seed, threshold)) {
                    pixels[n] = 0;
                    stack[top++] = n;
                }
            }
        }
    }

    private static boolean matches(int color, int seed, int threshold) {
        // Transparent pixels never match, so the fill stops at areas already erased.
        if (Color.alpha(color) == 0) {
            return false;
        }
        // A seed of (200,100,50) and a pixel of (210,95,60) give a distance of 10, so they match
        // at any threshold of 10 or more.
        int distance = Math.max(Math.abs(Color.red(color) - Color.red(seed)),
                Math.max(Math.abs(Color.green(color) - Color.green(seed)), Math.abs(Color.blue(color) - Color.blue(seed))));
        return distance <= threshold;
    }

    // Records the edited picture as a new step, dropping any redo steps, and tells the screen.
    private void pushHistory() {
        // Dropping the steps above historyIndex means a new edit after an undo discards the undone
        // steps.
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(edited.copy(Bitmap.Config.ARGB_8888, true));
        historyIndex++;
        magicBefore = null;
        // The buttons are refreshed only when the view's context is that activity.
        if (getContext() instanceof ImageEditorActivity1) {
            ((ImageEditorActivity1) getContext()).updateUndoButton();
            ((ImageEditorActivity1) getContext()).updateRedoButton();
        }
    }

    /**
     * Clearing magicBefore stops applyMagicErase from rewriting a step other than the magic tap's.
     */
    private void showStep(int index) {
        historyIndex = index;
        magicBefore = null;
        // The snapshot is copied into edited, not shared, so later edits leave the stored step
        // unchanged.
        editCanvas.drawBitmap(history.get(index), 0, 0, restorePaint);
        invalidate();
    }

    public synchronized void undo() {
        if (canUndo()) {
            showStep(historyIndex - 1);
        }
    }

    public synchronized void redo() {
        if (canRedo()) {
            showStep(historyIndex + 1);
        }
    }

    public boolean canUndo() {
        return historyIndex > 0;
    }

    public boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    // Back to the original picture with an empty history; zoom and move stay as they are.
    public synchronized void resetImage() {
        // The old snapshots are dropped, so undo is not possible after a reset.
        history.clear();
        history.add(original.copy(Bitmap.Config.ARGB_8888, true));
        showStep(0);
    }

    // A copy of the edited picture at image size; erased pixels are transparent.
    public synchronized Bitmap getEditedBitmap() {
        // A copy, so later edits don't change the returned bitmap.
        return edited.copy(Bitmap.Config.ARGB_8888, true);
    }
}
