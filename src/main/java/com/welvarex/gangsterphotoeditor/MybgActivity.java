/*
 * Shows the drawables in backgroundIds in a three-column grid through StickerAdapter. A tap
 * decodes that drawable and stores it in the static EditorState.backgroundBitmap. If the static
 * ColorsView.backgroundImage is non-null, it also shows the bitmap there, then finishes. The
 * screens share the choice only through these statics; nothing is passed back as a result.
 */
package com.welvarex.gangsterphotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.EditorState;
import unnamed.StickerAdapter;

/**
 * Background page: a grid of backgrounds; a tap sets the compose screen's background and closes
 * the page.
 */
public class MybgActivity extends AppCompatActivity {

    /**
     * Order here is the grid order; the adapter hands back the chosen entry's drawable id, not its
     * position.
     */
    int[] backgroundIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle);

        ((TextView) findViewById(R.id.txtTitle)).setText("Backgrounds");
        ImageView backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        StickerAdapter adapter = new StickerAdapter(backgroundIds);
        adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int drawableId) {
                // The resource is decoded at full size on the UI thread for each tap.
                Bitmap background = BitmapFactory.decodeResource(getResources(), drawableId);
                EditorState.backgroundBitmap = background;
                // When that image view is null, only the stored bitmap is set; the compose screen
                // has to read EditorState to show it.
                if (ColorsView.backgroundImage != null) {
                    ColorsView.backgroundImage.setImageBitmap(background);
                }
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
