/*
 * Robolectric tests that drive the compose screen ColorsView end to end. Each test starts from a
 * fresh activity over a 200x100 green picture with a red block. It clicks buttons, sends synthetic
 * touches and reads back drawn pixels, dialogs, toasts and started intents. Helpers map a picture
 * pixel to its screen position, find views by class, write PNG files and locate a sticker's colour
 * on screen. Idling the main looper after each click lets posted work finish before asserting. The
 * static EditorState and ColorsView fields carry results between screens.
 */
package com.welvarex.gangsterphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.welvarex.gangsterphotoeditor.textdemo.StickerTextView;
import com.welvarex.gangsterphotoeditor.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.EditorState;
import unnamed.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class ColorsViewTest {
    ColorsView a;
    /**
     * Event time in milliseconds; each touch adds 20, so events arrive in order with a nonzero
     * gap.
     */
    long t;

    @Before
    public void open() {
        // The picture the editor hands on: green with a red block at (10..19, 10..19).
        Bitmap pic = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.GREEN);
        Paint p = new Paint();
        p.setColor(Color.RED);
        new Canvas(pic).drawRect(10, 10, 20, 20, p);
        EditorState.editedBitmap = pic;
        // Cleared so a background left by an earlier test does not carry into this one.
        EditorState.backgroundBitmap = null;
        a = Robolectric.buildActivity(ColorsView.class).setup().get();
        // Runs anything the activity posted to the main looper during setup before the test
        // starts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    Intent next(Class<?> c) {
        // If no activity was started this fails with a NullPointerException rather than an
        // assertion message.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    // Picture pixel (x, y) as placed on the screen: its centre sits at (focusX, focusY).
    int onScreen(Bitmap shot, int x, int y) {
        // The picture is 200x100, so its top-left sits at focus minus (100, 50). For example,
        // focus (360, 400) puts pixel (15, 15) at (275, 365).
        return shot.getPixel((int) a.focusX - 100 + x, (int) a.focusY - 50 + y);
    }

    static void near(int want, int got) {
        // Each channel may differ by up to 11, which absorbs JPEG rounding; a failure shows the
        // pixel in hex.
        assertTrue(Integer.toHexString(got), Math.abs(Color.red(want) - Color.red(got)) < 12
                && Math.abs(Color.green(want) - Color.green(got)) < 12 && Math.abs(Color.blue(want) - Color.blue(got)) < 12);
    }

    void touch(View v, int action, float... xy) {
        t += 20;
        // Goes through dispatchTouchEvent, so the view's own touch handling runs as it would for a
        // real touch.
        v.dispatchTouchEvent(Screens.event(t, action, 1, xy));
    }

    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        // Depth-first, so the first match in child order wins; returns null when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static File png(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the decoded file is exactly the blue bitmap.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void pictureShowsOverBackgroundAndFollowsDragAndTwist() {
        Bitmap shot = Screens.draw(a.findViewById(R.id.rlsave));
        // Pixel (15, 15) lies in the red block and (150, 50) in the green; the screen corner shows
        // the white background.
        assertEquals(Color.RED, onScreen(shot, 15, 15));
        assertEquals(Color.GREEN, onScreen(shot, 150, 50));
        assertEquals(Color.WHITE, shot.getPixel(1, 1));

        View img = a.findViewById(R.id.iv_back_img);
        float[] before = new float[9], after = new float[9];
        a.baseImage.getImageMatrix().getValues(before);
        // A one-finger drag from (100, 200) to (130, 220) over two moves must shift the matrix
        // translation by their total, (30, 20).
        touch(img, MotionEvent.ACTION_DOWN, 100, 200);
        touch(img, MotionEvent.ACTION_MOVE, 110, 205);
        touch(img, MotionEvent.ACTION_MOVE, 130, 220);
        touch(img, MotionEvent.ACTION_UP, 130, 220);
        a.baseImage.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01);

        // Two fingers turn a quarter turn about their midpoint.
        touch(img, MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down at index 1, which the action carries in its upper bits.
        touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(img, MotionEvent.ACTION_MOVE, 150, 150, 150, 250);
        a.baseImage.getImageMatrix().getValues(after);
        // The fingers go from a horizontal line to a vertical one about the same midpoint (150,
        // 200), a 90-degree turn. At scale 1, cos 90 = 0 fills the scale cell and sin 90 = ±1 the
        // skew cell.
        assertEquals(0, after[Matrix.MSCALE_X], 0.01);
        assertEquals(1, Math.abs(after[Matrix.MSKEW_Y]), 0.01);
    }

    @Test
    public void pickedColourIsSavedAsJpegAndShown() {
        click(R.id.ivcolor);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(d.getWindow().getDecorView(), ColorPickerView.class);
        // The right edge of the wheel is full red.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen colour lands on the background view as a ColorDrawable.
        assertEquals(Color.RED, ((ColorDrawable) ColorsView.backgroundImage.getBackground()).getColor());

        // Saving writes exactly one JPEG, named IMG_ plus an 8-digit and a 6-digit stamp, into the
        // Pictures folder. It then starts shareView with that file's absolute path under
        // image_path.
        click(R.id.ivsave);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StorageHelper.folderName);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        Intent i = next(shareView.class);
        assertEquals(saved[0].getAbsolutePath(), i.getStringExtra("image_path"));
        Activity share = Robolectric.buildActivity(shareView.class, i).setup().get();
        Bitmap jpeg = shown((ImageView) share.findViewById(R.id.imageView_final));
        // The decoded JPEG is red at the corner, where the picked background shows, and keeps the
        // picture's green at its screen spot, within JPEG tolerance.
        near(Color.RED, jpeg.getPixel(2, 2));
        near(Color.GREEN, onScreen(jpeg, 150, 50));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        // A plain file stands where the output folder goes, so the JPEG cannot be opened.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StorageHelper.folderName);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        click(R.id.ivsave);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // saveImage itself also returns null when the file cannot be written.
        assertNull(a.saveImage());
    }

    @Test
    public void backgroundPageAndNone() {
        click(R.id.ivBackground);
        Activity page = Robolectric.buildActivity(MybgActivity.class, next(MybgActivity.class)).setup().get();
        idle();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recycler_view);
        // Taps the second background. The page finishes and stores bg2 as the shared background,
        // and the compose screen then shows that very bitmap.
        grid.getChildAt(1).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertTrue(EditorState.backgroundBitmap.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.bg2)));
        assertSame(EditorState.backgroundBitmap, shown(ColorsView.backgroundImage));

        click(R.id.ivNone);
        // None replaces the background with the none drawable.
        assertTrue(shown(ColorsView.backgroundImage).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.none)));
    }

    void resolvable(Intent i) {
        // Registers a fake activity for the intent so the package manager resolves it and the
        // chooser has a target.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "picker.app";
        info.activityInfo.name = "picker.app.Pick";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, info);
    }

    ShadowActivity.IntentForResult chooser(int button) {
        click(button);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Camera and gallery both use request code 1 and wrap their intent in a chooser.
        assertEquals(1, r.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        return r;
    }

    // The host's MediaStore shadow hands back a blank 100x100 bitmap; this reads the picked
    // image as the platform does.
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            InputStream in = cr.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        }
    }

    // Starting a capture intent, the platform has the media provider scan its file (apps
    // targeting < 30); none runs here, so the scan hands back the file's own Uri.
    @Implements(MediaStore.class)
    public static class MediaScan {
        @Implementation
        protected static Uri scanFile(ContentResolver cr, File file) {
            return Uri.fromFile(file);
        }
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp", shadows = {PlatformMedia.class, MediaScan.class})
    public void galleryAndCameraResultsBecomeBackground() throws Exception {
        // With no camera or gallery app, each button still opens a chooser, which says none can.
        Intent none = chooser(R.id.ivCam).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, none.getAction());
        none = chooser(R.id.ivGallery).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, none.getAction());
        resolvable(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ShadowActivity.IntentForResult r = chooser(R.id.ivGallery);
        // The 1400x700 pick comes back as a 700x350 background on this screen size, the same 2:1
        // shape at half size.
        File photo = png(new File(a.getCacheDir(), "pick.png"), 1400, 700);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap bg = shown(ColorsView.backgroundImage);
        assertEquals(700, bg.getWidth());
        assertEquals(350, bg.getHeight());

        // The camera writes where the capture intent asks; a landscape shot is turned upright.
        r = chooser(R.id.ivCam);
        // The capture intent inside the chooser carries the output Uri in EXTRA_OUTPUT, and the
        // test writes the photo there itself.
        Uri out = ((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(out.getPath()), 1400, 700);
        // A camera result has no data intent; the screen reads the file it asked the camera to
        // write.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        bg = shown(ColorsView.backgroundImage);
        assertEquals(350, bg.getWidth());
        // The 1400x700 shot becomes 350x700: halved as with the gallery pick, and turned a quarter
        // to portrait.
        assertEquals(700, bg.getHeight());

        r = chooser(R.id.ivGallery);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the current background bitmap in place.
        assertSame(bg, shown(ColorsView.backgroundImage));
    }

    // Bounds of the sticker's own colour in a drawing of the sticker view.
    int[] box(View v, int colour) {
        Bitmap b = Screens.draw(v);
        // Starts inverted, with minimums at the size and maximums at -1, so any matching pixel
        // narrows it; with no match it stays inverted.
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == colour) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x);
                    r[3] = Math.max(r[3], y);
                }
            }
        }
        // Left, top, right and bottom, all inclusive.
        return r;
    }

    @Test
    public void stickerCategoriesAddStickersThatMoveScaleRotateAndDelete() {
        // Six category buttons, the item count each dialog's grid must show, and the second
        // drawable of each category, which the loop taps.
        int[] buttons = {R.id.sticker_ch, R.id.sticker3, R.id.sticker6, R.id.sticker8, R.id.sticker18, R.id.sticker20};
        int[] counts = {11, 11, 10, 9, 10, 9};
        int[] seconds = {R.drawable.st_ch2, R.drawable.st_ch2, R.drawable.st_f2, R.drawable.st_h2, R.drawable.st_r2, R.drawable.st_t2};
        StickerView s = null;
        int colour = 0;
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Dialog d = ShadowDialog.getLatestDialog();
            RecyclerView grid = (RecyclerView) d.findViewById(R.id.recycler_view);
            assertEquals(counts[i], grid.getAdapter().getItemCount());
            // Tapping grid item 1 closes the dialog and adds one sticker to the canvas layout,
            // showing that drawable's colour at the sticker's centre.
            grid.getChildAt(1).performClick();
            idle();
            assertFalse(d.isShowing());
            assertEquals(i + 1, ColorsView.stickerViews.size());
            s = (StickerView) ColorsView.stickerViews.get(i);
            assertSame(a.canvasLayout, s.getParent());
            colour = BitmapFactory.decodeResource(a.getResources(), seconds[i]).getPixel(24, 24);
            assertEquals(colour, Screens.draw(s).getPixel(s.getWidth() / 2, s.getHeight() / 2));
        }
        int[] b0 = box(s, colour);
        // Centre of the coloured box and half its width; for a box from 100 to 199, cx is 150 and
        // h is 50.
        float cx = (b0[0] + b0[2] + 1) / 2f, cy = (b0[1] + b0[3] + 1) / 2f, h = (b0[2] - b0[0] + 1) / 2f;
        touch(s, MotionEvent.ACTION_DOWN, cx, cy);
        touch(s, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(s, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        int[] b1 = box(s, colour);
        // A drag that starts inside the sticker moves its box by exactly (20, 10).
        assertEquals(b0[0] + 20, b1[0]);
        assertEquals(b0[1] + 10, b1[1]);
        cx += 20;
        cy += 10;
        // The corner handle: drawn out along the diagonal it doubles the size ...
        touch(s, MotionEvent.ACTION_DOWN, cx + h, cy + h);
        touch(s, MotionEvent.ACTION_MOVE, cx + 2 * h, cy + 2 * h);
        touch(s, MotionEvent.ACTION_UP, cx + 2 * h, cy + 2 * h);
        int[] b2 = box(s, colour);
        // The width doubles, within 3 pixels.
        assertEquals(2 * (b1[2] - b1[0]), b2[2] - b2[0], 3);
        // ... and swung round the centre at the same distance it turns the sticker by 45 degrees.
        h *= 2;
        touch(s, MotionEvent.ACTION_DOWN, cx + h, cy + h);
        // (h, h) and (h·1.4142, 0) are both h·1.4142 from the centre and 45 degrees apart.
        touch(s, MotionEvent.ACTION_MOVE, cx + h * 1.4142f, cy);
        touch(s, MotionEvent.ACTION_UP, cx + h * 1.4142f, cy);
        // After the turn the drawing is blue at the point where the handle was released.
        assertEquals(Color.BLUE, Screens.draw(s).getPixel((int) (cx + h * 1.4142f), (int) cy));
        // The delete handle sits on the turned top-left corner.
        touch(s, MotionEvent.ACTION_DOWN, cx - h * 1.4142f, cy);
        idle();
        assertNull(s.getParent());
        // Six stickers minus the deleted one leaves five.
        assertEquals(5, ColorsView.stickerViews.size());
    }

    @Test
    public void typedTextBecomesTextSticker() {
        click(R.id.textfont);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Text editing opens for a result, with request code 101.
        assertEquals(101, r.requestCode);
        TextDemoActivity editor = Robolectric.buildActivity(TextDemoActivity.class, r.intent).setup().get();
        // An empty text is refused with a toast and no result.
        editor.findViewById(R.id.btnDone).performClick();
        assertEquals("Please type a text", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.editText)).setText("Boss");
        editor.findViewById(R.id.btnDone).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap text = TextDemoActivity.textBitmap;
        // The one-line word renders wider than tall.
        assertTrue(text.getWidth() > text.getHeight());

        // The compose screen takes TextDemoActivity.textBitmap rather than the result data, so a
        // null intent is enough.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        StickerTextView sticker = find(a.canvasLayout, StickerTextView.class);
        assertSame(text, shown((ImageView) sticker.getMainView()));
    }

    @Test
    public void flipMirrorsThePictureAndShareShowsIt() {
        click(R.id.ivFlip);
        Bitmap flipped = shown(a.baseImage);
        // Mirroring moves the red block from x = 15 to 199 - 15 = 184 in the 200-wide picture.
        assertEquals(Color.RED, flipped.getPixel(199 - 15, 15));
        assertEquals(Color.GREEN, flipped.getPixel(15, 15));

        click(R.id.ivshare);
        Activity share = Robolectric.buildActivity(shareView.class, next(shareView.class)).setup().get();
        Bitmap sent = shown((ImageView) share.findViewById(R.id.imageView_final));
        // The shared bitmap is the composed screen itself: the flipped picture at its screen spot,
        // with the white background at the corner.
        assertSame(EditorState.editedBitmap, sent);
        assertEquals(Color.RED, onScreen(sent, 199 - 15, 15));
        assertEquals(Color.WHITE, sent.getPixel(1, 1));
    }

    @Test
    public void homeDialogButtons() {
        click(R.id.ivHome);
        Dialog d = ShadowDialog.getLatestDialog();
        // button2 only dismisses the dialog.
        d.findViewById(R.id.button2).performClick();
        idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        click(R.id.ivHome);
        d = ShadowDialog.getLatestDialog();
        // button1 starts MainActivity but keeps this screen open.
        d.findViewById(R.id.button1).performClick();
        idle();
        assertFalse(d.isShowing());
        next(MainActivity.class);
        assertFalse(a.isFinishing());

        click(R.id.ivHome);
        // button saves the image, opens shareView with the saved path and finishes this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        idle();
        // The saved image opens the share screen, which has its own home button; nothing else.
        assertTrue(new File(next(shareView.class).getStringExtra("image_path")).exists());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    void panels(int rlsave1, int lin, int bgs) {
        // Expected visibility of the three panels, in this order.
        assertEquals(rlsave1, a.findViewById(R.id.rlsave1).getVisibility());
        assertEquals(lin, a.findViewById(R.id.lin).getVisibility());
        assertEquals(bgs, a.findViewById(R.id.bgslayout).getVisibility());
    }

    @Test
    public void panelsToggleAndBackCloses() {
        int v = View.VISIBLE, i = View.INVISIBLE;
        // ivbgs and ivmore each show rlsave1 with their own panel and hide the other one. Pressing
        // the button of the panel already shown hides all three.
        click(R.id.ivbgs);
        panels(v, i, v);
        click(R.id.ivmore);
        panels(v, v, i);
        click(R.id.ivbgs);
        panels(v, i, v);
        click(R.id.ivbgs);
        panels(i, i, i);
        click(R.id.ivmore);
        panels(v, v, i);
        click(R.id.ivmore);
        panels(i, i, i);

        // Cleared first, so the assertion proves that back press sets both flags.
        EditorState.editorClosed = false;
        EditorState.editorExited = false;
        click(R.id.ivBackPress);
        assertTrue(EditorState.editorClosed && EditorState.editorExited);
        assertTrue(a.isFinishing());
    }
}
