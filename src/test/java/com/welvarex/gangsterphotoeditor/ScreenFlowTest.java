/*
 * Walks the app's screens: launcher, home, crop, share and the interstitial helper, checking which
 * activity each click starts and what it carries. next() takes the oldest intent from the shadow
 * application's queue of started activities, so each check uses up one intent and
 * assertNull(next()) shows nothing else was started. Each screen is built with start() from the
 * intent that was captured, so a test follows the same extras a real launch would carry. png()
 * writes a half red, half blue picture to the cache directory for the crop and share screens to
 * load.
 */
package com.welvarex.gangsterphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.AdManager;
import unnamed.EditorData;

@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    Intent next() {
        // Returns null once every started intent has been taken.
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // A PNG whose left half is red and right half blue.
    File png(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the blue fill to the right half, so the left half keeps the red from
        // eraseColor.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        // The file name comes from the size, so pictures of different sizes go to separate files.
        File file = new File(app.getCacheDir(), width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    Imgcrop crop(File file) {
        // The "crop" extra carries the file Uri as a string.
        return start(Imgcrop.class, new Intent(app, Imgcrop.class).putExtra("crop", Uri.fromFile(file).toString()));
    }

    @Test
    public void launcherSkipPrivacyBackAndExit() {
        TrendingApp launcher = start(TrendingApp.class, null);
        click(launcher, R.id.skipLayout);
        assertStarts(MainActivity.class, next());
        click(launcher, R.id.privacy);
        Intent privacy = next();
        assertStarts(WebviewActivity.class, privacy);
        WebviewActivity web = start(WebviewActivity.class, privacy);
        assertEquals(web.getString(R.string.PRIVACY_POLICY_URL), shadowOf(web.webView).getLastLoadedUrl());
        // Back from the web view also opens the exit dialog screen.
        web.onBackPressed();
        assertStarts(BackPressed.class, next());
        launcher.onBackPressed();
        Intent exit = next();
        assertStarts(BackPressed.class, exit);
        // Back on the launcher started exactly one screen.
        assertNull(next());
        // The same exit intent is built twice so that both buttons can be tested; each one
        // finishes its screen.
        BackPressed yes = start(BackPressed.class, exit);
        click(yes, R.id.btnYes);
        assertTrue(yes.isFinishing());
        BackPressed no = start(BackPressed.class, exit);
        click(no, R.id.btnNo);
        assertTrue(no.isFinishing());
    }

    @Test
    public void homePickOpensCropAndCancelStays() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        click(home, R.id.btnPickPhoto);
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(next());
        Uri picked = Uri.fromFile(png(40, 30));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next();
        assertStarts(Imgcrop.class, crop);
        // The picked Uri is handed on unchanged as the "crop" extra.
        assertEquals(picked.toString(), crop.getStringExtra("crop"));
    }

    @Test
    public void cropShowsPictureAndHandsScaledCropToEditor() throws Exception {
        Imgcrop screen = crop(png(800, 400));
        final CropImageView view = (CropImageView) screen.findViewById(R.id.CropImageView);
        // The picture may load off the main thread, so the test waits up to 10 s for the drawable.
        assertTrue(Screens.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() != null;
            }
        }, 10000));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        // Column 700 of 800 lies in the blue right half.
        assertEquals(Color.BLUE, shown.getPixel(700, 200));
        assertEquals(View.GONE, screen.findViewById(R.id.fb_banner_container_crop).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.admon_banner_container_crop).getVisibility());
        // Cleared so that the checks below prove the crop step sets it.
        EditorData.currentBitmap = null;
        click(screen, R.id.btnCrop);
        Bitmap cropped = EditorData.currentBitmap;
        // The whole 800x400 picture comes back scaled to 500x250, keeping 2:1, so red lies left of
        // column 250 and blue right of it.
        assertEquals(500, cropped.getWidth());
        assertEquals(250, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(100, 125));
        assertEquals(Color.BLUE, cropped.getPixel(400, 125));
        assertSame(cropped, EditorData.croppedBitmap);
        // One editor screen, not two stacked.
        Intent editor = next();
        assertStarts(ImageEditorActivity1.class, editor);
        // FLAG_ACTIVITY_CLEAR_TOP is set so that an editor already on the stack is reused.
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(next());
        click(screen, R.id.btnBack);
        assertStarts(MainActivity.class, next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scaleBranchesAndDeniedPermissionToast() throws Exception {
        Imgcrop screen = crop(png(10, 10));
        // The longer side is capped at 500 and the ratio is kept: 1000x600 gives 500x300 and
        // 600x1000 gives 300x500.
        Bitmap wide = screen.scaleToSize(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888), 500);
        Bitmap tall = screen.scaleToSize(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888), 500);
        assertEquals(500 + "x" + 300, wide.getWidth() + "x" + wide.getHeight());
        assertEquals(300 + "x" + 500, tall.getWidth() + "x" + tall.getHeight());
        // Empty results count as a denied permission and produce the toast.
        screen.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Required permissions are not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareShowsImageWritesItAndAimsChooser() throws Exception {
        File file = png(300, 200);
        shareView screen = start(shareView.class, new Intent(app, shareView.class).putExtra("image_path", file.getPath()));
        ImageView image = (ImageView) screen.findViewById(R.id.imageView_final);
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(file.getPath(), ((TextView) screen.findViewById(R.id.tvPath)).getText().toString());
        int[] buttons = {R.id.share, R.id.sharewhatsapp, R.id.shareInsta, R.id.shareFacebook};
        // null means the plain chooser with no package set; the other entries aim the send intent
        // at one app each.
        String[] packages = {null, "com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        // Every share writes the shown image to this fixed file; deleting it before each click
        // makes every check read a fresh write.
        File out = new File(app.getExternalCacheDir(), "logicchip.png");
        for (int i = 0; i < buttons.length; i++) {
            out.delete();
            click(screen, buttons[i]);
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], send.getPackage());
            assertEquals(Uri.fromFile(out), send.getParcelableExtra(Intent.EXTRA_STREAM));
            Bitmap written = BitmapFactory.decodeFile(out.getPath());
            // The written file has the ImageView's size, not the 300x200 source, so the share
            // saves what the view draws.
            assertEquals(image.getWidth(), written.getWidth());
            assertEquals(image.getHeight(), written.getHeight());
            int y = written.getHeight() / 2;
            // 20 pixels either side of the middle falls in the red half and the blue half.
            assertEquals(Color.RED, written.getPixel(written.getWidth() / 2 - 20, y));
            assertEquals(Color.BLUE, written.getPixel(written.getWidth() / 2 + 20, y));
        }
        click(screen, R.id.img_home);
        assertStarts(MainActivity.class, next());
        click(screen, R.id.img_back_done);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialStartsNextScreenOnceOnlineAndOffline() {
        MainActivity host = start(MainActivity.class, null);
        AdManager ads = new AdManager(host);
        // Online first, then with no network at all.
        for (int i = 0; i < 2; i++) {
            // Pass 0 runs online and pass 1 runs with every network down.
            assertEquals(i == 0, AdManager.isOnline(host));
            ads.showInterstitial(new Intent(host, BackPressed.class));
            assertStarts(BackPressed.class, next());
            // Advancing 5 s of looper time starts nothing more, so the next screen is started
            // exactly once even if a delayed callback runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(next());
            // Disconnects every network before the offline pass.
            for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
                shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
        }
    }
}
