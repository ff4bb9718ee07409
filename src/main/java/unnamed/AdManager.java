/*
 * Shows full-screen ads from AdMob and Facebook Audience Network before or alongside starting an
 * activity, and shows a banner from either network. The constructor builds both interstitials and
 * one shared AdRequest, then starts loading both. The public show methods pick whichever ad is
 * ready. If neither is ready, they wait once for retryDelayMs and then try each network in turn.
 * Close handlers reload the ad that was just shown so a later call can find one ready. Two static
 * switches shape every path: debugMode adds a test device and debug toasts, and directLaunch
 * decides whether the intent starts before the ad or only after it closes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvarex.gangsterphotoeditor.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Each show call replaces the listener on the ad it uses, so when that ad later closes, only the
 * intent from the most recent call is launched.
 */
public class AdManager {

    /**
     * Static and shared by all instances; when true, AdMob requests register this device as a test
     * device and showDebugToast displays its messages.
     */
    private static boolean debugMode = false;
    /**
     * When true, the show methods start the intent before any ad and launchIntent does nothing, so
     * the ad appears over the new activity and no progress dialog is shown. When false, the intent
     * starts only after the ad closes or when no ad is available. preloadInterstitial runs only
     * when this is true.
     */
    private static boolean directLaunch = true;
    /**
     * The one wait, in milliseconds, before the show methods check again for a loaded ad; there is
     * a single check and no further retry.
     */
    private int retryDelayMs = 2500;
    private Context context;
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Built once in the constructor and reused for every AdMob interstitial and banner load.
     */
    private AdRequest adRequest;

    public AdManager(Context context) {
        this.context = context;
        // Ad unit ids come from string resources, so both interstitials exist before any show
        // method runs.
        fbInterstitial = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.FB_INTER));
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(context.getString(R.string.ADMOB_INTER));

        // In debug mode the request carries the uppercased MD5 of the device's Android id as the
        // test-device id.
        if(debugMode){
                    // Retrieve the android id of the device.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Register the device as an admob test device.
            adRequest = new AdRequest.Builder().addTestDevice(md5Hex(deviceId).toUpperCase()).build();
        }else {
            adRequest = new AdRequest.Builder().build();
        }

        // Loading starts at construction; the show methods only check isLoaded and never wait for
        // this load beyond retryDelayMs.
        loadInterstitials();
    }

    /**
     * Returns the lowercase hex MD5 of the message's bytes in the platform default charset: 32
     * characters for the 16-byte digest, or an empty string if MD5 is unavailable. The constructor
     * uppercases the result.
     */
    private String md5Hex (String message) {
        String tempDigest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());

            byte[] thedigest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aThedigest : thedigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255
                // and then "ff" rather than a sign-extended value; a byte of 10 gives "a", which
                // the next line pads to "0a".
                String h = Integer.toHexString(0xFF & aThedigest);
                while (h.length() < 2) h = "0" + h;
                sb.append(h);
            }
            tempDigest = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // The failure is only logged, and the method then returns the empty tempDigest.
            Log.e("MD5 Error : ", e.getMessage());
        }

        return tempDigest;
    }

    /**
     * Does nothing while debugMode is false, so the status strings passed in from every ad path
     * stay hidden.
     */
    public static void showDebugToast(Context ctx, String text){
        if (debugMode) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True as soon as any network reports CONNECTED; false when the connectivity service is
     * missing, reports no networks, or none is connected. This checks connection state only, not
     * whether ad servers can be reached.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for ( int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows an AdMob interstitial the caller has already found loaded, then replaces its listener.
     * A close reloads the ad and launches the intent; a load failure moves on to the Facebook ad
     * through showFbInterstitial.
     */
    private void showAdmobThenLaunch(final Intent intent) {
        showDebugToast(context, "Admob Inter : Success");
        admobInterstitial.show();
        // The listener stays on the ad after this call, so a failure of the reload started in
        // onAdClosed also reaches onAdFailedToLoad.
        admobInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                showDebugToast(context, "Admob Inter : " + errorCode);
                showFbInterstitial(intent);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading here keeps an ad ready for the next show call; launchIntent only acts
                // when directLaunch is false.
                admobInterstitial.loadAd(adRequest);
                launchIntent(intent);
            }
        });
    }

    /**
     * Facebook counterpart of showAdmobThenLaunch: it shows the loaded ad, reloads and launches on
     * dismiss, and on error falls back to the AdMob ad through showAdmobInterstitial.
     */
    private void showFbThenLaunch(final Intent intent) {
        showDebugToast(context, "Fb Inter : Success");
        fbInterstitial.show();
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitial.loadAd();
                launchIntent(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                showDebugToast(context, "Fb Inter : "+ adError.getErrorCode() +" - "+adError.getErrorMessage());
                // showAdmobInterstitial has no failure handler of its own, so this chain tries the
                // other network once rather than switching back and forth.
                showAdmobInterstitial(intent);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Final fallback: shows the AdMob ad if it is loaded; otherwise it starts a load and launches
     * the intent at once. The listener is replaced in both cases, so a later close of this ad
     * reloads it and launches the same intent.
     */
    private void showAdmobInterstitial(final Intent intent) {
        if (admobInterstitial.isLoaded()) {
            showDebugToast(context, "Admon Inter : Success");
            admobInterstitial.show();
        } else {
            showDebugToast(context, "Admon Inter : Not Loaded");
            admobInterstitial.loadAd(adRequest);
            launchIntent(intent);
        }
        admobInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                admobInterstitial.loadAd(adRequest);
                launchIntent(intent);
            }
        });
    }
    /**
     * Facebook mirror of showAdmobInterstitial; its onError does nothing, which ends the fallback
     * chain that showAdmobThenLaunch starts.
     */
    private void showFbInterstitial(final Intent intent) {
        if (fbInterstitial.isAdLoaded()) {
            showDebugToast(context, "Fb Inter : Success");
            fbInterstitial.show();
        }  else {
            showDebugToast(context, "Fb Inter : Not Loaded");
            fbInterstitial.loadAd();
            launchIntent(intent);
        }
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitial.loadAd();
                launchIntent(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because starting an activity from a Context that is not an
     * Activity requires it. With directLaunch true the caller has already started the intent, so
     * this does nothing.
     */
    private void launchIntent(Intent intent) {
        if (!directLaunch){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts loading both interstitials without checking whether either is already loaded or
     * loading.
     */
    public void loadInterstitials(){
        fbInterstitial.loadAd();
        admobInterstitial.loadAd(adRequest);
    }

    /**
     * Offline, the intent starts at once with no ad. Online, the AdMob ad is preferred and shown
     * now if loaded. Otherwise, after retryDelayMs, the AdMob ad and then the Facebook ad are
     * tried, and if neither is loaded the intent is launched with no ad.
     */
    public void showInterstitial(final Intent intent) {
        if (isOnline(context)) {
            // With directLaunch true the activity starts first and every later launchIntent call
            // does nothing, so any ad is shown on top of it.
            if (directLaunch){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (admobInterstitial.isLoaded()) {
                showAdmobThenLaunch(intent);
            } else {
                // Created in every waiting case but shown only when the intent has not yet
                // launched; setCancelable(false) keeps it on screen for the whole wait.
                final ProgressDialog dialog = new ProgressDialog(context, R.style.AdWaitingDailog);
                dialog.setCancelable(false);
                if (!directLaunch){
                    dialog.show();
                }
                showDebugToast(context, "Admob inter Status : Waiting...");
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one. The runnable fires once, after 2500 ms unless retryDelayMs
                // was changed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (admobInterstitial.isLoaded()) {
                            showAdmobThenLaunch(intent);
                        }else {
                            if (fbInterstitial.isAdLoaded()) {
                                showDebugToast(context, "Admob Inter : Not Loaded");
                                showFbThenLaunch(intent);
                            }else{
                                launchIntent(intent);
                            }
                        }
                        // Dismissed only after the ad call returns, so with directLaunch false the
                        // dialog covers the full wait.
                        dialog.dismiss();
                    }
                },retryDelayMs);
            }
        } else {
            // The offline path skips ads entirely and starts the intent whatever directLaunch is.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shows a Facebook banner if it loads, otherwise an AdMob banner. The container and
     * admobBanner start hidden and become visible only after a successful load, so if both loads
     * fail nothing is shown. Each call adds another Facebook view to the container.
     */
    public void showBanner(final LinearLayout container, final AdView admobBanner){
        final com.facebook.ads.AdView facebookBanner = new com.facebook.ads.AdView(context, context.getString(R.string.FB_BANNER), AdSize.BANNER_HEIGHT_50);

        container.addView(facebookBanner);
        facebookBanner.loadAd();
        container.setVisibility(View.GONE);
        admobBanner.setVisibility(View.GONE);
        // A Facebook error triggers the AdMob load. A Facebook success shows only the container,
        // which leaves admobBanner hidden.
        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showDebugToast(context, "Fb Banner : "+ adError.getErrorMessage());
                admobBanner.loadAd(adRequest);
                admobBanner.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        showDebugToast(context, "Admob Banner : Success");
                        // Both views were set GONE above, so both have to be made visible again.
                        container.setVisibility(View.VISIBLE);
                        admobBanner.setVisibility(View.VISIBLE);
                    }
                });
            }
            @Override
            public void onAdLoaded(Ad ad) {
                showDebugToast(context, "Fb Banner : Success");
                container.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Shows an interstitial without launching anything, and only when online with directLaunch
     * true. A loaded Facebook ad is shown at once. Otherwise, after retryDelayMs, the Facebook ad
     * and then the AdMob ad are shown if loaded; if neither is loaded, nothing happens.
     */
    public void preloadInterstitial(){
        if (isOnline(context) && directLaunch){
            if (fbInterstitial.isAdLoaded()) {
                     showDebugToast(context, "Fb Inter : Success");
                     fbInterstitial.show();
                        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        fbInterstitial.loadAd();
                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showDebugToast(context, "Fb Inter : "+ adError.getErrorCode() +" - "+adError.getErrorMessage());
                        // On a Facebook error the AdMob ad is shown only if it is loaded and not
                        // in the middle of a load; otherwise a load starts and nothing is shown
                        // now.
                        if (admobInterstitial.isLoaded() && !admobInterstitial.isLoading()) {
                            showDebugToast(context, "Admon Inter : Success");
                            admobInterstitial.show();
                        }else {
                            admobInterstitial.loadAd(adRequest);
                        }
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else {
                showDebugToast(context, "Fb inter Status : Waiting...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fbInterstitial.isAdLoaded()) {
                            showDebugToast(context, "Fb Inter : Success");
                            fbInterstitial.show();

                            fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }
                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    fbInterstitial.loadAd();
                                }
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    showDebugToast(context, "Fb Inter : "+ adError.getErrorCode() +" - "+adError.getErrorMessage());
                                    if (admobInterstitial.isLoaded() && !admobInterstitial.isLoading()) {
                                        showDebugToast(context, "Admon Inter : Success");
                                        admobInterstitial.show();
                                    }else {
                                        admobInterstitial.loadAd(adRequest);
                                    }
                                }
                                @Override
                                public void onAdLoaded(Ad ad) {
                                }
                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            });
                        } else {
                            if (admobInterstitial.isLoaded()) {
                                showDebugToast(context, "Fb Inter : Not Loaded");
                                admobInterstitial.show();
                                // This listener handles only load failures: a later failed load
                                // shows the Facebook ad if that one is ready. It has no close
                                // handler, so it does not reload this ad after it is dismissed.
                                admobInterstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                        showDebugToast(context, "Admob Inter : " + errorCode);
                                        if (fbInterstitial.isAdLoaded()){
                                            showDebugToast(context, "Fb Inter : Success");
                                            fbInterstitial.show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                },retryDelayMs);
            }
        }
    }

    /**
     * Same flow as showInterstitial with the networks swapped: the Facebook ad is preferred, AdMob
     * is the fallback after the wait, and with neither loaded the intent launches with no ad.
     */
    public void showInterstitialFbFirst(final Intent intent) {
        if (isOnline(context)) {
            if (directLaunch){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (fbInterstitial.isAdLoaded()) {
                showFbThenLaunch(intent);
            } else {
                final ProgressDialog dialog = new ProgressDialog(context, R.style.AdWaitingDailog);
                dialog.setCancelable(false);
                if (!directLaunch){
                    dialog.show();
                }
                showDebugToast(context, "Fb inter Status : Waiting...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fbInterstitial.isAdLoaded()) {
                            showFbThenLaunch(intent);
                        } else {
                            if (admobInterstitial.isLoaded()) {
                                showDebugToast(context, "Fb Inter : Not Loaded");
                                showAdmobThenLaunch(intent);
                            }else {
                                launchIntent(intent);
                            }
                        }
                        dialog.dismiss();
                    }
                }, retryDelayMs);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
