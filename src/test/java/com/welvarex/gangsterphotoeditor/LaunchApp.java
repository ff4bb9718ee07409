/*
 * Beyond the steps listed on the class, the launcher class is found by reflection from the
 * package's launch intent, so the run follows the activity the manifest declares. Neither wait is
 * asserted; a slow network only yields a screenshot with less on it. The stub server is stopped in
 * the finally block even if a step throws.
 */
package com.welvarex.gangsterphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app's start in its host here (not a unit test; README: mvn -q test -Dtest=LaunchApp):
 * starts the stub server, launches the MAIN / LAUNCHER activity of the manifest, lets the network
 * settle, writes target/screens/launch.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the declared launcher is not an Activity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            Screens.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The condition expects the launcher's layout to contain this grid; without it
                    // the cast view is null and the call throws.
                    RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view_home);
                    return grid.getAdapter() != null && grid.getChildCount() > 0;
                }
            }, 10000);
            // Give the logos a moment to arrive.
            Screens.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Always false, so this wait runs the main looper for the full 1.5 s.
                    return false;
                }
            }, 1500);
            View window = activity.getWindow().getDecorView();
            File dir = new File("target/screens");
            // The directory's mkdirs result is ignored; an existing directory is kept and the file
            // is overwritten.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "launch.png"));
            Screens.draw(window).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Activity: " + activity.getClass().getName());
            // Lists the shown, non-empty TextView texts in depth-first order.
            System.out.println("Shows: " + Screens.texts(window, new ArrayList<String>()));
        } finally {
            server.stop();
        }
    }
}
