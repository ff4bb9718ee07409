/*
 * Calls a remote app-listing service through Volley. One method posts this app's package name
 * until a post succeeds. Four methods fetch a JSON document, read one named array of apps from it
 * and fill a RecyclerView as a three-column grid. The fetch methods differ only in the array key
 * they read and, for loadYouMayLikeApps, in the adapter they use. Each request gets a 20-second
 * initial timeout and goes through VolleySingleton's queue, and results arrive in Volley listeners
 * rather than as return values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvarex.gangsterphotoeditor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreFetcher {

    /**
     * Reads a flag from the private AppUserData preferences; 0, the default, means no post has
     * succeeded yet. Only a successful response sets it to 1, so a failed post is sent again on
     * the next call, and each call made before the first response arrives sends its own post.
     */
    public static void registerAppOnce(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("AppUserData", Context.MODE_PRIVATE);
        int flag = preferences.getInt("Status", 0);
        if (flag == 0) {
            StringRequest  request = new StringRequest(Request.Method.POST, context.getString(R.string.REGISTER_APP_URL), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // commit writes synchronously, so the flag is stored before the listener
                    // returns.
                    editor.putInt("Status", 1);
                    editor.commit();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.error("Data Send ", "Error: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("package",context.getPackageName());
                    return params;
                }
            };
            // Sets a 20 s initial timeout. With Volley's defaults of one retry and a backoff
            // multiplier of 1, a first attempt that times out is retried once with a 40 s timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Fetches url and shows the objects in its recommend array as a three-column grid through
     * MoreAppsAdapter. For the response
     * {"recommend":[{"app_name":"A","logo_url":"","app_package":"p.q"}]} one AppItem is built, and
     * its empty logo URL makes the adapter show the placeholder icon.
     */
    public static void loadRecommendedApps(final Context context, String url, final RecyclerView recyclerView) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<AppItem> apps = new ArrayList<>();
                try {
                    // Any parse failure, from the outer object or any single element, lands in the
                    // catch below. Items parsed before the failure are kept, and the adapter is
                    // still set, possibly with an empty list.
                    JSONObject obj = new JSONObject(response);
                    JSONArray appList = obj.getJSONArray("recommend");

                    // Each element must be an object holding app_name, logo_url and app_package;
                    // getString throws when a key is missing.
                    for (int i = 0; i < appList.length(); ++i) {
                        JSONObject jsonData = appList.getJSONObject(i);
                        AppItem item = new AppItem();
                        item.setName(jsonData.getString("app_name"));
                        item.setLogoUrl(jsonData.getString("logo_url"));
                        item.setPackageName(jsonData.getString("app_package"));
                        apps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each successful response installs a new adapter and layout manager, replacing
                // any set by an earlier call.
                MoreAppsAdapter adapter = new MoreAppsAdapter(apps, context);
                recyclerView.setHasFixedSize(true);
                // Three columns per row, so seven apps fill two full rows and one cell of a third.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the RecyclerView keeps whatever it
                // showed before.
                AppLog.error("Get More Apps  ", "Error: " + error.getMessage());
                error.getCause();
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same as loadRecommendedApps, with the same recommend key, adapter and grid.
     */
    public static void loadRecommendedAppsAlt(final Context context, String url, final RecyclerView recyclerView) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<AppItem> apps = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray appList = obj.getJSONArray("recommend");

                    for (int i = 0; i < appList.length(); ++i) {
                        JSONObject jsonData = appList.getJSONObject(i);
                        AppItem item = new AppItem();
                        item.setName(jsonData.getString("app_name"));
                        item.setLogoUrl(jsonData.getString("logo_url"));
                        item.setPackageName(jsonData.getString("app_package"));
                        apps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MoreAppsAdapter adapter = new MoreAppsAdapter(apps, context);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Get More Apps  ", "Error: " + error.getMessage());
                error.getCause();
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow as loadRecommendedApps, but it reads the awesome array.
     */
    public static void loadAwesomeApps(final Context context, String url, final RecyclerView recyclerView) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<AppItem> apps = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray appList = obj.getJSONArray("awesome");

                    for (int i = 0; i < appList.length(); ++i) {
                        JSONObject jsonData = appList.getJSONObject(i);
                        AppItem item = new AppItem();
                        item.setName(jsonData.getString("app_name"));
                        item.setLogoUrl(jsonData.getString("logo_url"));
                        item.setPackageName(jsonData.getString("app_package"));
                        apps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MoreAppsAdapter adapter = new MoreAppsAdapter(apps, context);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Get More Apps  ", "Error: " + error.getMessage());
                error.getCause();
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow for the you_may_like array, but rows are bound with AppListAdapter, which inflates
     * list_appstore2 instead of more_app_home, still in a three-column grid.
     */
    public static void loadYouMayLikeApps(final Context context, String url, final RecyclerView recyclerView) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<AppItem> apps = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray appList = obj.getJSONArray("you_may_like");

                    for (int i = 0; i < appList.length(); ++i) {
                        JSONObject jsonData = appList.getJSONObject(i);
                        AppItem item = new AppItem();
                        item.setName(jsonData.getString("app_name"));
                        item.setLogoUrl(jsonData.getString("logo_url"));
                        item.setPackageName(jsonData.getString("app_package"));
                        apps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppListAdapter adapter = new AppListAdapter(apps, context);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Get More Apps  ", "Error: " + error.getMessage());
                error.getCause();
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
