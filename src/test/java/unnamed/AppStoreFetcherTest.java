/*
 * Tests the store fetcher against the local stub server: the three grid loaders, one-time app
 * registration and the behaviour when a request fails. setUp starts a fresh server and a home
 * activity as host for each test, and tearDown stops the server. load() swaps the host's content
 * for a new RecyclerView, runs one loader, waits until the expected number of children is laid out
 * and checks the three-column grid. Names and logos compared here come from the stub server's
 * fixtures.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvarex.gangsterphotoeditor.MainActivity;
import com.welvarex.gangsterphotoeditor.R;
import com.welvarex.gangsterphotoeditor.Screens;
import com.welvarex.gangsterphotoeditor.TrendingApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStoreFetcherTest {

    /**
     * The tapped app's package suffix is appended to this prefix to form the expected data of the
     * view intent.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";
    StubServer server;
    MainActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue(Screens.waitUntil(condition, 10000));
    }

    static List<String> names(RecyclerView grid) {
        return Screens.texts(grid, new ArrayList<String>());
    }

    static int mid(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Comparing the centre pixel shows which logo is shown without comparing whole bitmaps.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    // The tapped item's store page.
    void assertTapOpens(RecyclerView grid, int position, String app) {
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + app, intent.getDataString());
    }

    RecyclerView load(int call, String url, final int count) throws Exception {
        final RecyclerView grid = new RecyclerView(host);
        host.setContentView(grid);
        // call picks the loader: 0 recommended, 1 awesome, anything else you may like.
        if (call == 0) {
            AppStoreFetcher.loadRecommendedAppsAlt(host, url, grid);
        } else if (call == 1) {
            AppStoreFetcher.loadAwesomeApps(host, url, grid);
        } else {
            AppStoreFetcher.loadYouMayLikeApps(host, url, grid);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == count;
            }
        });
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        return grid;
    }

    @Test
    public void launcherShowsRecommendedAppsWithLogos() throws Exception {
        TrendingApp launcher = Robolectric.buildActivity(TrendingApp.class).setup().get();
        final RecyclerView grid = (RecyclerView) launcher.findViewById(R.id.my_recycler_view_home);
        final Bitmap logo1 = BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream("stubserver/logo1.png"));
        final Bitmap logo2 = BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream("stubserver/logo2.png"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all four items and for the first two logos to arrive, matching the
                // stub server's logo files by centre pixel.
                return grid.getChildCount() == 4
                        && mid(logo(grid, 0)) == logo1.getPixel(logo1.getWidth() / 2, logo1.getHeight() / 2)
                        && mid(logo(grid, 1)) == logo2.getPixel(logo2.getWidth() / 2, logo2.getHeight() / 2);
            }
        });
        assertEquals(Arrays.asList("Sample Notes", "Sample Weather", "Sample Timer", "Sample Recipes"), names(grid));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getAdapter() instanceof MoreAppsAdapter);
        // The empty logo_url keeps the layout's placeholder.
        assertEquals(mid(launcher.getResources().getDrawable(R.drawable.ic_launcher)), mid(logo(grid, 2)));
        assertTapOpens(grid, 1, "weather");
    }

    static Drawable logo(RecyclerView grid, int position) {
        return ((ImageView) grid.getChildAt(position).findViewById(R.id.app_logo)).getDrawable();
    }

    @Test
    public void publicLoadsFillGridsAndTapsOpenStore() throws Exception {
        String url = server.baseUrl() + "/apps.json";
        // The same document feeds all three loaders, and each one reads its own list from it: 4, 3
        // and 3 items.
        RecyclerView grid = load(0, url, 4);
        assertEquals(Arrays.asList("Sample Notes", "Sample Weather", "Sample Timer", "Sample Recipes"), names(grid));
        grid = load(1, url, 3);
        assertEquals(Arrays.asList("Sample Calendar", "Sample Flashlight", "Sample Compass"), names(grid));
        assertTapOpens(grid, 2, "compass");
        grid = load(2, url, 3);
        assertEquals(Arrays.asList("Sample Music", "Sample Puzzle", "Sample Reader"), names(grid));
        // The third loader uses a different adapter and item layout, with imglogo in place of
        // app_logo.
        assertTrue(grid.getAdapter() instanceof AppListAdapter);
        assertNotNull(grid.getChildAt(0).findViewById(R.id.imglogo));
        assertTapOpens(grid, 1, "puzzle");
    }

    @Test
    public void registersOnceAndRetriesAfterError() throws Exception {
        final SharedPreferences preferences = host.getSharedPreferences("AppUserData", 0);
        // With the server down the registration fails; the log tag "Data Send " marks that the
        // attempt ended.
        server.stop();
        AppStoreFetcher.registerAppOnce(host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("Data Send ").isEmpty();
            }
        });
        // Status stays 0 after the failure, so the next call tries again.
        assertEquals(0, preferences.getInt("Status", 0));
        server = StubServer.start();
        AppStoreFetcher.registerAppOnce(host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.getInt("Status", 0) == 1;
            }
        });
        // With Status now 1 a third call sends nothing; waiting 1 s without a second registration
        // shows that.
        AppStoreFetcher.registerAppOnce(host);
        assertFalse(Screens.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.registeredPackages().size() > 1;
            }
        }, 1000));
        // Exactly one registration arrived, carrying the host's package name.
        assertEquals(Collections.singletonList(host.getPackageName()), server.registeredPackages());
    }

    @Test
    public void keepsItemsBeforeBreakAndGridOnFailure() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The second item lacks logo_url and app_package. The test expects parsing to stop
                // there, keeping A and dropping C.
                byte[] body = ("{\"awesome\":[{\"app_name\":\"A\",\"logo_url\":\"\",\"app_package\":\"a\"},"
                        + "{\"app_name\":\"B\"},{\"app_name\":\"C\",\"logo_url\":\"\",\"app_package\":\"c\"}]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        broken.start();
        String url = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        // One child is expected: only the item before the broken one.
        RecyclerView grid = load(1, url, 1);
        assertEquals(Collections.singletonList("A"), names(grid));
        RecyclerView.Adapter adapter = grid.getAdapter();
        // stop(0) closes at once, so the next load fails to connect.
        broken.stop(0);
        AppStoreFetcher.loadAwesomeApps(host, url, grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("Get More Apps  ").isEmpty();
            }
        });
        // The failed load logs under "Get More Apps  " and leaves the grid's adapter and items as
        // they were.
        assertSame(adapter, grid.getAdapter());
        assertEquals(Collections.singletonList("A"), names(grid));
    }
}
