package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the AdMob SDK's interstitial: it never loads (error code 3), so show() has nothing
// to show.
public class InterstitialAd {

    private AdListener listener;
    // Loads whose answer has not run yet.
    private int pending;

    public InterstitialAd(Context context) {
    }

    /**
     * Drops the id; the SDK's loadAd throws if no ad unit id was set first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The answer goes to the listener set when it runs, since callers set it after loadAd.
    public void loadAd(AdRequest request) {
        pending++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending--;
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void show() {
    }
}
