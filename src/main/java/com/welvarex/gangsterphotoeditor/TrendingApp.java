/*
 * Start screen that lists recommended apps and routes the user onward through AdManager. onCreate
 * checks connectivity once: online, it shows the ad area and starts an asynchronous native ad
 * request; offline, it shows the banner area instead. The ad listener later reveals the main frame
 * and fills the ad container, or falls back to the banner on error. The skip, privacy and back
 * actions each build an Intent and hand it to appHelper rather than starting it, and onResume asks
 * appHelper to load interstitials each time the screen returns. The recommended-app list is filled
 * by AppStoreFetcher from the FRONT_APPS_URL string.
 */
package com.welvarex.gangsterphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.AppStoreFetcher;

public class TrendingApp extends AppCompatActivity {

    /**
     * Created in onCreate before any click listener or onResume can run, so the handlers below use
     * it without a null check.
     */
    AdManager appHelper;
    FrameLayout mainFrame;
    FrameLayout addLayout;
    LinearLayout bannerLayout;

    // FB NATIVE AD
    private LinearLayout nativeAdView;
    /**
     * Kept as a field so the listener callbacks, which run after loadAd has returned, can read the
     * loaded ad's text, icon and media.
     */
    private NativeAd nativeAd;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_app);

        TextView privacy = findViewById(R.id.privacy);
        CardView skipLayout = findViewById(R.id.skipLayout);
        addLayout = findViewById(R.id.linear_addLauyout);
        bannerLayout = findViewById(R.id.banner_layout1);
        mainFrame = findViewById(R.id.frame_main);


        // Decided once at creation; the layout is not revisited if the connection changes later,
        // and when offline no ad request is made at all.
        if (AdManager.isOnline(TrendingApp.this)) {
            addLayout.setVisibility(View.VISIBLE);
            loadNativeAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);

        }

        appHelper = new AdManager(this);

        skipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The MainActivity intent is not started here; appHelper receives it along with
                // the interstitial request.
                appHelper.showInterstitial(intent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Launch Web Activity
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                appHelper.showInterstitialFbFirst(intent);
            }
        });

        // RecyclerView
        RecyclerView recyclerViewHome = (RecyclerView) findViewById(R.id.my_recycler_view_home);
        // Load Apps
        AppStoreFetcher.loadRecommendedApps(getApplicationContext(),
                getString(R.string.FRONT_APPS_URL), recyclerViewHome);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), BackPressed.class);
        // super.onBackPressed is not called, so the default finish is skipped here and the
        // BackPressed intent goes to appHelper instead.
        appHelper.showInterstitial(intent);
    }

    @Override
    public void onResume() {
        // Runs after onCreate on first launch and again after each return to this screen, so
        // interstitials are requested every time it becomes visible.
        super.onResume();
        // Load Interstitial Ad
        appHelper.loadInterstitials();
    }


    // FB NATIVE AD METHOD
    private void loadNativeAd() {
        // The main frame stays hidden until the ad request ends; both onAdLoaded and onError make
        // it visible again, so it reappears whether or not an ad arrives.
        mainFrame.setVisibility(View.GONE);
        adContainer = (LinearLayout)findViewById(R.id.fb_native_ad_container1);
        nativeAd = new NativeAd(this, getString(R.string.FB_NATIVE));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                mainFrame.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the banner's space in the layout while the
                // native ad is shown.
                bannerLayout.setVisibility(View.INVISIBLE);
                if (nativeAd != null) {
                    // Clears any earlier view registration on this ad before adContainer is
                    // registered at the end of this callback.
                    nativeAd.unregisterView();
                }
                // Inflate Native Ad into Container
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added once explicitly on the next line.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.facebook_native, adContainer, false);
                adContainer.addView(nativeAdView);



                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Display the ad media.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                // Searched across the whole activity hierarchy, which since the addView above also
                // includes the inflated ad layout.
                LinearLayout aC = (LinearLayout) findViewById(R.id.ad_choices_container);
                aC.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button respond to clicks; the icon, media and
                // body are display-only.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Unable to fetch ad from FB
                mainFrame.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                // addLayout keeps whatever visibility onCreate gave it, so the banner is shown
                // alongside it on failure.
                AdManager.showDebugToast(getApplicationContext(), "Fb Native : "+error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Returns at once; the result arrives later through the listener set above.
        nativeAd.loadAd();
    }
}
