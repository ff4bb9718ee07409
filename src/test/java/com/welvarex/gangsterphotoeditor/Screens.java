/*
 * Stateless helpers: each method works only on its arguments, and waitUntil alone touches the main
 * looper. waitUntil lets posted work and background results reach the main thread, event builds
 * multi-finger MotionEvents for the editor tests, and draw and texts read back what a view shows.
 */
package com.welvarex.gangsterphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests and the start runner share: waiting for the network and background work, and
 * reading what a screen shows.
 */
public class Screens {

    /** Runs the main looper until the condition holds or the time is up; background threads go on meanwhile. */
    public static boolean waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition is checked at least once even with a timeout of 0, because the deadline is
        // only looked at after a check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs every task posted so far, including results that background threads posted
            // to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The short sleep lets background threads progress between polls.
            Thread.sleep(20);
        }
    }

    /** A touch event with one finger per (x, y) pair, all at the given pressure. */
    public static MotionEvent event(long time, int action, float pressure, float... xy) {
        // A trailing odd value in xy is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow pair order from 0, so id and pointer index are the same.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
        }
        // Down time, meta state, button state, device, edge flags, source and flags are all 0, and
        // the x and y precision is 1.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static List<String> texts(View view, List<String> out) {
        // Parents are visited before children, so texts come in layout order; hidden or empty
        // TextViews are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Returns the same list that was passed in, so a call can start with a fresh list and use
        // the result directly.
        return out;
    }
}
