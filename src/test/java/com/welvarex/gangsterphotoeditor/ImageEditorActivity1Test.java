/*
 * Drives the image editor activity against a known 100x50 picture of four vertical colour bands.
 * It sends made-up touch events and reads pixels back from the edited bitmap to check brush erase
 * and repair, magic colour erase and its threshold pass, undo, redo and reset, touch mapping after
 * zoom, and the hand-off to the colours screen. setUp stores the picture before the activity is
 * built, waits for the hover view to be laid out, then records the scale s and the centring
 * offsets ox and oy. px and stroke convert picture coordinates to bitmap or view coordinates with
 * those three values, so every test relies on setUp having run.
 */
package com.welvarex.gangsterphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import unnamed.EditorData;
import unnamed.EditorState;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivity1Test {

    // The cropped picture, 100x50: green | near green | blue | green (not touching the first).
    static final int G = 0xFF00C000, N = 0xFF00DC00, B = 0xFF0000FF;
    ImageEditorActivity1 activity;
    HoverView hover;
    /**
     * s is edited-bitmap pixels per picture pixel; ox and oy are the view-pixel position of the
     * bitmap's top-left corner when it is drawn centred.
     */
    float s, ox, oy;
    /**
     * Advanced by 10 ms for each event, so the events of a gesture carry increasing event times.
     */
    long time;

    @Before
    public void setUp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        int[] colors = {G, N, B, G};
        // Band edges in picture pixels: green 0-40, near green 40-50, blue 50-70, green 70-100, so
        // near green and blue separate the two green bands.
        int[] edges = {0, 40, 50, 70, 100};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(edges[i], 0, edges[i + 1], 50, paint);
        }
        // Must be set before the activity is built so that the editor opens on this picture.
        EditorData.currentBitmap = picture;
        activity = Robolectric.buildActivity(ImageEditorActivity1.class).setup().get();
        // Layout may finish after setup(), so the main looper is run for up to 5 s until the hover
        // view has a width; the result is not asserted, so a timeout shows up as later failures.
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.hoverView != null && activity.hoverView.getWidth() > 0;
            }
        }, 5000);
        hover = activity.hoverView;
        Bitmap edited = hover.getEditedBitmap();
        // Example: if the fitted bitmap is 400 wide, s is 4 and picture column x starts at bitmap
        // column 4x.
        s = edited.getWidth() / 100f;
        // Integer division, so a leftover odd pixel is dropped and the offset is a whole number
        // before it is stored as a float.
        ox = (hover.getWidth() - edited.getWidth()) / 2;
        oy = (hover.getHeight() - edited.getHeight()) / 2;
    }

    // Pixel of the edited picture at a point of the cropped picture.
    int px(float x, float y) {
        // Adding .5 samples the centre of the scaled picture pixel; with s = 4, picture (80, 10)
        // reads bitmap pixel (322, 42).
        return hover.getEditedBitmap().getPixel((int) ((x + .5f) * s), (int) ((y + .5f) * s));
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    SeekBar bar(int id) {
        return (SeekBar) view(id);
    }

    void tab(int i) {
        ((TabLayout) view(R.id.simpleTabLayout)).getTabAt(i).select();
    }

    // Sends one event with a finger per (x, y) pair, in view pixels.
    void send(int action, float... xy) {
        time += 10;
        hover.dispatchTouchEvent(Screens.event(time, action, 1, xy));
    }

    // A stroke whose fingers are `space` view pixels below the given picture points.
    void stroke(float space, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first point goes down and the rest move, followed by an up at the last point, so
            // a single (x, y) pair is a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The view position is the offset plus the scaled pixel centre, and space is added to
            // y so the finger sits that far below the target.
            send(action, ox + (xy[i] + .5f) * s, oy + (xy[i + 1] + .5f) * s + space);
        }
        send(MotionEvent.ACTION_UP, ox + (xy[xy.length - 2] + .5f) * s, oy + (xy[xy.length - 1] + .5f) * s + space);
    }

    void assertButtons(boolean undo, boolean redo) {
        assertEquals(undo, view(R.id.imgundo).isEnabled());
        assertEquals(redo, view(R.id.imgredo).isEnabled());
        // Only the undo button's alpha is checked: 1 when enabled, 0.3 when disabled.
        assertEquals(undo ? 1f : .3f, view(R.id.imgundo).getAlpha(), 0f);
    }

    @Test
    public void opensFittedAndTabsSwitchModesAndPanels() {
        View main = view(R.id.mainLayout);
        Bitmap edited = hover.getEditedBitmap();
        assertEquals(main.getWidth(), hover.getWidth());
        assertEquals(main.getHeight(), hover.getHeight());
        // The picture fills one side of the frame exactly and fits inside the other, whichever
        // side limits it.
        assertTrue(edited.getWidth() == main.getWidth() && edited.getHeight() <= main.getHeight()
                || edited.getHeight() == main.getHeight() && edited.getWidth() <= main.getWidth());
        // The 100x50 picture keeps its 2:1 ratio, with one pixel allowed for rounding.
        assertEquals(edited.getWidth() / 2, edited.getHeight(), 1);
        // Shown centred: the blue band runs from the picture's top row to its bottom row only.
        Bitmap shown = Screens.draw(main);
        // bx falls in the blue band at picture column 60; top and bottom are the first and last
        // rows of the drawn bitmap.
        int bx = (int) (ox + 60 * s), top = (int) oy, bottom = top + edited.getHeight() - 1;
        assertEquals(B, shown.getPixel(bx, top));
        assertEquals(B, shown.getPixel(bx, bottom));
        // Outside the bitmap the frame draws nothing, so those pixels stay 0.
        assertEquals(0, shown.getPixel(bx, top - 1));
        assertEquals(0, shown.getPixel(bx, bottom + 1));
        assertEquals(G, shown.getPixel((int) (ox + 85 * s), top + 1));
        // The start mode is 0, which the table below also gives for tab 1, the eraser.
        assertEquals(0, hover.getMode());
        assertButtons(false, false);

        // Indexed by tab position: 0 magic, 1 eraser, 2 repair, 3 zoom. The visiting order 0, 2,
        // 3, 1 switches tabs every time and ends on the eraser.
        int[] modes = {HoverView.MODE_MAGIC, 0, HoverView.MODE_REPAIR, HoverView.MODE_ZOOM};
        int[] erasePanel = {View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        // null marks a tab whose title bar is hidden.
        String[] titles = {"Select Color to Erase", null, null, "Zoom & Move"};
        for (int i : new int[] {0, 2, 3, 1}) {
            tab(i);
            assertEquals(modes[i], hover.getMode());
            assertEquals(erasePanel[i], view(R.id.lnvErase).getVisibility());
            assertEquals(i == 0, view(R.id.lnvAutoErase).isShown());
            assertEquals(i == 1 || i == 2, view(R.id.lnvEraseHeader).isShown());
            if (i == 1 || i == 2) {
                assertEquals(i == 1 ? "Eraser Brush Size :" : "Repair Brush Size :",
                        ((TextView) view(R.id.txtEraseSizeMessage)).getText().toString());
            }
            TextView title = (TextView) view(R.id.txtTitleText);
            assertEquals(titles[i] != null, title.isShown());
            if (titles[i] != null) {
                assertEquals(titles[i], title.getText().toString());
            }
        }

        view(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void brushBarsEraseRepairUndoRedoReset() {
        bar(R.id.sbEraseSize).setProgress(20);
        bar(R.id.sb_Smooth).setProgress(0);
        // An offset of 40 matches the stroke(40, ...) calls below, so the brush lands on the
        // picture points that are passed in.
        bar(R.id.sb_Offset).setProgress(40);
        // A hard-edged erase stroke clears under the brush, 40 view px above the finger only.
        stroke(40, 75, 10, 90, 10);
        assertEquals(0, Color.alpha(px(80, 10)));
        assertEquals(0, Color.alpha(px(90, 10)));
        // The point under the finger, 40 view pixels (40/s picture pixels) lower, keeps its green.
        assertEquals(G, px(80, 10 + 40 / s));
        // Column 70 lies further left of the stroke's start at 75 than the brush reaches.
        assertEquals(G, px(70, 10));
        assertButtons(true, false);
        // A smooth brush also fades pixels just outside its radius; a hard one leaves them.
        assertEquals(G, px(80, 10 + 12 / s));
        bar(R.id.sb_Smooth).setProgress(20);
        stroke(40, 80, 40);
        // With smoothing 20, a point 12 view pixels above a tap at (80, 40) becomes partly
        // transparent.
        assertTrue(Color.alpha(px(80, 40 - 12 / s)) < 255);

        // On the repair tab the same stroke puts back the green of the cropped picture.
        tab(2);
        bar(R.id.sb_Smooth).setProgress(0);
        stroke(40, 75, 10, 90, 10);
        assertEquals(G, px(80, 10));
        assertEquals(G, px(90, 10));

        // Undo takes back only the repair step, so the erased pixel shows again.
        view(R.id.imgundo).performClick();
        assertEquals(0, Color.alpha(px(80, 10)));
        assertButtons(true, true);
        view(R.id.imgredo).performClick();
        assertEquals(G, px(80, 10));
        assertButtons(true, false);
        // Reset restores every pixel, including the smooth tap at (80, 40), and disables both
        // buttons because the history is emptied.
        view(R.id.imgreset).performClick();
        assertEquals(G, px(80, 40));
        assertButtons(false, false);
    }

    @Test
    public void magicClearsTouchedRegionAndThresholdWidensIt() throws Exception {
        tab(0);
        // The bar's current offset is used as the finger distance so that the tap lands on picture
        // point (20, 25).
        float space = bar(R.id.sb_Offset).getProgress();
        stroke(space, 20, 25);
        // Opposite corners of the left green band are cleared, so the whole connected band goes,
        // not just the tapped spot.
        assertEquals(0, Color.alpha(px(2, 2)));
        assertEquals(0, Color.alpha(px(38, 48)));
        // At the default threshold the near green survives, and the right green band is untouched
        // although it has the same colour, because it is not connected to the tap.
        assertEquals(N, px(45, 25));
        assertEquals(G, px(85, 25));
        assertButtons(true, false);

        SeekBar threshold = bar(R.id.sb_AutoErasePortion);
        threshold.setProgress(40);
        // The listener is called directly because setProgress alone reports no end of tracking,
        // and the wait below expects refreshTask to run after it.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertTrue(Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.refreshTask.getStatus() == AsyncTask.Status.FINISHED;
            }
        }, 5000));
        // Threshold 40 also takes the near green band, while blue and the separate green band
        // stay.
        assertEquals(0, Color.alpha(px(45, 25)));
        assertEquals(B, px(60, 25));
        assertEquals(G, px(85, 25));
        // The wider pass replaced the tap's step: one undo brings back both colours.
        view(R.id.imgundo).performClick();
        assertEquals(G, px(20, 25));
        assertEquals(N, px(45, 25));
        // Undo is disabled after a single undo, so the tap and the wider pass left just one step.
        assertButtons(false, true);
    }

    @Test
    public void touchAfterZoomHitsRightPixelAndDoneOpensColorsView() {
        tab(3);
        // The centre of the view is the focus of the pinch.
        float fx = hover.getWidth() / 2f, fy = hover.getHeight() / 2f;
        // Pinch to twice the size about the centre, then drag by (30, 20).
        send(MotionEvent.ACTION_DOWN, fx - 40, fy);
        // A second finger goes down with pointer index 1, 80 pixels from the first.
        send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fx - 40, fy, fx + 40, fy);
        // The fingers move to 160 pixels apart, doubling their spacing, which the test treats as a
        // scale of 2.
        send(MotionEvent.ACTION_MOVE, fx - 80, fy, fx + 80, fy);
        send(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fx - 80, fy, fx + 80, fy);
        send(MotionEvent.ACTION_UP, fx - 80, fy);
        // A one-finger drag from (10, 10) to (40, 30) pans by (30, 20).
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_MOVE, 40, 30);
        send(MotionEvent.ACTION_UP, 40, 30);

        tab(1);
        bar(R.id.sbEraseSize).setProgress(10);
        bar(R.id.sb_Smooth).setProgress(0);
        float x = (30 + .5f) * s, y = (15 + .5f) * s, space = bar(R.id.sb_Offset).getProgress();
        // Applies the zoom to the unzoomed view point: double its distance from the centre, then
        // add the pan. Example: a point 50 pixels right of centre ends up 100 + 30 pixels right of
        // it.
        float vx = fx + 2 * (ox + x - fx) + 30, vy = fy + 2 * (oy + y - fy) + 20;
        send(MotionEvent.ACTION_DOWN, vx, vy + space);
        send(MotionEvent.ACTION_UP, vx, vy + space);
        assertEquals(0, Color.alpha(px(30, 15)));
        // The picture pixel under the zoomed finger's raw position stays green, so the touch was
        // mapped back through the zoom.
        assertEquals(G, px((vx - ox) / s, (vy - oy) / s));

        view(R.id.imgDone).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ColorsView.class.getName(), started.getComponent().getClassName());
        // The stored bitmap matches the editor's bitmap pixel for pixel.
        assertTrue(hover.getEditedBitmap().sameAs(EditorState.editedBitmap));
        ColorsView colors = Robolectric.buildActivity(ColorsView.class, started).setup().get();
        ImageView shown = (ImageView) colors.findViewById(R.id.iv_back_img);
        // The colours screen shows the same stored bitmap instance, not a copy.
        assertSame(EditorState.editedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
