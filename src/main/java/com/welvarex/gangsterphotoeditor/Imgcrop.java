/*
 * Crops an image loaded from the URI in the "crop" extra, scales the crop so its longer side is
 * 500 px, and stores it in EditorData with both crop flags set. It then opens ImageEditorActivity1
 * through the ad manager. Back returns to MainActivity.
 */
package com.welvarex.gangsterphotoeditor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import unnamed.AdManager;
import unnamed.EditorData;

public class Imgcrop extends AppCompatActivity {
    private CropImageView cropView;
    private Uri cropUri;
    AdManager adHelper;


    /**
     * Small images are enlarged too. 1000x800 (ratio 1.25) becomes 500x400, 600x900 becomes
     * 333x500, and a square image takes the else branch and becomes 500x500.
     */
    public Bitmap scaleToSize(Bitmap bitmap, int size) {
        // Scale so that the longer side equals size, keeping the aspect ratio
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float imageRatio = (float) width / (float) height;
        int newWidth, newHeight;
        if (imageRatio > 1) {
            newWidth = size;
            newHeight = (int) ((float) size / imageRatio);
        } else {
            newWidth = (int) ((float) size * imageRatio);
            newHeight = size;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        adHelper.showInterstitial(intent);
        finish();
    }
    public void onBackClick(View view) {
        onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_imgcrop);

            // Ad Manager
            adHelper = new AdManager(this);
            AdView mAdView = (AdView) findViewById(R.id.admon_banner_container_crop);
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.fb_banner_container_crop);
            adHelper.showBanner(adContainer, mAdView);

        cropView = (CropImageView) findViewById(R.id.CropImageView);
        cropUri = Uri.parse(getIntent().getStringExtra("crop"));
        // Loads on a background thread; the crop button works on whatever the view has loaded.
        cropView.setImageUriAsync(cropUri);
        }

    public void onCropImageClick(View view) {
        Bitmap cropped = cropView.getCroppedImage();
        // A null crop is stored as null in EditorData, and the editor is still opened.
        if (cropped != null) {
            cropped = scaleToSize(cropped, 500);
        }
        EditorData.currentBitmap = cropped;
        EditorData.croppedBitmap = cropped;
        EditorData.isCropped = true;
        EditorData.isNewCrop = true;
            // Open Cropped Image in Image Editor Activity
            Intent intent = new Intent(getApplicationContext(), ImageEditorActivity1.class);
            // The editor opens in a new task, clearing any activities above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adHelper.showInterstitialFbFirst(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The stored URI is reloaded only when the first permission was granted; otherwise a toast
        // is shown.
        if (cropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropView.setImageUriAsync(cropUri);
        } else {
            Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_SHORT).show();
        }
    }

}
