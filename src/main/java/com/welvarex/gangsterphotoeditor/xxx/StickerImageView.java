package com.welvarex.gangsterphotoeditor.xxx;

// Stands in for the image sticker that the compose screen's hideControlItems checks for: a
// StickerView_text with an ImageView as its main view.

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welvarex.gangsterphotoeditor.textdemo.StickerView_text;

public class StickerImageView extends StickerView_text {

    private ImageView imageView;

    public StickerImageView(Context context, Callback callback) {
        super(context, callback);
    }

    // Called from the base constructor, before this class's fields are set, hence the lazy create.
    @Override
    public View getMainView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
        }
        return imageView;
    }
}
