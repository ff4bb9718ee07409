/*
 * Done reads the typed text and rejects blank input with a toast. Otherwise it renders the text
 * into a bitmap cropped to the text's own box and stores it in the static textBitmap. It then
 * finishes with RESULT_OK. The caller reads textBitmap after the result arrives, so the static
 * must be set before finish.
 */
package com.welvarex.gangsterphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Text editor: renders the typed text in ColorsView.font into textBitmap, which the compose
 * screen turns into a text sticker when this returns RESULT_OK.
 */
public class TextDemoActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and keeps the last rendered text until the next Done
     * replaces it.
     */
    public static Bitmap textBitmap;
    EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_demo);

        textInput = (EditText) findViewById(R.id.editText);
        Button doneButton = (Button) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // Text that is only whitespace is rejected, but accepted text keeps its leading
                // and trailing spaces in the bitmap.
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextDemoActivity.this, "Please type a text", Toast.LENGTH_SHORT).show();
                    return;
                }
                textBitmap = renderText(text);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    Bitmap renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(ColorsView.font);
        // The size is 80 pixels, not scaled for screen density, so the sticker's size depends on
        // the device.
        paint.setTextSize(80);
        paint.setColor(Color.BLACK);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounding up keeps a fractional advance, such as 301.4, from cutting off the last column
        // of the final glyph.
        int width = (int) Math.ceil(paint.measureText(text));
        // The ascent is negative, so with an ascent of -74 and a descent of 20 the bitmap is 94
        // pixels high.
        Bitmap bitmap = Bitmap.createBitmap(width, metrics.descent - metrics.ascent, Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent, 74 in that example, so the tallest glyphs touch row 0 and
        // the descenders reach the bottom row.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
