/*
 * Adds only a bitmap setter that forwards to the base class's main view; all framing, dragging,
 * resizing and deleting come from StickerView_text.
 */
package com.welvarex.gangsterphotoeditor.textdemo;

// The text sticker: shows the rendered text bitmap.

import android.content.Context;
import android.graphics.Bitmap;

public class StickerTextView extends StickerView_text {

    public StickerTextView(Context context, Callback callback) {
        super(context, callback);
    }

    public void setImageBitmap(Bitmap bitmap) {
        getMainView().setImageBitmap(bitmap);
    }
}
