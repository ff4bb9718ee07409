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

/**
 * Shows the image whose path arrives in the "image_path" extra and shares it, either through the
 * system chooser or aimed at one package.
 */
public class shareView extends Activity implements View.OnClickListener {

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
    private NativeAd nativeAd;

    // To Capture active Layout

    private Bitmap captureView(View view) {
        // Sized from the view's current on-screen size; createBitmap throws for a width or height
        // of 0, so this only works after the view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        // Without a background, white fills the canvas first, so transparent parts end up white in
        // the saved PNG.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }


    // FB NATIVE AD Loading
    private void loadNativeAd() {

        // Unlike TrendingApp, no layout is hidden or swapped here; a failed load only shows the
        // debug toast.
        adContainer = findViewById(R.id.fb_native_ad_container_share);
        nativeAd = new NativeAd(this, getString(R.string.FB_NATIVE));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // attachToRoot false returns the inflated view itself, which is then added to the
                // container explicitly.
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
                // Looked up in the activity layout, so ad_choices_container must exist in
                // activity_share_view.
                LinearLayout aC = (LinearLayout) findViewById(R.id.ad_choices_container);
                aC.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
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
        Bitmap btmp = imagePath != null ? BitmapFactory.decodeFile(imagePath) : EditorState.editedBitmap;

        // The native ad is only requested when online. Offline, the ad container stays as laid
        // out.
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
        // The full file path is shown to the user as text.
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

                // Captures what finalImage displays at its on-screen size, not the original file
                // at full resolution.
                Bitmap bitmap2 = captureView(finalImage);
                try {
                    // All four share buttons write the same file name, so each share overwrites
                    // the previous capture. getExternalCacheDir() returns null when external
                    // storage is unavailable; the write then fails and is caught below.
                    File image2 = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream fileOutputStream2 = new FileOutputStream(image2);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream2);
                    fileOutputStream2.flush();
                    fileOutputStream2.close();
                    image2.setReadable(true, false);
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image2));
                    intent2.setType("image/png");
                    startActivity(Intent.createChooser(intent2, "Share image via"));
                } catch (Exception e2) {
                    // On any failure no chooser opens, and the user is told.
                    e2.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.sharewhatsapp:
                appHelper.preloadInterstitial();
                Bitmap bmp22 = captureView(finalImage);
                try {
                    File file22 = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream fOut = new FileOutputStream(file22);
                    bmp22.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    file22.setReadable(true, false);
                    final Intent intent22 = new Intent(android.content.Intent.ACTION_SEND);
                    intent22.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent22.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file22));
                    intent22.setType("image/png");
                    // setPackage narrows the chooser's targets to this one package.
                    intent22.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(intent22, "Share image via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shareInsta:
                appHelper.preloadInterstitial();
                Bitmap bitmap = captureView(finalImage);
                try {
                    File image = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream fileOutputStream = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    image.setReadable(true, false);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                    intent.setType("image/png");
                    intent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(intent, "Share image via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareFacebook:
                appHelper.preloadInterstitial();
                Bitmap bit = captureView(finalImage);
                try {
                    File img = new File(getApplicationContext().getExternalCacheDir(), "logicchip.png");
                    FileOutputStream fos = new FileOutputStream(img);
                    bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    img.setReadable(true, false);
                    Intent in1 = new Intent(Intent.ACTION_SEND);
                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
                    in1.setType("image/png");
                    in1.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(in1, "Share image via"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_back_done:
                appHelper.preloadInterstitial();
                // Back-done preloads an interstitial, then leaves the same way as the system back
                // key.
                onBackPressed();
                break;

            case R.id.img_home:
                //Launch Main
                Intent intent11 = new Intent(getApplicationContext(),MainActivity.class);
                // Home skips the preload call the other buttons make and goes to MainActivity
                // through showInterstitial.
                appHelper.showInterstitial(intent11);
                break;

        }
    }


}
