package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the AdMob SDK's banner view: an empty view, inflatable from layouts, whose load
// always answers no fill (error code 3).
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The answer goes to the listener set when it runs, since callers set it after loadAd.
    public void loadAd(AdRequest request) {
        // The request is ignored; the SDK sends it when fetching a banner.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
