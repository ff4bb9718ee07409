package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the Facebook ad SDK's native-ad media view: an empty view, inflatable from layouts.
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad; the SDK view shows its media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
