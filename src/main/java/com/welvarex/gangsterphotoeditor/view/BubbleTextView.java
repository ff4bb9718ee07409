/*
 * Holds the text, the text paint settings and an edit flag; every setter invalidates, so the next
 * draw uses the new value. The text is drawn centred on whatever size the layout gives the view.
 * The edit frame is computed from the measured text on each draw, so it follows changes to text,
 * font and size.
 */
package com.welvarex.gangsterphotoeditor.view;

// The compose screen's text bubble: draws one line of text at its centre, with a
// frame around it while in edit.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class BubbleTextView extends View {

    /**
     * Empty by default, so a bubble with no text set draws nothing, or only the frame when in
     * edit.
     */
    private String text = "";
    private boolean inEdit;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleTextView(Context context) {
        super(context);
        // Centre alignment makes the x passed to drawText the middle of the line, which onDraw
        // sets to the view's centre.
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextcolor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    // The size is in pixels, as Paint takes it.
    public void applyTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is set so the text's box is centred vertically.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        if (inEdit) {
            // The padding is four stroke widths on each side, for example 16 pixels at density 2,
            // so the frame stays clear of the glyphs.
            float halfW = textPaint.measureText(text) / 2 + framePaint.getStrokeWidth() * 4;
            float halfH = (fm.descent - fm.ascent) / 2 + framePaint.getStrokeWidth() * 4;
            canvas.drawRect(cx - halfW, cy - halfH, cx + halfW, cy + halfH, framePaint);
        }
    }
}
