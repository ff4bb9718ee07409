/*
 * An image sticker that adds nothing of its own: it hands the context and callback straight to
 * StickerView_text's constructor.
 */
package com.welvarex.gangsterphotoeditor.xxx;

// The image sticker that the compose screen's hideControlItems checks for.

import android.content.Context;

import com.welvarex.gangsterphotoeditor.textdemo.StickerView_text;

public class StickerImageView extends StickerView_text {

    public StickerImageView(Context context, Callback callback) {
        super(context, callback);
    }
}
