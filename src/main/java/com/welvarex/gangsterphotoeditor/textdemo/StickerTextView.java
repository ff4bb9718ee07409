package com.welvarex.gangsterphotoeditor.textdemo;

// Stands in for the text sticker: shows the rendered text bitmap in an ImageView.

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class StickerTextView extends StickerView_text {

    private ImageView imageView;

    public StickerTextView(Context context, Callback callback) {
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

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
