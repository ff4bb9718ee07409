/*
 * Builds its children in code. A wrap-content image, a border view measured to match it, and two
 * square controls pinned to opposite corners. Dragging the sticker itself changes its X and Y.
 * Dragging the resize control changes its scale. Both handlers keep the previous raw screen
 * position in lastRawX and lastRawY. A touch down on the sticker is reported to the Callback
 * before any move.
 */
package com.welvarex.gangsterphotoeditor.textdemo;

// Sticker base: an image inside a frame, with a delete control (top-left) and a resize control
// (bottom-right); dragging the sticker moves it.

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StickerView_text extends FrameLayout {

    public interface Callback {
        void onStickerTouched();
    }

    private Callback callback;
    private final ImageView mainView;
    private View frame;
    private View deleteControl;
    private View resizeControl;
    /**
     * These are raw screen coordinates, which don't shift when the sticker itself moves or scales
     * under the finger, unlike getX and getY.
     */
    private float lastRawX, lastRawY;

    public StickerView_text(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        // The controls are 24 dp square, for example 72 pixels at density 3, and each inset below
        // is half of that, 36 pixels.
        int size = (int) (24 * density);
        // Callers add the sticker without params; this keeps it wrapped around its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The main view and frame are inset by half a control so the controls sit on the corners.
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mainParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        mainView = new ImageView(context);
        addView(mainView, mainParams);

        // The frame takes the main view's size, measured just before it; a plain View would take
        // all the room the parent offers.
        frame = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // It has no content of its own, so it copies the main view's size each measure
                // pass; it relies on the main view being added and measured first.
                setMeasuredDimension(mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
            }
        };
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke((int) (2 * density), Color.GRAY);
        frame.setBackground(border);
        LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        addView(frame, frameParams);

        deleteControl = new View(context);
        deleteControl.setBackgroundColor(Color.RED);
        addView(deleteControl, new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView_text.this);
            }
        });

        resizeControl = new View(context);
        resizeControl.setBackgroundColor(Color.BLUE);
        addView(resizeControl, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        resizeControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN only records the starting position, so the first move measures from
                // where the finger landed.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Scaling is about the centre, so a corner moves half the size change.
                    float scale = getScaleX() + (event.getRawX() - lastRawX) / getWidth()
                            + (event.getRawY() - lastRawY) / getHeight();
                    // The floor of 0.2 keeps the sticker from shrinking to nothing or flipping
                    // through a negative scale.
                    scale = Math.max(0.2f, scale);
                    setScaleX(scale);
                    setScaleY(scale);
                }
                // Updated on every event, including down and up, so each move is measured from the
                // one before it.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            }
        });
    }

    public ImageView getMainView() {
        return mainView;
    }

    public void setControlItemsHidden(boolean hidden) {
        // INVISIBLE keeps the controls' space in the layout, so hiding them doesn't change the
        // sticker's size or shift its content.
        int visibility = hidden ? INVISIBLE : VISIBLE;
        frame.setVisibility(visibility);
        deleteControl.setVisibility(visibility);
        resizeControl.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the resize control consumes never reach here, so this handles only the main
        // area and the frame.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            callback.onStickerTouched();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // X and Y are in parent pixels, so raw deltas match the finger only while the parent
            // is not scaled.
            setX(getX() + event.getRawX() - lastRawX);
            setY(getY() + event.getRawY() - lastRawY);
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // The default handling still runs so a click listener set by the caller fires.
        super.onTouchEvent(event);
        return true;
    }
}
