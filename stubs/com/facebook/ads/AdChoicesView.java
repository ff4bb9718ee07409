package com.facebook.ads;

import android.content.Context;
import android.view.View;

// Stand-in for the Facebook ad SDK's AdChoices badge: an empty view.
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Stays blank; the SDK view shows the AdChoices icon.
        super(context);
    }
}
