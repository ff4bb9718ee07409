/*
 * An Android activity for composing a picture: the bitmap in EditorState.editedBitmap is shown as
 * a base image that touch gestures move, scale and rotate, over a background that can be a solid
 * colour, a blank drawable or a photo from the camera or gallery. Image stickers come from
 * category grids shown in a dialog, and text stickers from a bitmap made by TextDemoActivity; both
 * are added as children of the base image's parent. The touch listener feeds four detectors whose
 * listeners store focus, scale, rotation and opacity in fields, then rebuilds imageMatrix from
 * those fields on every event. Before saving or sharing, edit handles on the active sticker, the
 * active text and each registered text sticker are turned off so they stay out of the
 * drawing-cache snapshot of saveLayout. Results of started activities come back through
 * onActivityResult, keyed by request code 1 for a picked photo and 101 for new text.
 */
package com.welvarex.gangsterphotoeditor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.welvarex.gangsterphotoeditor.textdemo.StickerTextView;
import com.welvarex.gangsterphotoeditor.textdemo.StickerView_text;
import com.welvarex.gangsterphotoeditor.view.BubbleTextView;
import com.welvarex.gangsterphotoeditor.xxx.StickerImageView;
import com.welvarex.gangsterphotoeditor.xxx.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import unnamed.AdManager;
import unnamed.ContextHelper;
import unnamed.DragDeltaDetector;
import unnamed.EditorEvents;
import unnamed.EditorState;
import unnamed.PermissionHelper;
import unnamed.ResourceHelper;
import unnamed.RotationDetector;
import unnamed.StickerAdapter;
import unnamed.StorageHelper;
import unnamed.TextInputHelper;
import unnamed.TwoPointerGestureDetector;

public class ColorsView extends Activity {

    /**
     * Replaced by a new dialog on each showStickerGrid call; addSticker cancels whichever one is
     * current, so a sticker can only be added while a grid has been opened.
     */
    Dialog stickerDialog;
    RelativeLayout drawingLayer;
    TextInputHelper textInput;
    LinearLayout bottomLayout;
    final Context context = this;
    View inflatedView = null;
    ActionBar.LayoutParams actionBarParams;
    LinearLayout stickerCategoryLayout;
    HorizontalScrollView stickerScroll;
    LayoutInflater inflater;
    /**
     * Latest background bitmap, set either by the none button or by onActivityResult after a photo
     * is loaded, rotated and scaled.
     */
    Bitmap currentBitmap;
    Bitmap originalBitmap;
    LinearLayout backgroundsLayout;
    HorizontalScrollView stickerScrollBottom;
    ImageView sticker3Button, stickerChButton, sticker6Button, sticker8Button,
            sticker18Button, sticker20Button, backgroundsButton, moreButton,
            fontButton, homeButton, colorButton, backgroundImageView,
            shareButton, noneButton, saveButton, galleryButton, cameraButton;
    Animation pulseAnim;
    int scrollLeft, scrollRight;
    EditorEvents.Listener stickerCallback = new EditorEvents.Listener() {

    };
    EditorEvents.Listener textCallback = new EditorEvents.Listener() {

    };
    /**
     * Image stickers in the order they were added. The list is static and is recreated in
     * onCreate, so each new instance of the activity starts with an empty list shared through the
     * class.
     */
    public static ArrayList<View> stickerViews;
    String savedImagePath = "";
    ArrayList<Integer> stickerIds1 = new ArrayList<Integer>();
    int statusBarHeight;
    Matrix transformMatrix = new Matrix();
    int dimenPx;
    Bitmap exportBitmap;
    /**
     * View ids of the text stickers added by addTextSticker; hideControlItems looks each one up in
     * canvasLayout to hide its controls.
     */
    private ArrayList<Integer> textViewIds = new ArrayList<Integer>();
    /**
     * Parent of baseImage, assigned in onCreate. Stickers and text stickers are appended here
     * after the base image, so they are drawn on top of it.
     */
    ViewGroup canvasLayout;
    int newStickerId;
    /**
     * Set by onCamera (false) and onGallery (true) before the picker starts, and read in
     * onActivityResult to decide whether a rotation may apply.
     */
    boolean useGallery = false;
    DragDeltaDetector opacityDetector;
    private StickerView.Callback stickerListener1 = new StickerView.Callback() {

    };
    /**
     * Kept in the range 0 to 255 by OpacityListener.
     */
    int opacity = 255;
    StickerAdapter stickerAdapter;
    RecyclerView stickerRecycler;
    boolean inflatedViewFlag = false;
    Matrix rotationMatrix;
    RotationDetector rotateDetector;
    ResourceHelper drawableHelper;
    ContextHelper cacheHelper;
    /**
     * imageWidth and imageHeight are the intrinsic size of the base image's drawable, used to find
     * its centre; the raw pair holds the size of the last photo loaded in onActivityResult.
     */
    int imageWidth, imageHeight, imageRawWidth, imageRawHeight;

    /**
     * Written by btm_onclick as the distance of the tapped category button's centre from the
     * middle of stickerCategoryLayout.
     */
    int stickerOffsetX;
    RelativeLayout stickerPanel;
    boolean confirmExit = false;
    ScaleGestureDetector scaleDetector;
    int[] stickerChIds = {R.drawable.st_ch1, R.drawable.st_ch2,
            R.drawable.st_ch3, R.drawable.st_ch4, R.drawable.st_ch5,
            R.drawable.st_ch6, R.drawable.st_ch7, R.drawable.st_ch8,
            R.drawable.st_ch9, R.drawable.st_ch10, R.drawable.st_ch11};
    int[] stickerChIdsCopy = {R.drawable.st_ch1, R.drawable.st_ch2,
            R.drawable.st_ch3, R.drawable.st_ch4, R.drawable.st_ch5,
            R.drawable.st_ch6, R.drawable.st_ch7, R.drawable.st_ch8,
            R.drawable.st_ch9, R.drawable.st_ch10, R.drawable.st_ch11};
    int[] stickerFIds = {R.drawable.st_f1, R.drawable.st_f2, R.drawable.st_f3,
            R.drawable.st_f4, R.drawable.st_f5, R.drawable.st_f6,
            R.drawable.st_f7, R.drawable.st_f8, R.drawable.st_f9,
            R.drawable.st_f10};
    int[] stickerHIds = {R.drawable.st_h1, R.drawable.st_h2, R.drawable.st_h3,
            R.drawable.st_h4, R.drawable.st_h5, R.drawable.st_h6,
            R.drawable.st_h7, R.drawable.st_h8, R.drawable.st_h9};
    int[] stickerRIds = {R.drawable.st_r1, R.drawable.st_r2, R.drawable.st_r3,
            R.drawable.st_r4, R.drawable.st_r5, R.drawable.st_r6,
            R.drawable.st_r7, R.drawable.st_r8, R.drawable.st_r9,
            R.drawable.st_r10};
    int[] stickerTIds = {R.drawable.st_t1, R.drawable.st_t2, R.drawable.st_t3,
            R.drawable.st_t4, R.drawable.st_t5, R.drawable.st_t6,
            R.drawable.st_t7, R.drawable.st_t8, R.drawable.st_t9};
    RelativeLayout saveLayout;
    private FrameLayout saveFrame;
    AlertDialog.Builder alertBuilder;
    ImageView baseImage;
    TwoPointerGestureDetector moveDetector;
    ImageView baseImageRef;
    /**
     * focusX, focusY, scale and rotation are the accumulated gesture state; the gesture listeners
     * only change these fields, and the base image's touch listener turns them into imageMatrix.
     */
    float focusX = 0;
    float focusY = 0;
    Matrix imageMatrix = new Matrix();
    float rotation = 0;
    float scale = 1f;
    /**
     * 0 while no bottom panel is open and 1 while the backgrounds or the sticker categories panel
     * is shown; bgs_onclick and the more button read it together with the panels' visibility to
     * decide whether to open, switch or close.
     */
    int panelState = 0;
    AdManager navigator;
    com.welvarex.gangsterphotoeditor.view.StickerView activeSticker;
    BubbleTextView activeTextView;
    /**
     * Starting colour of the picker; showColorPicker reads it, and nothing in this class assigns
     * it again.
     */
    private int pickerColor = Color.WHITE;
    StickerView.Callback noopStickerListener = new StickerView.Callback() {
    };
    /**
     * Passed to every StickerTextView made by addTextSticker; a touch on any text sticker hides
     * the controls of all registered text stickers.
     */
    private StickerView_text.Callback textStickerListener = new StickerView_text.Callback() {
        @Override
        public void onStickerTouched() {
            hideControlItems();
        }
    };
    /**
     * Static, so it holds the view of the most recently created instance; it is assigned in
     * onCreate and written by the colour picker, the none button and photo loading.
     */
    public static ImageView backgroundImage = null;
    /**
     * Screen size in pixels, read in onCreate and read again in onActivityResult before deciding
     * on photo rotation.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Opens a flower-style colour wheel with an editable colour field; only the positive button
     * changes anything, and selecting a colour on the wheel alone has no effect.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .initialColor(pickerColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                }).setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // The bitmap is cleared first so the chosen colour, set as the view's background,
                // is not covered by a previous photo or drawable.
                if (backgroundImage != null) {
                    backgroundImage.setImageBitmap(null);
                }
                backgroundImage.setBackgroundColor(selectedColor);
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {

            }
        }).showColorEdit(true).setColorEditTextColor(
                getResources().getColor(R.color.colorPrimary)).build().show();
    }

    /**
     * Ids that no longer resolve in canvasLayout give null, which fails both instanceof checks, so
     * removed stickers are skipped without error.
     */
    private void hideControlItems() {
        for (int i = 0; i < textViewIds.size(); i++) {
            ViewGroup imageItem = (ViewGroup) canvasLayout.findViewById(textViewIds.get(i));
            // Only these two sticker types have control items to hide; other views found under a
            // registered id are left alone.
            if (imageItem instanceof StickerImageView) {
                ((StickerImageView) imageItem).setControlItemsHidden(true);
            }
            if (imageItem instanceof StickerTextView) {
                ((StickerTextView) imageItem).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Precondition: stickerView is not null. The previous sticker and any active text leave edit
     * mode first, so at most one of them shows handles afterwards.
     */
    void setActiveSticker(
            final com.welvarex.gangsterphotoeditor.view.StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Runs when TextDemoActivity returns with request code 101; it expects
     * TextDemoActivity.textBitmap to hold the rendered text by then.
     */
    private void addTextSticker() {

        final StickerTextView imageView = new StickerTextView(this,
                textStickerListener);
        Bitmap bitmapNewTextView = TextDemoActivity.textBitmap;
        imageView.setImageBitmap(bitmapNewTextView);
        Random n = new Random();
        newStickerId = n.nextInt();
        // keep the view id positive
        if (newStickerId < 0) {
            // Subtracting twice the value flips the sign, for example -7 - (-14) = 7.
            newStickerId -= newStickerId * 2;
        }
        imageView.setId(newStickerId);
        // Registering the id is what lets hideControlItems and textStickerListener reach this view
        // later.
        textViewIds.add(newStickerId);

        // A tap on the text sticker shows its controls again after they were hidden.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView.setControlItemsHidden(false);
            }
        });
        // Added without layout params, so canvasLayout applies its default params for a new child.
        canvasLayout.addView(imageView);

    }

    /**
     * Shows the given drawable ids in a full-screen dialog with a transparent window background;
     * it can be closed by the back arrow, the back key or a touch outside.
     */
    void showStickerGrid(int[] stickerIds) {
        stickerDialog = new Dialog(this, R.style.dialog_style);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.recycle);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stickerDialog.setCancelable(true);
        stickerDialog.setCanceledOnTouchOutside(true);
        stickerDialog.show();
        TextView headerText = (TextView) stickerDialog
                .findViewById(R.id.txtTitle);
        ImageView backButton = (ImageView) stickerDialog
                .findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.cancel();
            }
        });
        stickerRecycler = (RecyclerView) stickerDialog
                .findViewById(R.id.recycler_view);
        stickerAdapter = new StickerAdapter(stickerIds);
        // Three columns, so a category of eleven stickers fills four rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,
                3);
        stickerRecycler.setLayoutManager(mLayoutManager);
        // Setting adapter to RecyclerView
        stickerRecycler.setAdapter(stickerAdapter);
        // Must come after stickerAdapter is assigned, because setStickerClickListener reads that
        // field; a tap then calls addSticker with the chosen resource id.
        setStickerClickListener();
        stickerDialog.show();
    }

    /**
     * The bottom sticker scroll is hidden before leaving; the new text returns through
     * onActivityResult under request code 101.
     */
    void openTextEditor() {
        Intent intent = new Intent(this, TextDemoActivity.class);
        stickerScrollBottom.setVisibility(View.INVISIBLE);
        startActivityForResult(intent, 101);
    }

    void setStickerClickListener() {
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int resId) {
                addSticker(resId);
            }
        });
    }

    /**
     * Creates an image sticker for resId, stretches it over canvasLayout, records it in
     * stickerViews, makes it the active sticker and closes the grid dialog.
     */
    void addSticker(final int resId) {

        final com.welvarex.gangsterphotoeditor.view.StickerView sticker = new com.welvarex.gangsterphotoeditor.view.StickerView(
                this);
        Bitmap bitmapNewSticker = BitmapFactory.decodeResource(getResources(),
                resId);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new com.welvarex.gangsterphotoeditor.view.StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Deletion removes the sticker both from the order list and from baseImage's
                // parent, which is canvasLayout.
                stickerViews.remove(sticker);
                ViewGroup parent = (ViewGroup) baseImage.getParent();
                parent.removeView(sticker);
            }

            @Override
            public void onEdit(
                    com.welvarex.gangsterphotoeditor.view.StickerView stickerView) {
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                // activeSticker is not null here, because addSticker makes each new sticker active
                // before it can be edited.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);

            }

            @Override
            public void onBringToFront(
                    com.welvarex.gangsterphotoeditor.view.StickerView stickerView) {

                int itemWasAtIndex = stickerViews.indexOf(stickerView);
                if (itemWasAtIndex != (stickerViews.size() - 1)) {
                    stickerViews.add(stickerViews.size(), stickerViews
                            .remove(itemWasAtIndex));
                }
            }
        });
        // The sticker view fills its parent; its own position and size on the canvas are handled
        // inside the sticker view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, params);
        stickerViews.add(sticker);
        // Making the new sticker active also clears edit mode on the previous sticker and on any
        // active text.
        setActiveSticker(sticker);
        stickerDialog.cancel();
    }

    /**
     * Multiplies the running scale by each gesture step and clamps it to 0.1 through 10.
     */
    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // For example, scale 8 with a step factor of 1.5 gives 12, which is clamped to 10.
            scale = Math.max(0.1f, Math.min(scale, 10.0f));
            return true;
        }
    }

    /**
     * Accumulates the rotation in degrees, the unit postRotate uses in the touch listener; the
     * delta is subtracted, not added.
     */
    class RotateListener extends RotationDetector.SimpleRotationListener {
        @Override
        public boolean onRotate(RotationDetector detector) {
            rotation -= detector.getRotationDelta();
            return true;
        }
    }

    /**
     * Adds each movement of the gesture's focus point to focusX and focusY, which mark where the
     * image's centre is placed.
     */
    class MoveListener extends TwoPointerGestureDetector.SimpleGestureListener {
        @Override
        public boolean onUpdate(TwoPointerGestureDetector detector) {
            PointF focusDelta = detector.getFocusDelta();
            focusX += focusDelta.x;
            focusY += focusDelta.y;
            return true;
        }
    }

    /**
     * Wraps the bitmap in a drawable using this activity's resources so density scaling matches
     * the rest of the screen.
     */
    void setBackgroundBitmap(Bitmap bitmap) {
        Drawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
        backgroundImage.setImageDrawable(backgroundDrawable);

    }

    /**
     * Runs after the field initializers, so the callback assigned here is the one addTextSticker
     * passes to each StickerTextView.
     */
    public ColorsView() {
        textStickerListener = new StickerView_text.Callback() {
            @Override
            public void onStickerTouched() {
                hideControlItems();
            }
        };
    }

    /**
     * Each branch highlights one category button, clears the other five, hides the backgrounds
     * panel and bottom scroll, and opens the grid for that category's drawable ids.
     */
    public void btm_onclick(View v) {
        if (v.getId() == R.id.sticker_ch) {
            // Offset of the button's centre from the panel's middle: a button at left 300 and
            // width 100 in a panel 1000 wide gives 300 - 500 + 50 = -150.
            stickerOffsetX = sticker3Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker3Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(R.drawable.bgstickers);
            sticker3Button.setBackgroundResource(0);
            sticker6Button.setBackgroundResource(0);
            sticker8Button.setBackgroundResource(0);
            sticker18Button.setBackgroundResource(0);
            sticker20Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            showStickerGrid(stickerChIds);
        }
        if (v.getId() == R.id.sticker3) {
            stickerOffsetX = sticker3Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker3Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(0);
            sticker3Button.setBackgroundResource(R.drawable.bgstickers);
            sticker6Button.setBackgroundResource(0);
            sticker8Button.setBackgroundResource(0);
            sticker18Button.setBackgroundResource(0);
            sticker20Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            // stickerChIdsCopy holds the same eleven ids as stickerChIds.
            showStickerGrid(stickerChIdsCopy);
        }
        if (v.getId() == R.id.sticker6) {
            stickerOffsetX = sticker6Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker6Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(0);
            sticker3Button.setBackgroundResource(0);
            sticker6Button.setBackgroundResource(R.drawable.bgstickers);
            sticker8Button.setBackgroundResource(0);
            sticker18Button.setBackgroundResource(0);
            sticker20Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            showStickerGrid(stickerFIds);
        }
        if (v.getId() == R.id.sticker8) {
            stickerOffsetX = sticker8Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker8Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(0);
            sticker3Button.setBackgroundResource(0);
            sticker6Button.setBackgroundResource(0);
            sticker8Button.setBackgroundResource(R.drawable.bgstickers);
            sticker18Button.setBackgroundResource(0);
            sticker20Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            showStickerGrid(stickerHIds);
        }
        if (v.getId() == R.id.sticker18) {
            stickerOffsetX = sticker18Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker18Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(0);
            sticker3Button.setBackgroundResource(0);
            sticker6Button.setBackgroundResource(0);
            sticker8Button.setBackgroundResource(0);
            sticker18Button.setBackgroundResource(R.drawable.bgstickers);
            sticker20Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            showStickerGrid(stickerRIds);
        }
        if (v.getId() == R.id.sticker20) {
            stickerOffsetX = sticker20Button.getLeft()
                    - (stickerCategoryLayout.getWidth() / 2)
                    + (sticker20Button.getWidth() / 2);
            stickerChButton.setBackgroundResource(0);
            sticker3Button.setBackgroundResource(0);
            sticker6Button.setBackgroundResource(0);
            sticker8Button.setBackgroundResource(0);
            sticker20Button.setBackgroundResource(R.drawable.bgstickers);
            sticker18Button.setBackgroundResource(0);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            showStickerGrid(stickerTIds);
        }
    }

    /**
     * Closes both panels and clears both toolbar highlights before going through onBackPressed,
     * which sets the EditorState flags and finishes.
     */
    public void BackPressed(View view) {
        stickerCategoryLayout.setVisibility(View.INVISIBLE);
        backgroundsLayout.setVisibility(View.INVISIBLE);
        stickerPanel.setVisibility(View.INVISIBLE);
        backgroundsButton.setBackgroundResource(0);
        moreButton.setBackgroundResource(0);
        onBackPressed();
    }

    /**
     * Both camera and gallery use request code 1; useGallery is what tells the result handler
     * which one started.
     */
    public void onCamera(View view) {
        useGallery = false;
        Intent intent = createCameraIntent();
        startActivityForResult(intent, 1);
    }

    /**
     * The gallery chooser asks for any image type, so the result is a content URI in the returned
     * intent.
     */
    public void onGallery(View view) {
        useGallery = true;
        Intent intent = createGalleryIntent();
        startActivityForResult(intent, 1);
    }

    /**
     * Toggles the backgrounds panel. From closed (state 0, backgrounds hidden) it opens it and
     * sets state 1; with the categories panel showing (state 1, categories visible) it switches to
     * backgrounds; in any other case it closes every panel and sets state 0.
     */
    public void bgs_onclick(View v) {
        backgroundsButton.setBackgroundResource(R.drawable.bgstickers);
        moreButton.setBackgroundResource(0);
        if ((panelState == 0 && backgroundsLayout.getVisibility() == View.INVISIBLE)
                || (panelState == 1 && stickerCategoryLayout.getVisibility() == View.VISIBLE)) {
            stickerPanel.setVisibility(View.VISIBLE);
            stickerCategoryLayout.setVisibility(View.INVISIBLE);
            backgroundsLayout.setVisibility(View.VISIBLE);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            panelState = 1;
        } else {
            stickerPanel.setVisibility(View.INVISIBLE);
            stickerCategoryLayout.setVisibility(View.INVISIBLE);
            backgroundsLayout.setVisibility(View.INVISIBLE);
            backgroundsButton.setBackgroundResource(0);
            stickerScrollBottom.setVisibility(View.INVISIBLE);
            panelState = 0;
        }
    }

    /**
     * Opens MybgActivity as a plain start, with no result expected back in onActivityResult.
     */
    void openBackgroundPage() {
        Intent intent = new Intent(getApplicationContext(), MybgActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a chooser offering every installed camera activity, each pinned to its own component;
     * the shared file URI is attached so the photo is written where resolveImageUri will later
     * look.
     */
    public Intent createCameraIntent() {
        Uri outputFileUri = createImageUri();
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                captureIntent, 0);
        // Each copy keeps the capture action but targets one specific activity, so the chooser can
        // list them as separate entries.
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // With no external cache directory there is no URI, and the camera app is left to
            // return the photo its own way.
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            cameraIntents.add(intent);
        }
        // The last resolved entry is the default primary target; with none, the bare capture
        // intent is, and the chooser says that no app can take it. If the documents UI activity is
        // present it is preferred instead.
        Intent primaryIntent = cameraIntents.isEmpty() ? captureIntent
                : cameraIntents.get(cameraIntents.size() - 1);
        for (Intent intent : cameraIntents) {
            if (intent.getComponent().getClassName()
                    .equals("com.android.documentsui.DocumentsActivity")) {
                primaryIntent = intent;
                break;
            }
        }
        // The primary intent is removed from the extra list so it does not appear twice in the
        // chooser; when the list is empty and the primary is the bare intent, nothing is removed.
        cameraIntents.remove(primaryIntent);

        Intent chooser = Intent.createChooser(primaryIntent, "Select source");
        // The remaining pinned intents are shown as additional choices next to the primary one.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents
                .toArray(new Parcelable[cameraIntents.size()]));
        return chooser;
    }

    /**
     * Same chooser construction as createCameraIntent, for activities that return an image picked
     * by content type; no output URI is attached.
     */
    public Intent createGalleryIntent() {
        List<Intent> galleryIntents = new ArrayList<Intent>();
        Intent pickIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(
                pickIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(pickIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            galleryIntents.add(intent);
        }
        Intent primaryIntent = galleryIntents.isEmpty() ? pickIntent
                : galleryIntents.get(galleryIntents.size() - 1);
        for (Intent intent : galleryIntents) {
            if (intent.getComponent().getClassName()
                    .equals("com.android.documentsui.DocumentsActivity")) {
                primaryIntent = intent;
                break;
            }
        }
        // Removing the primary keeps it from being listed twice; the remaining pinned intents
        // become extra choices.
        galleryIntents.remove(primaryIntent);
        Intent chooser = Intent.createChooser(primaryIntent, "Select source");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, galleryIntents
                .toArray(new Parcelable[galleryIntents.size()]));
        return chooser;
    }

    /**
     * Returns the same file URI on every call, inside the app's external cache directory, or null
     * when that directory is unavailable.
     */
    Uri createImageUri() {
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            File path = new File(externalCacheDir.getPath(), " img.jpg");
            return Uri.fromFile(path);
        }
        return null;
    }

    /**
     * A result with no data URI, or with the capture action, is treated as a camera shot and read
     * from the cache file; otherwise the picked content URI is returned. For a gallery pick the
     * intent carries the URI, so that URI is returned.
     */
    public Uri resolveImageUri(Intent data) {
        boolean isCamera = (data == null || data.getData() == null)
                || ((data != null) && MediaStore.ACTION_IMAGE_CAPTURE
                .equals(data.getAction()));
        return isCamera ? createImageUri() : data.getData();
    }

    public void onClick(View view) {
    }

    /**
     * Mirrors the base image's pixels left to right; imageMatrix is untouched, so the current
     * position, scale and rotation stay as they were. The drawable must be a BitmapDrawable.
     */
    public void onClickFaceFlip(View view) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors horizontally; createBitmap moves the result back into view,
        // so the new bitmap has the source's width and height.
        matrix.postScale(-1, 1);
        Bitmap src = ((BitmapDrawable) baseImage.getDrawable()).getBitmap();
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        baseImage.setImageBitmap(bmp);
    }

    /**
     * Fits the longer side to maxWidth, keeping the aspect ratio; smaller images are scaled up.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int width;
        int height;
        // For 1400x1000 the ratio is 1.4, giving 700x500; a square takes the else branch and
        // becomes 700x700.
        if (ratio > 1) {
            width = maxWidth;
            height = (int) (width / ratio);
        } else {
            height = maxWidth;
            width = (int) (height * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // returns 1 for an image measured as not taller than wide, 2 otherwise (portrait or unread)
    int computeSampleSize(Uri uri) {

        File img = null;
        int sampleSize = 2;
        try {
            BitmapFactory.Options justBoundsOptions = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated.
            justBoundsOptions.inJustDecodeBounds = true;
            try {
                img = new File(uri.getPath());
            } catch (Exception e) {
            }
            String path = img.getAbsolutePath();
            BitmapFactory.decodeFile(path, justBoundsOptions);
            int width = justBoundsOptions.outWidth;
            int height = justBoundsOptions.outHeight;

            // BitmapFactory sets outWidth to -1 when the file cannot be decoded, for example when
            // a content URI's path is not a readable file, so that case falls into the portrait
            // branch.
            if (height > width || width <= 0) {
                sampleSize = 2;
            } else {
                sampleSize = 1;
            }

        } catch (Exception e) {
        }
        return sampleSize;
    }

    /**
     * Requires EditorState.editedBitmap to be set before the activity starts, because its width
     * and height are read below without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusBarHeight = getStatusBarHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Log.d("mDagwidth" + screenWidth, "mDagwidth " + screenWidth);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        // The initial centre of the base image sits left of the screen's middle: on a 1080-wide
        // screen focusX is about 469.6.
        focusX = mDisplay.getWidth() / 2.3f;
        focusY = mDisplay.getHeight() / 2.0f;
        setContentView(R.layout.activity_colors_view);
        navigator = new AdManager(this);
        // 50 dp in pixels; at a display density of 3 this is 150.
        dimenPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                        .getDisplayMetrics());
        cacheHelper = new ContextHelper(getApplicationContext());
        drawableHelper = new ResourceHelper(getResources());
        backgroundImage = (ImageView) findViewById(R.id.iv_effect_img);
        // A background chosen earlier and kept in EditorState is restored here.
        if (EditorState.backgroundBitmap != null) {
            setBackgroundBitmap(EditorState.backgroundBitmap);
        }

        // Translates by half the screen size minus a third of the edited bitmap's size; this
        // matrix is separate from imageMatrix, which positions the base image.
        transformMatrix.postTranslate(screenWidth / 2
                        - EditorState.editedBitmap.getWidth() / 3, screenHeight / 2
                        - (EditorState.editedBitmap.getHeight()) / 3
        );
        bottomLayout = (LinearLayout) this.findViewById(R.id.linBottom1);
        alertBuilder = new AlertDialog.Builder(this);
        saveFrame = (FrameLayout) findViewById(R.id.save_layout);
        saveLayout = (RelativeLayout) findViewById(R.id.rlsave);
        baseImage = (ImageView) findViewById(R.id.iv_back_img);
        // Must come after baseImage is found, because stickers and text stickers are added to this
        // parent.
        canvasLayout = (ViewGroup) baseImage.getParent();
        saveButton = (ImageView) findViewById(R.id.ivsave);
        colorButton = (ImageView) findViewById(R.id.ivcolor);
        backgroundImageView = (ImageView) findViewById(R.id.ivBackground);
        noneButton = (ImageView) findViewById(R.id.ivNone);
        galleryButton = (ImageView) findViewById(R.id.ivGallery);
        cameraButton = (ImageView) findViewById(R.id.ivCam);
        shareButton = (ImageView) findViewById(R.id.ivshare);
        homeButton = (ImageView) findViewById(R.id.ivHome);
        fontButton = (ImageView) findViewById(R.id.textfont);
        stickerPanel = (RelativeLayout) findViewById(R.id.rlsave1);
        // Starting a new list here empties the static sticker order for this instance.
        stickerViews = new ArrayList<View>();
        drawingLayer = (RelativeLayout) findViewById(R.id.relAllDraw);

        // setting the background image
        baseImage.setImageBitmap(EditorState.editedBitmap);
        originalBitmap = EditorState.editedBitmap;
        baseImageRef = baseImage;
        baseImageRef.setRotationY(0);

        final Drawable d = baseImage.getDrawable();
        imageHeight = d.getIntrinsicHeight();
        imageWidth = d.getIntrinsicWidth();
        // The first matrix places the image's centre at the focus point, using the starting scale
        // of 1.
        final float xc = (imageWidth * scale) / 2;
        final float yc = (imageHeight * scale) / 2;
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(focusX - xc, focusY - yc);
        baseImage.setImageMatrix(imageMatrix);
        // The detectors are created here and fed from the base image's touch listener.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(),
                new ScaleListener());
        rotateDetector = new RotationDetector(getApplicationContext(),
                new RotateListener());

        moveDetector = new TwoPointerGestureDetector(getApplicationContext(),
                new MoveListener());

        opacityDetector = new DragDeltaDetector(getApplicationContext(),
                new OpacityListener());
        textInput = new TextInputHelper(this);
        // Updates a BubbleTextView from TextInputHelper: an empty text shows "Welcome", and the
        // colour, typeface and size come from the helper's getters.
        textInput.setOnTextChangedListener(new TextInputHelper.OnTextChangedListener() {
            @Override
            public void onTextChanged(View inputView, String inputText) {
                if (TextInputHelper.getText().equals("")) {
                    ((BubbleTextView) inputView).setText("Welcome");
                } else {
                    ((BubbleTextView) inputView).setText(inputText);
                }

                int textColor = TextInputHelper.getTextColor();
                Typeface currentTypeFace = TextInputHelper.getTypeface();
                float textSize = TextInputHelper.getTextSize();
                ((BubbleTextView) inputView).setTextcolor(textColor);
                ((BubbleTextView) inputView).setTextFont(currentTypeFace);
                ((BubbleTextView) inputView).applyTextSize(textSize);
            }
        });
        // move, scale and rotate the base image with the gestures
        baseImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the base image takes edit mode away from the active sticker and text.
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                // Every event goes to all four detectors before the matrix is rebuilt, so one move
                // can change scale, rotation and position at once.
                scaleDetector.onTouchEvent(event);
                rotateDetector.onTouchEvent(event);
                moveDetector.onTouchEvent(event);
                opacityDetector.onTouchEvent(event);

                final float xc = (imageWidth * scale) / 2;
                final float yc = (imageHeight * scale) / 2;

                // The matrix is rebuilt from scratch on each event: scale, rotate about the scaled
                // image's centre, then move that centre to the focus point. With a 400-wide image
                // at scale 1.5, xc is 300, and a focusX of 500 shifts the image right by 200.
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
                imageMatrix.postRotate(rotation, xc, yc);
                imageMatrix.postTranslate(focusX - xc, focusY - yc);
                baseImage.setImageMatrix(imageMatrix);

                // Consuming the event keeps the following events of the gesture coming to this
                // listener.
                return true;
            }
        });

        sticker3Button = (ImageView) findViewById(R.id.sticker3);
        stickerChButton = (ImageView) findViewById(R.id.sticker_ch);
        sticker6Button = (ImageView) findViewById(R.id.sticker6);
        sticker8Button = (ImageView) findViewById(R.id.sticker8);
        sticker18Button = (ImageView) findViewById(R.id.sticker18);
        sticker20Button = (ImageView) findViewById(R.id.sticker20);
        stickerScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        stickerScroll.setVisibility(View.INVISIBLE);
        // Stored in a static field, so it is visible through the class after any instance has been
        // created.
        font = Typeface
                .createFromAsset(getAssets(), "fonts/AdventPro-ExtraLight.ttf");
        stickerCategoryLayout = (LinearLayout) findViewById(R.id.lin);
        backgroundsLayout = (LinearLayout) findViewById(R.id.bgslayout);
        inflater = LayoutInflater.from(getBaseContext());
        actionBarParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, 100);
        inflatedView = inflater.inflate(R.layout.activity_colors_view, null);
        moreButton = (ImageView) findViewById(R.id.ivmore);
        stickerCategoryLayout.setVisibility(View.INVISIBLE);
        stickerPanel.setVisibility(View.INVISIBLE);
        backgroundsButton = (ImageView) findViewById(R.id.ivbgs);
        stickerScrollBottom = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        stickerScrollBottom.setVisibility(View.INVISIBLE);
        backgroundsLayout.setVisibility(View.INVISIBLE);
        scrollLeft = stickerScrollBottom.getLeft();
        scrollRight = stickerScrollBottom.getRight();
        // Shrinks to 90 percent about the centre in 150 ms; with three repeats in reverse mode it
        // runs four times, shrink, grow, shrink, grow, ending at full size after 600 ms.
        pulseAnim = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        pulseAnim.setDuration(150);
        pulseAnim.setInterpolator(new LinearInterpolator());
        pulseAnim.setRepeatCount(3);
        pulseAnim.setRepeatMode(Animation.REVERSE);
        originalBitmap = EditorState.editedBitmap;

        // Control items and edit handles are hidden before saveImage so they are not drawn into
        // the saved snapshot.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlItems();
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                saveImage();

            }
        });
        // Resets the panels and handles, then asks whether to save before leaving.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlItems();
                backgroundsButton.setBackgroundResource(0);
                moreButton.setBackgroundResource(0);
                stickerCategoryLayout.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.INVISIBLE);
                stickerPanel.setVisibility(View.INVISIBLE);
                stickerScrollBottom.setVisibility(View.INVISIBLE);
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                // A new dialog is built on each tap, with its layout's three buttons wired below.
                final Dialog dialog = new Dialog(ColorsView.this);
                dialog.setContentView(R.layout.exit);
                dialog.setTitle("Do You Want To Save This Image");
                dialog.getWindow().setTitleColor(
                        ColorsView.this.getResources().getColor(R.color.black));
                dialog.getWindow().setBackgroundDrawableResource(R.color.white);
                dialog.setCancelable(true);
                Button dialogButton1 = (Button) dialog
                        .findViewById(R.id.button1);
                Button dialogButton2 = (Button) dialog
                        .findViewById(R.id.button2);
                Button dialogButton = (Button) dialog
                        .findViewById(R.id.button);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save and finish. A saved image opens the share screen, which has its own
                        // home button; only when nothing was saved does this leave for
                        // MainActivity. button1 navigates without finishing, and button2 only
                        // closes the dialog.
                        String path = saveImage();
                        dialog.cancel();
                        if (path == null) {
                            Intent intent = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            navigator.showInterstitialFbFirst(intent);
                        }
                        finish();
                    }
                });
                dialogButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmExit = false;
                        dialog.cancel();
                        Intent intent = new Intent(getApplicationContext(),
                                MainActivity.class);
                        navigator.showInterstitialFbFirst(intent);
                    }
                });
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();

            }
        });
        // Control items are hidden and an interstitial preloaded before the text editor opens.
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlItems();
                navigator.preloadInterstitial();
                openTextEditor();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlItems();
                navigator.preloadInterstitial();
                showColorPicker();
            }
        });
        backgroundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlItems();
                navigator.preloadInterstitial();
                openBackgroundPage();
            }
        });

        // Uses the none drawable both as the image and as the view's background, replacing a
        // colour or photo chosen earlier.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.preloadInterstitial();
                hideControlItems();
                currentBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.none);
                backgroundImage.setImageBitmap(currentBitmap);
                backgroundImage.setBackgroundResource(R.drawable.none);
            }
        });

        // Shares without writing a file: the composed snapshot replaces EditorState.editedBitmap
        // and shareView is opened with no image path extra.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.preloadInterstitial();
                hideControlItems();
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                saveLayout.setDrawingCacheEnabled(true);
                // The drawing cache is enabled only around this read so the snapshot reflects the
                // layout as now drawn, with the edit handles already off.
                EditorState.editedBitmap = Bitmap.createBitmap(saveLayout
                        .getDrawingCache());
                saveLayout.setDrawingCacheEnabled(false);
                startActivity(new Intent(getApplicationContext(),
                        shareView.class));
            }
        });
        // Toggles the sticker categories panel the same way bgs_onclick toggles backgrounds, after
        // turning off control items and edit handles.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.preloadInterstitial();
                hideControlItems();
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                moreButton.setBackgroundResource(R.drawable.bgstickers);
                backgroundsButton.setBackgroundResource(0);
                // Opens categories from closed (state 0, categories hidden) or switches from
                // backgrounds (state 1, backgrounds visible); any other combination closes every
                // panel and sets state 0.
                if ((panelState == 1 && backgroundsLayout.getVisibility() == View.VISIBLE)
                        || (panelState == 0 && stickerCategoryLayout.getVisibility() == View.INVISIBLE)) {
                    stickerPanel.setVisibility(View.VISIBLE);
                    stickerCategoryLayout.setVisibility(View.VISIBLE);
                    backgroundsLayout.setVisibility(View.INVISIBLE);
                    stickerScrollBottom.setVisibility(View.INVISIBLE);
                    panelState = 1;
                } else {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    stickerCategoryLayout.setVisibility(View.INVISIBLE);
                    moreButton.setBackgroundResource(0);
                    backgroundsLayout.setVisibility(View.INVISIBLE);
                    stickerScrollBottom.setVisibility(View.INVISIBLE);
                    panelState = 0;
                }
            }
        });
    }

    public static int lastStickerId = -1;
    public static int lastTextId = -1;

    /**
     * Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is not
     * found, and then the height stays 0.
     */
    int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Edit handles are turned off first so they are not drawn into the drawing-cache snapshot.
     * This returns null when the output folder cannot be created or the image cannot be written.
     */
    public String saveImage() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);

        }
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        saveLayout.setDrawingCacheEnabled(true);
        // The output folder is StorageHelper.folderName under the shared Pictures directory; if it
        // is missing and cannot be created, nothing is written.
        final File path = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StorageHelper.folderName);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return null;
            }
        }
        // The file is named IMG_ plus a yyyyMMdd_HHmmss stamp, so two saves within the same second
        // produce the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        Date date = new Date();
        final String timestamp = dateFormat.format(date);
        final String imageName = "IMG_" + timestamp + ".jpg";
        String imagePath = path.getPath() + File.separator
                + imageName;
        final File imageFile = new File(imagePath);
        Log.e("PATH", imageFile.getAbsolutePath());
        saveLayout.setDrawingCacheEnabled(true);
        // The snapshot is saveLayout as currently drawn, including its child views.
        exportBitmap = saveLayout.getDrawingCache();
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // JPEG at quality 100; a false result is turned into an IOException so it takes the
            // same failure path as a write error.
            boolean written = exportBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            saveLayout.setDrawingCacheEnabled(false);
            out.flush();
            out.close();
            if (!written) {
                throw new IOException("JPEG not written: " + imagePath);
            }
            Toast.makeText(getApplicationContext(), "Save Successfully",
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // The file could not be opened or written: no path and no share screen.
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(getApplicationContext(), "Save failed",
                    Toast.LENGTH_LONG).show();
            return null;
        }
        // Only a successfully written file is recorded, scanned and passed on.
        savedImagePath = imageFile.getAbsolutePath();
        String[] paths = {imageFile.getAbsolutePath()};
        // Asks the media scanner to index the new file so it shows up in gallery apps; the
        // callback only logs the path and URI.
        MediaScannerConnection.scanFile(context, paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path
                                + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        // The share screen receives the file path under the "image_path" extra, and the intent is
        // handed to navigator.showInterstitial.
        Intent i = new Intent(getApplicationContext(),
                shareView.class);
        i.putExtra("image_path", imageFile.getAbsolutePath());
        navigator.showInterstitial(i);
        return imageFile.getAbsolutePath();
    }

    public static Typeface font;

    /**
     * Both branches set the same EditorState flags and finish, whatever confirmExit holds.
     */
    @Override
    public void onBackPressed() {
        EditorState.editorClosed = true;
        EditorState.editorExited = true;
        if (confirmExit) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Cancelled or failed results are ignored; request code 101 adds a text sticker and code 1
     * loads a photo as the background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                addTextSticker();
                break;
            case 1:
                final Uri imageUri = resolveImageUri(data);
                // The screen size is read again here because the rotation rule below depends on
                // it.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // Read from the URI's path as a file; for a content URI this yields 2, so no
                // rotation is applied.
                int sampleSize = computeSampleSize(imageUri);
                rotationMatrix = new Matrix();
                try {

                    // The full-size image is loaded first; its size is recorded before any
                    // rotation.
                    Bitmap yourSelectedImage = MediaStore.Images.Media
                            .getBitmap(this.getContentResolver(), imageUri);
                    imageRawWidth = yourSelectedImage.getWidth();
                    imageRawHeight = yourSelectedImage.getHeight();

                    // Rotation is applied only on screens at least 720x1280. Gallery picks are
                    // never rotated. A camera shot whose bounds are not taller than wide
                    // (computeSampleSize returned 1) is turned 90 degrees, and a portrait one or
                    // one whose bounds could not be read is left as is.
                    if (screenWidth >= 720 && screenHeight >= 1280) {
                        if (useGallery) {
                            rotationMatrix.postRotate(0);
                        } else {
                            if (sampleSize == 1) {
                                rotationMatrix.postRotate(90);
                            } else {
                                rotationMatrix.postRotate(0);
                            }
                        }
                    }

                    // The copy makes the rotated result mutable and ARGB_8888 before scaling.
                    currentBitmap = Bitmap.createBitmap(yourSelectedImage, 0, 0,
                            imageRawWidth, imageRawHeight, rotationMatrix, false)
                            .copy(Bitmap.Config.ARGB_8888, true);

                    // A 4000x3000 camera shot on a 1080x1920 screen is turned to 3000x4000, then
                    // scaled to 525x700.
                    currentBitmap = scaleBitmap(currentBitmap, 700);
                    backgroundImage.setImageBitmap(currentBitmap);

                } catch (IOException iO) {
                    // The background stays as it was.
                    iO.printStackTrace();
                    Toast.makeText(this, "Could not load the image", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Adds each drag step to opacity and clamps it to 0 through 255.
     */
    class OpacityListener extends DragDeltaDetector.SimpleDragListener {
        @Override
        public boolean onDrag(DragDeltaDetector detector) {
            opacity += detector.getDelta();
            // For example, 250 plus a step of 20 gives 270, which is clamped to 255.
            if (opacity > 255) {
                opacity = 255;
            } else if (opacity < 0) {
                opacity = 0;
            }
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Code 1 starts the camera and code 2 the gallery, each only after PermissionHelper reports
     * that the requested permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (PermissionHelper.allGranted(this, grantResults)) {
                onCamera(cameraButton);
            }
        } else if (requestCode == 2) {
            if (PermissionHelper.allGrantedWithView(this, getWindow()
                    .getDecorView(), grantResults)) {
                onGallery(galleryButton);
            }
        }

    }

}
