/*
 * Runs the editing screen where parts of a picture are erased or restored. After the main layout
 * is first measured, it reads a PNG file, scales it to fit the screen width and the measured
 * height, and adds a HoverView sized to that area. Tabs switch the view between magic, erase,
 * repair and zoom modes. Seek bars pass brush size, smoothing, offset and magic threshold to the
 * view, and the undo, redo and reset buttons call it and then refresh their enabled state. Order
 * matters: setupTabs runs only after hoverView is built, because every listener it installs reads
 * hoverView.
 */
package com.welvarex.gangsterphotoeditor;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.AdManager;
import unnamed.DisplayInfo;
import unnamed.EditorData;
import unnamed.EditorState;

public class ImageEditorActivity1 extends AppCompatActivity {

    private RelativeLayout headerLayout, mainLayout;
    private LinearLayout backButton, doneButton, bottomLayout, autoEraseLayout, eraseLayout, eraseHeaderLayout;
    private TextView titleText, autoEraseCount, eraseSizeCount, offsetCount, smoothCount, eraseSizeMessage;
    private ImageView undoButton, redoButton, resetButton;
    private SeekBar autoErasePortionBar, eraseSizeBar, smoothBar, offsetBar;
    private TabLayout tabLayout;

    /**
     * Set from EditorData.currentBitmap in onCreate, replaced by the decoded file in the layout
     * listener, then replaced by its scaled copy in initHoverView.
     */
    Bitmap bitmap;
    /**
     * Screen width and measured mainLayout height; HoverView is laid out at exactly this size.
     */
    int viewWidth, viewHeight;
    int toolbarHeightPx;
    int smallHeightPx;
    double displayDensity;
    HoverView hoverView;
    /**
     * imageWidth is the scaled bitmap's width, and availableHeight is mainLayout's measured height
     * from the first layout pass.
     */
    int imageWidth = 0, availableHeight = 0;
    boolean initialized = true;
    /**
     * Holds the latest magic-erase task; a new one is created each time the threshold bar is
     * released in magic mode.
     */
    HoverRefreshTask refreshTask = null;
    public ProgressDialog progressDialog = null;


    AdManager adHelper;


    /**
     * Tab order fixes the positions the listener switches on: 0 Magic, 1 Erase, 2 Repair, 3 Zoom.
     */
    private void setupTabs() {

        try {
            TabLayout.Tab magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.Magic));
            magicTab.setIcon(R.drawable.magic);
            tabLayout.addTab(magicTab);

            TabLayout.Tab eraseTab = tabLayout.newTab();
            eraseTab.setText(getString(R.string.Erase));
            eraseTab.setIcon(R.drawable.erase);
            tabLayout.addTab(eraseTab);
            // Erase is selected before the listener is attached, so no onTabSelected runs for it;
            // the panel visibilities for erase are not set here.
            eraseTab.select();

            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getString(R.string.Repair));
            repairTab.setIcon(R.drawable.repir);
            tabLayout.addTab(repairTab);

            TabLayout.Tab zoomTab = tabLayout.newTab();
            zoomTab.setText(getString(R.string.Zoom));
            zoomTab.setIcon(R.drawable.zoom);
            tabLayout.addTab(zoomTab);

            // Mode 0 is what the Erase tab sets in case 1, matching the tab selected above.
            hoverView.setMode(0);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    switch (position) {
                        case 0:
                            adHelper.preloadInterstitial();
                            hoverView.setMode(HoverView.MODE_MAGIC);
                            // Each time Magic is chosen, the threshold goes back to 0 on both the
                            // bar and the view.
                            resetMagicThreshold();
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("Select Color to Erase");
                            eraseHeaderLayout.setVisibility(View.GONE);
                            autoEraseLayout.setVisibility(View.VISIBLE);
                            eraseLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            adHelper.preloadInterstitial();
                            hoverView.setMode(0);
                            titleText.setVisibility(View.GONE);
                            eraseHeaderLayout.setVisibility(View.VISIBLE);
                            autoEraseLayout.setVisibility(View.GONE);
                            eraseLayout.setVisibility(View.VISIBLE);
                            eraseSizeMessage.setText("Eraser Brush Size :");
                            break;
                        case 2:
                            adHelper.preloadInterstitial();
                            hoverView.setMode(HoverView.MODE_REPAIR);
                            titleText.setVisibility(View.GONE);
                            eraseHeaderLayout.setVisibility(View.VISIBLE);
                            autoEraseLayout.setVisibility(View.GONE);
                            eraseLayout.setVisibility(View.VISIBLE);
                            eraseSizeMessage.setText("Repair Brush Size :");
                            break;
                        case 3:
                            adHelper.preloadInterstitial();
                            hoverView.setMode(HoverView.MODE_ZOOM);
                            titleText.setVisibility(View.VISIBLE);
                            eraseHeaderLayout.setVisibility(View.GONE);
                            autoEraseLayout.setVisibility(View.GONE);
                            eraseLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("Zoom & Move");
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Offset SeekBar
            offsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows a quarter of the progress (40 shows "10"), while the view
                    // gets the raw value, and only in erase (0) or repair mode.
                    offsetCount.setText(String.format("%02d", (progress / 4)));
                    if (hoverView.getMode() == 0 || HoverView.MODE_REPAIR == hoverView.getMode()) {
                        hoverView.setCircleSpace(progress);
                        Log.e("OFFSET", "" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Erase and Repair Size Bar
            eraseSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows half the progress (50 shows "25"); the view receives the raw
                    // progress as the brush size.
                    eraseSizeCount.setText(String.format("%02d", (progress / 2)));
                    hoverView.setEraseOffset(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Erase Smooth Bar
            smoothBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    smoothCount.setText(String.format("%02d", (progress / 2)));
                    hoverView.setEraseSmooth(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Auto Erase Portion Bar
            autoErasePortionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Only the label follows the drag; the threshold is applied on release, so the
                    // magic erase runs once per drag rather than at every step.
                    autoEraseCount.setText(String.format("%02d", (seekBar.getProgress())));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    hoverView.setMagicThreshold(seekBar.getProgress());
                    if (hoverView.getMode() == HoverView.MODE_MAGIC) {
                        refreshTask = new HoverRefreshTask();
                        // applyMagicErase runs on a background thread, then the view is
                        // invalidated on the UI thread.
                        refreshTask.execute();
                    }

                }
            });

            onPostSetup();

            // Setting progress fires the listeners above, which also update the view. The lines
            // below set the same values again, and the labels are written without zero padding, so
            // smooth 5 shows "2" rather than "02".
            eraseSizeBar.setProgress(50);
            smoothBar.setProgress(5);
            hoverView.setEraseOffset(eraseSizeBar.getProgress());
            hoverView.setEraseSmooth(smoothBar.getProgress());
            eraseSizeCount.setText("" + eraseSizeBar.getProgress() / 2);
            Log.e("TAG", "sb_offset:==>" + offsetBar.getProgress() / 2);
            // The offset bar's starting progress comes from the layout, and it replaces the 20 set
            // in initHoverView.
            hoverView.setCircleSpace(offsetBar.getProgress());
            offsetCount.setText("" + offsetBar.getProgress() / 4);
            smoothCount.setText("" + smoothBar.getProgress() / 2);

            // The color resource goes to the filled part; white goes to the track, the secondary
            // layer and the thumb.
            tintSeekBar(smoothBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);
            tintSeekBar(offsetBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);
            tintSeekBar(eraseSizeBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);
            tintSeekBar(autoErasePortionBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        resetMagicThreshold();
    }

    /**
     * Loading waits for the first global layout so mainLayout's measured height is known. The
     * listener removes itself, so it runs once, and it does nothing below API 16.
     */
    private void loadImageOnLayout() {

        final ViewTreeObserver observer = mainLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        availableHeight = mainLayout.getMeasuredHeight();
                        Log.e("TAG", "relative height view tree:==>" + availableHeight);
                        Log.e("TAG", "isAlive baaar");
                        // With a "cropfile" extra, profile.png is read from that directory path;
                        // otherwise it is read from the app-private "imageDir" directory.
                        if (getIntent().hasExtra("cropfile")) {


                            try {
                                // If opening or reading throws, bitmap keeps the value assigned in
                                // onCreate. If decoding fails, decodeStream returns null.
                                FileInputStream in = new FileInputStream(new File(getIntent().getStringExtra("cropfile"), "profile.png"));
                                bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e("TAG", "bitmap height:===>" + bitmap.getHeight());
                            Log.e("TAG", "bitmap width:===>" + bitmap.getWidth());
                            initHoverView();
                        } else {

                            try {
                                FileInputStream in = new FileInputStream(new File(new ContextWrapper(getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE), "profile.png"));
                                bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            initHoverView();
                        }
                    }
                }
            });
        }

    }

    private void initHoverView() {

        displayDensity = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0, 110 dp gives 220 px and 60 dp gives 120 px.
        toolbarHeightPx = (int) (110 * (displayDensity));
        smallHeightPx = (int) (60 * displayDensity);
        Log.e("TAG", "bottom bar height:==>" + bottomLayout.getLayoutParams().height);
        // Posting defers the build until pending layout on mainLayout has run.
        mainLayout.post(new Runnable() {

            @Override
            public void run() {
                viewWidth = getResources().getDisplayMetrics().widthPixels;
                viewHeight = availableHeight;
                int realheight = availableHeight;
                // Fit to width first: screen 1080 with a 500x400 bitmap gives 864. If
                // availableHeight is 1200, that fits; a 400x500 bitmap gives 1350 instead, so the
                // height is capped at 1200.
                int finalHeight = DisplayInfo.getScreenWidth() * bitmap.getHeight() / bitmap.getWidth();
                if (finalHeight <= realheight) {
                    EditorData.imageHeight = finalHeight;
                } else {
                    EditorData.imageHeight = realheight;
                }
                // Width keeps the aspect ratio, rounded up: height 1200 with a 400x500 bitmap
                // gives ceil(960.0) = 960.
                imageWidth = (int) Math.ceil(((float) EditorData.imageHeight * (float) bitmap.getWidth())
                        / ((float) bitmap.getHeight()));
                // filter=false uses nearest-neighbour sampling. The previous bitmap reference is
                // dropped in favour of the scaled copy.
                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, EditorData.imageHeight, false);
                // The view gets both the image size and the full view size, and is centred in
                // mainLayout.
                hoverView = new HoverView(ImageEditorActivity1.this, bitmap, imageWidth, EditorData.imageHeight, viewWidth, viewHeight);
                RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                lprams.addRule(RelativeLayout.CENTER_IN_PARENT);
                hoverView.setLayoutParams(lprams);
                mainLayout.addView(hoverView);
                hoverView.setMode(HoverView.MODE_MAGIC);
                hoverView.setCircleSpace(20);
                // Must come after hoverView exists, since the tab and seek-bar setup dereferences
                // it.
                setupTabs();
            }
        });
    }

    /**
     * Undo and redo start disabled at 30% opacity until the update methods find history in the
     * view.
     */
    public void bindViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        titleText = (TextView) findViewById(R.id.txtTitleText);
        eraseHeaderLayout = (LinearLayout) findViewById(R.id.lnvEraseHeader);
        offsetCount = (TextView) findViewById(R.id.txtOffsetCount);
        smoothCount = (TextView) findViewById(R.id.txtSmoothCount);
        offsetBar = (SeekBar) findViewById(R.id.sb_Offset);

        backButton = (LinearLayout) findViewById(R.id.imgBack);
        doneButton = (LinearLayout) findViewById(R.id.imgDone);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.lnvBottomLayout);

        autoEraseLayout = (LinearLayout) findViewById(R.id.lnvAutoErase);
        autoEraseCount = (TextView) findViewById(R.id.txtAutoEraseCount);
        autoErasePortionBar = (SeekBar) findViewById(R.id.sb_AutoErasePortion);

        eraseLayout = (LinearLayout) findViewById(R.id.lnvErase);
        eraseSizeCount = (TextView) findViewById(R.id.txtEraseSizeCount);
        eraseSizeBar = (SeekBar) findViewById(R.id.sbEraseSize);
        smoothBar = (SeekBar) findViewById(R.id.sb_Smooth);

        undoButton = (ImageView) findViewById(R.id.imgundo);
        redoButton = (ImageView) findViewById(R.id.imgredo);
        resetButton = (ImageView) findViewById(R.id.imgreset);

        tabLayout = (TabLayout) findViewById(R.id.simpleTabLayout);
        eraseSizeMessage = (TextView) findViewById(R.id.txtEraseSizeMessage);

        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with progress, secondaryProgress and
     * background layers; a different drawable throws, which setupTabs' catch absorbs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void tintSeekBar(SeekBar seekBar, int progressColor, int lineColor, int thumbColor) {
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progress = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgress = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable background = progressDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable thumb = seekBar.getThumb();

        // SRC_ATOP recolours only the pixels already drawn, so each layer keeps its shape and
        // transparency.
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        progress.setColorFilter(progressColor, mode);
        secondaryProgress.setColorFilter(lineColor, mode);
        background.setColorFilter(thumbColor, mode);
        thumb.setColorFilter(lineColor, mode);

        // Writes the same, now filtered, drawables back into their layers.
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
        progressDrawable.setDrawableByLayerId(android.R.id.background, background);
    }


    public void setupClickListeners() {
        // Done button
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getEditedBitmap is called separately for EditorState and EditorData.
                EditorState.editedBitmap = hoverView.getEditedBitmap();
                // The edited bitmap reaches the next screen through EditorState, and is kept in
                // EditorData. The crop flags are cleared so it is not treated as a fresh crop.
                EditorData.currentBitmap = hoverView.getEditedBitmap();
                EditorData.isCropped = false;
                EditorData.isNewCrop = false;
                // Open Background Choose Colors
                adHelper.showInterstitial(new Intent(ImageEditorActivity1.this, ColorsView.class));

            }
        });

        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adHelper.preloadInterstitial();
                // Signals a cancel to any caller that started this screen for a result.
                ImageEditorActivity1.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adHelper.preloadInterstitial();

                Log.e("TAG", "onClickUndo");
                // After undo, the buttons are refreshed from the view's history; the inline check
                // is repeated by updateUndoButton.
                hoverView.undo();
                if (hoverView.canUndo()) {
                    Log.e("TAG", "if");
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1f);
                } else {
                    Log.e("TAG", "else");
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                updateUndoButton();
                updateRedoButton();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adHelper.preloadInterstitial();

                Log.e("TAG", "onClickRedo");
                hoverView.redo();
                updateUndoButton();
                updateRedoButton();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adHelper.preloadInterstitial();

                Log.e("TAG", "onClickRedo");
                // Reset changes the history, so both buttons are refreshed afterwards.
                hoverView.resetImage();
                updateUndoButton();
                updateRedoButton();
            }
        });
    }

    /**
     * Empty hook, called from setupTabs after the listeners are attached and before the initial
     * seek-bar values are set.
     */
    public void onPostSetup() {
    }

    /**
     * Enabled at full opacity when the view reports undo history, otherwise disabled at 0.3
     * opacity; updateRedoButton does the same for redo.
     */
    public void updateUndoButton() {
        if (hoverView.canUndo()) {
            Log.e("TAG", "updateUndoButton if");
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        } else {
            Log.e("TAG", "updateUndoButton else");
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    public void updateRedoButton() {
        if (hoverView.canRedo()) {
            Log.e("TAG", "updateRedoButton if");
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        } else {
            Log.e("TAG", "updateRedoButton else");
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    /**
     * The bar's listener applies the threshold only when a drag stops, so the value is pushed to
     * the view directly here. setProgress(0) only refreshes the label.
     */
    public void resetMagicThreshold() {
        autoErasePortionBar.setProgress(0);
        hoverView.setMagicThreshold(0);
    }

    /**
     * Order: views are bound before the layout listener and click listeners use them; hoverView is
     * created later, inside initHoverView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor1);

        adHelper = new AdManager(this);
        bitmap = EditorData.currentBitmap;
        bindViews();
        loadImageOnLayout();
        setupClickListeners();
    }

    /**
     * Runs the magic erase off the UI thread and redraws when it finishes. The result is always
     * null and is not used.
     */
    class HoverRefreshTask extends AsyncTask<Void, Void, Bitmap> {

        public HoverRefreshTask() {

        }

        /**
         * Called from doInBackground on the worker thread; it changes the view's image in place.
         */
        protected Bitmap runInBackground(Void... params) {
            hoverView.applyMagicErase();

            return null;
        }

        /**
         * Called from onPostExecute on the UI thread, so the redraw happens after the erase
         * completes.
         */
        protected void onResultUpdate(Bitmap resultBitmap) {

            hoverView.invalidate();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onResultUpdate(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
