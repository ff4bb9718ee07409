/*
 * Final screen that shows the edited picture and shares it. onCreate decodes the picture from the
 * image_path extra or takes the one held in EditorState, puts it in finalImage, and starts a
 * native ad request when online. Each share button rasterizes finalImage through captureView,
 * writes it as a PNG to one fixed file in the external cache, and opens a send chooser that is
 * either open to any app or limited to one package. The share and back-done paths first ask
 * appHelper to preload an interstitial; home hands its intent to appHelper.
 */
package com.welvarex.gangsterphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.EditorState;

public class shareView extends Activity implements View.OnClickListener {

    /**
     * Static, so both values are shared by every instance and survive this activity being
     * recreated; -1 is their starting value.
     */
    public static int selectedIndex = -1, lastIndex = -1;
    ImageView finalImage, homeButton, backDoneButton;
    TextView pathText;
    LinearLayout shareButton, whatsappButton, instaButton, facebookButton;
    String imagePath;

    final Context context = this;
    private String text = "";
    boolean pending = false;
    private float startOffset = 0f;
    private float scale = 1f;
    private Toast toast = null;

    AdManager appHelper;
    LinearLayout adContainer;
    RelativeLayout bottomAdsLayout;

    // FB NATIVE AD
    private LinearLayout nativeAdView;
    /**
     * Held in a field so the listener, which runs after loadAd returns, can read the ad's content
     * and register views on it.
     */
    private NativeAd nativeAd;

    // To Capture active Layout

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current laid-out size, so this must run after layout, as it
        // does from the click handlers; createBitmap rejects a zero width or height. The result is
        // what the view draws on screen, not the source bitmap at its own resolution.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            // With no background the canvas is filled white, so transparent parts of the view come
            // out white rather than transparent in the PNG.
            canvas.drawColor(Color.WHITE);
        }
        // Drawn last so the view's content lands on top of the background or the white fill.
        view.draw(canvas);
        return bitmap;
    }


    // FB NATIVE AD Loading
    private void loadNativeAd() {

        // Unlike the start screen, nothing is hidden while loading; the container is only filled
        // if an ad arrives.
        adContainer = findViewById(R.id.fb_native_ad_container_share);
        nativeAd = new NativeAd(this, getString(R.string.FB_NATIVE));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd != null) {
                    // Clears any earlier view registration on this ad before adContainer is
                    // registered at the end of this callback.
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // attachToRoot is false so the container's layout params apply; the view is then
                // added once explicitly.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.facebook_native, adContainer, false);
                adContainer.addView(nativeAdView);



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
                // Searched across the whole activity, which now also includes the ad layout added
                // to adContainer above.
                LinearLayout aC = (LinearLayout) findViewById(R.id.ad_choices_container);
                aC.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button are clickable; icon, media and body are
                // display-only.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Unable to fetch ad from FB
                AdManager.showDebugToast(getApplicationContext(), "Fb Native : "+error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Returns at once; the listener above receives the outcome later.
        nativeAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_view);


        appHelper = new AdManager(this);

        bottomAdsLayout = findViewById(R.id.bottom_ads_layout);

        // imagePath is null when the extra is missing, as from the compose screen's share button;
        // the picture that button stored in EditorState is shown then.
        imagePath = getIntent().getStringExtra("image_path");
        // decodeFile returns null for a missing or undecodable file, which leaves finalImage
        // empty.
        Bitmap btmp = imagePath != null ? BitmapFactory.decodeFile(imagePath) : EditorState.editedBitmap;

        // Checked once; offline, no ad request is made and the ad container stays empty.
        if (AdManager.isOnline(this)) {
            loadNativeAd();
        }

        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backDoneButton = (ImageView) findViewById(R.id.img_back_done);
        backDoneButton.setOnClickListener(this);

        finalImage = (ImageView) findViewById(R.id.imageView_final);
        finalImage.setImageBitmap(btmp);

        pathText = (TextView) findViewById(R.id.tvPath);
        // When imagePath is null, as in the EditorState case, TextView shows empty text.
        pathText.setText(imagePath);

        instaButton = (LinearLayout) findViewById(R.id.shareInsta);
        instaButton.setOnClickListener(this);

        facebookButton = findViewById(R.id.shareFacebook);
        facebookButton.setOnClickListener(this);

        shareButton = (LinearLayout) findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        whatsappButton = findViewById(R.id.sharewhatsapp);
        whatsappButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                //Preloading Interstitial
                appHelper.preloadInterstitial();

                // Captures the image view rather than rereading imagePath, so the shared PNG has
                // the view's on-screen size and works the same when the picture came from
                // EditorState.
                Bitmap shareBitmap = captureView(finalImage);
                try {
                    // All four share buttons write this same file name in the external app cache,
                    // so each share overwrites the previous PNG.
                    File shareFile = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream shareStream = new FileOutputStream(shareFile);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, shareStream);
                    shareStream.flush();
                    shareStream.close();
                    // Made readable by all, not only the owner, because the receiving app opens it
                    // through a plain file URI rather than a content provider.
                    shareFile.setReadable(true, false);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    shareIntent.setType("image/png");
                    // With no package set, any app that accepts image/png is offered in the
                    // chooser.
                    startActivity(Intent.createChooser(shareIntent, "Share image via"));
                } catch (Exception e) {
                    // On any failure no chooser opens, and the user is told.
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.sharewhatsapp:
                appHelper.preloadInterstitial();
                Bitmap whatsappBitmap = captureView(finalImage);
                try {
                    File whatsappFile = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream whatsappStream = new FileOutputStream(whatsappFile);
                    whatsappBitmap.compress(Bitmap.CompressFormat.PNG, 100, whatsappStream);
                    whatsappStream.flush();
                    whatsappStream.close();
                    whatsappFile.setReadable(true, false);
                    final Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(whatsappFile));
                    whatsappIntent.setType("image/png");
                    // Same steps as the generic share, but setPackage limits the send intent so
                    // only this package can receive it.
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(whatsappIntent, "Share image via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shareInsta:
                appHelper.preloadInterstitial();
                Bitmap instaBitmap = captureView(finalImage);
                try {
                    File instaFile = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream instaStream = new FileOutputStream(instaFile);
                    instaBitmap.compress(Bitmap.CompressFormat.PNG, 100, instaStream);
                    instaStream.flush();
                    instaStream.close();
                    instaFile.setReadable(true, false);
                    Intent instaIntent = new Intent(Intent.ACTION_SEND);
                    instaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instaIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(instaFile));
                    instaIntent.setType("image/png");
                    // Same as the generic share, limited to this package.
                    instaIntent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(instaIntent, "Share image via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareFacebook:
                appHelper.preloadInterstitial();
                Bitmap facebookBitmap = captureView(finalImage);
                try {
                    File facebookFile = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream facebookStream = new FileOutputStream(facebookFile);
                    facebookBitmap.compress(Bitmap.CompressFormat.PNG, 100, facebookStream);
                    facebookStream.flush();
                    facebookStream.close();
                    facebookFile.setReadable(true, false);
                    Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    facebookIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(facebookFile));
                    facebookIntent.setType("image/png");
                    // Same as the generic share, limited to this package.
                    facebookIntent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(facebookIntent, "Share image via"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_back_done:
                appHelper.preloadInterstitial();
                // shareView does not override onBackPressed, so this runs the Activity default,
                // which finishes the screen and returns to the one before it.
                onBackPressed();
                break;

            case R.id.img_home:
                //Launch Main
                Intent homeIntent = new Intent(getApplicationContext(),MainActivity.class);
                // Home is the only button here that does not preload first; its MainActivity
                // intent goes straight to showInterstitial.
                appHelper.showInterstitial(homeIntent);
                break;

        }
    }


}
