package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

// Stand-in for the Facebook ad SDK's native ad: it never fills, so its content getters stay empty.
public class NativeAd implements a, Ad {

    // The ad's icon; the stand-in never has one.
    public static class Icon {
    }

    private c listener;

    public NativeAd(Context context, String placementId) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    // Load: the answer goes to the listener set when it runs.
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(NativeAd.this, new b());
                }
            }
        });
    }

    // Unregisters the ad's view.
    public void s() {
    }

    public Icon d() {
        return null;
    }

    public String f() {
        return "";
    }

    public String g() {
        return "";
    }

    public String h() {
        return "";
    }

    public String i() {
        return "";
    }

    public static void a(Icon icon, ImageView imageView) {
    }

    // Registers the views that open the ad when clicked.
    public void a(View view, List<View> clickableViews) {
    }
}
