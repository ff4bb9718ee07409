// Stand-in for the colour picker library's ColorPickerView: a small colour picker wheel.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rings of dots: saturation grows with the ring (centre is white), hue goes round the angle
 * (0 degrees to the right, clockwise on screen), value is always 1. Ring i holds 6 * i dots.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private int density = 10;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener selectedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    // Number of rings, the centre dot included
    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private int lastRing() {
        return Math.max(1, density - 1);
    }

    // Radius of the outer ring; a margin is left for the outer dots
    private float wheelRadius() {
        float half = Math.min(getWidth(), getHeight()) / 2f;
        return half - half / Math.max(1, density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, spacing = wheelRadius() / lastRing();
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring <= lastRing(); ring++) {
            int steps = Math.max(1, 6 * ring);
            // Flower petals grow outwards; the circle wheel uses even dots
            float dot = wheelType == WHEEL_TYPE.FLOWER ? spacing * (0.25f + 0.25f * ring / lastRing()) : spacing * 0.45f;
            for (int i = 0; i < steps; i++) {
                float hue = 360f * i / steps;
                paint.setColor(Color.HSVToColor(new float[]{hue, (float) ring / lastRing(), 1f}));
                double a = Math.toRadians(hue);
                canvas.drawCircle(cx + (float) (Math.cos(a) * ring * spacing), cy + (float) (Math.sin(a) * ring * spacing), dot, paint);
            }
        }
        // Mark the selected colour at its place on the wheel
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        double a = Math.toRadians(hsv[0]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing * 0.1f);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx + (float) (Math.cos(a) * hsv[1] * wheelRadius()), cy + (float) (Math.sin(a) * hsv[1] * wheelRadius()), spacing * 0.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // Snap to the nearest dot: the ring from the distance, then the step within that ring
        int ring = Math.round(Math.min(1f, (float) Math.hypot(dx, dy) / wheelRadius()) * lastRing());
        int steps = Math.max(1, 6 * ring);
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        float hue = 360f * (Math.round(angle / 360 * steps) % steps) / steps;
        selectedColor = Color.HSVToColor(new float[]{hue, (float) ring / lastRing(), 1f});
        invalidate();
        if (selectedListener != null) {
            selectedListener.onColorSelected(selectedColor);
        }
        return true;
    }
}
