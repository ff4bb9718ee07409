package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

// Stand-in for the Facebook ad SDK's native ad: it never fills, so its content getters stay empty.
public class NativeAd implements Ad {

    // An image of the ad, such as its icon; the stand-in never has one.
    public static class Image {
    }

    private AdListener listener;

    /**
     * Drops the placement id, which the SDK uses to request the ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The answer goes to the listener set when it runs.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    public void unregisterView() {
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    /**
     * Leaves the ImageView unchanged, where the SDK downloads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    // Registers the views that open the ad when clicked.
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
