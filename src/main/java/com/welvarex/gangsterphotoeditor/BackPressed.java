/*
 * Two buttons and no state: yes finishes this screen and the screens below it, and no finishes
 * only this one.
 */
package com.welvarex.gangsterphotoeditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Exit screen: yes closes the app's screens, no returns to the screen before.
 */
public class BackPressed extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_pressed);

        Button yesButton = (Button) findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity.
                finishAffinity();
            }
        });

        Button noButton = (Button) findViewById(R.id.btnNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity finishes, so the screen that opened it shows again.
                finish();
            }
        });
    }
}
