package com.google.android.gms.ads;

// Stand-in for the AdMob SDK's listener: callers override only what they need.
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
