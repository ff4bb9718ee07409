package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Stand-in for the Facebook ad SDK's banner view: an empty view whose load always answers no fill.
public class AdView extends View implements Ad {

    private AdListener listener;

    /**
     * Drops the placement id and size, which the SDK view uses to request its banner.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The answer goes to the listener set when it runs, since callers set it after loadAd.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, new AdError(1001, "No fill"));
                }
            }
        });
    }
}
