/*
 * Sends a get-content request for any image type and waits for the result under PICK_IMAGE. If a
 * picker returns a URI, the URI is passed on as a string extra to Imgcrop; any other result does
 * nothing.
 */
package com.welvarex.gangsterphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Home screen: picks a photo and opens the crop screen with it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request code ties the result in onActivityResult back to this pick, since other results
     * arrive through the same callback.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button pickButton = (Button) findViewById(R.id.btnPickPhoto);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT lets whichever picker app handles it return a URI instead of
                // a file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick stays on this screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, Imgcrop.class);
            // The URI goes as a string under the key "crop", so the receiving screen must read
            // that key and parse it back into a Uri.
            intent.putExtra("crop", data.getData().toString());
            startActivity(intent);
        }
    }
}
