/*
 * Provides an image-erasing screen. The image location arrives in the "image_uri" extra. Web
 * addresses and paths containing the package name are loaded through the Universal Image Loader,
 * and other paths are decoded directly. The bitmap is scaled to the main layout and shown in two
 * EraserView instances: a green-tinted overlay underneath and the editable image on top. Tool
 * buttons switch the top view between erase modes 101, 102 and 103 and a gesture-zoom mode 0, and
 * seek bars push offset, radius and threshold into it. Apply writes the final bitmap to a PNG on a
 * background task and returns its path and the original location as the activity result.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.erase.EraserView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.erase.ImageUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared state lives in eraserView and overlayView, which stay null until an image has loaded. The
 * tool, undo, redo, zoom and apply handlers all test eraserView before touching it.
 */
public class EraserActivity extends LocalBaseActivity {
    ImageLoader imageLoader;
    private String imageUri;
    /**
     * eraserView is the image the user edits. overlayView holds the tinted copy from
     * createOverlay, sits beneath it and is kept touch-disabled.
     */
    private EraserView eraserView, overlayView;
    private SeekBar radiusSeekBar, offsetSeekBar, thresholdSeekBar, thresholdOffsetSeekBar;
    private RelativeLayout mainLayout;
    private LinearLayout thresholdLayout, offsetLayout;
    private ImageView closeThresholdButton, closeOffsetButton;
    private TextView undoButton, redoButton;
    /**
     * Assigned by the background save just before saveErasedImage reads it, so saveErasedImage
     * depends on that order.
     */
    File outputFile;

    private String tag = getClass().getSimpleName();

    /**
     * Built lazily by showProgressDialog and reused for both image loading and saving; undo and
     * redo create their own ProgressDialog instead.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        attachActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The image location must come as the "image_uri" string extra. Without it finish() is
        // requested, but finish() does not return from this method, so the remaining setup still
        // runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        // imageLoader is fetched before the views are wired, so it is already set when the posted
        // loadImage runs.
        initImageLoader();
        initViews();
        loadBannerAd();
        loadInterstitialAd();
    }

    private void initImageLoader() {
        try {
            // getInstance returns the library's process-wide singleton. An exception is logged and
            // leaves imageLoader null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_rel);

        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        // Both tool panels start hidden; only the tool buttons open them.
        thresholdLayout.setVisibility(View.GONE);
        closeThresholdButton = findViewById(R.id.img_close_threshold_seek);
        closeThresholdButton.setOnClickListener(closeThresholdListener);

        offsetLayout = findViewById(R.id.lay_offset_seek);
        offsetLayout.setVisibility(View.GONE);
        closeOffsetButton = findViewById(R.id.img_close_offset_seek);
        closeOffsetButton.setOnClickListener(closeOffsetListener);

        findViewById(R.id.lay_main_manual_erase).setOnClickListener(manualEraseListener);
        findViewById(R.id.lay_main_auto_erase).setOnClickListener(autoEraseListener);
        findViewById(R.id.lay_main_restore_eraser).setOnClickListener(restoreEraserListener);
        findViewById(R.id.lay_main_zoom_eraser).setOnClickListener(zoomListener);
        findViewById(R.id.img_applay).setOnClickListener(applyListener);

        undoButton = findViewById(R.id.lay_main_undo_eraser);
        undoButton.setOnClickListener(undoListener);
        redoButton = findViewById(R.id.lay_main_redo_eraser);
        redoButton.setOnClickListener(redoListener);

        // Undo and redo start disabled. Only the UndoRedoListener installed with a loaded image
        // turns them on.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        // The two offset bars both map to the one offset held by eraserView, so changing either
        // moves the same value.
        offsetSeekBar = findViewById(R.id.seek_bar_offset_restore);
        offsetSeekBar.setOnSeekBarChangeListener(offsetRestoreListener);
        radiusSeekBar = findViewById(R.id.seek_bar_radius_restore);
        radiusSeekBar.setOnSeekBarChangeListener(radiusListener);
        thresholdOffsetSeekBar = findViewById(R.id.seek_bar_offset_threshold);
        thresholdOffsetSeekBar.setOnSeekBarChangeListener(offsetEraseListener);
        thresholdSeekBar = findViewById(R.id.seek_bar_threshold);
        thresholdSeekBar.setOnSeekBarChangeListener(thresholdListener);

        // Posting defers loading until after a layout pass, when mainLayout has a measured width
        // and height to scale the bitmap to. Run directly here, both could still be zero.
        mainLayout.post(this::loadImage);
    }

    private void loadImage() {
        try {
            // http and https addresses go to the image loader unchanged, and every other string is
            // treated as a local path. Any exception is logged, leaving no editor.
            if (imageUri.startsWith("https://") || imageUri.startsWith("http://")) {
                loadFromUrl(imageUri);
            } else {
                // Files inside the app's own storage go through the image loader as file URIs
                if (imageUri.contains(getPackageName())) {
                    loadFromUrl("file:///" + imageUri);
                } else {
                    // Other paths are decoded by loadFromFile, which builds the editor
                    // synchronously instead of through loader callbacks.
                    loadFromFile(imageUri);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    View.OnClickListener applyListener = view -> onApplyClick(view);

    View.OnClickListener zoomListener = view -> onZoomClicked(view);

    private void onApplyClick(View view) {
        saveErasedImageInBackground();
    }

    /**
     * Zoom returns the editor to mode 0 with gesture handling on the layout; see resetEraseMode.
     */
    private void onZoomClicked(View view) {
        resetEraseMode();
    }

    /**
     * Loading is asynchronous and the editor is only built in onLoadingComplete. On failure or
     * cancel the dialog closes and eraserView stays null, so the tool buttons do nothing.
     */
    private void loadFromUrl(String path) {
        Logger.debug(tag, "file_path:" + path);

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String path, View view) {
                Logger.debug(tag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(tag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(tag, "onLoadingCancelled");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String path, View view, Bitmap bitmap) {
                Logger.debug(tag, "Image Loaded");
                showProgressDialog(false);
                setupEditor(bitmap);
            }
        });
    }

    /**
     * With show true, the dialog is created once if needed and shown unless already visible. With
     * show false, an existing dialog is cancelled and hidden. It is non-cancelable, so back cannot
     * dismiss it during a load or save. Errors are only logged.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // The transparent window background leaves only the layout's content
                        // visible. The message is set to the loading string and a ProgressDrawable
                        // replaces the default spinner.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        Drawable drawable = new ProgressDrawable();
                        progressBar.setIndeterminateDrawable(drawable);
                    }
                }
                // Showing only when hidden keeps repeated calls with true harmless.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    View.OnClickListener closeThresholdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The identity check ties this handler to the threshold panel's close button and
            // ignores clicks from any other view.
            if (view == closeThresholdButton) {
                if (thresholdLayout.getVisibility() == View.VISIBLE) {
                    thresholdLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    View.OnClickListener closeOffsetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as the threshold close handler, for the offset panel.
            if (view == closeOffsetButton) {
                if (offsetLayout.getVisibility() == View.VISIBLE) {
                    offsetLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    View.OnClickListener undoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both panels close first so the whole image is visible while undoing. Without a
            // loaded image nothing else happens.
            if (thresholdLayout.getVisibility() == View.VISIBLE) {
                thresholdLayout.setVisibility(View.GONE);
            }

            if (offsetLayout.getVisibility() == View.VISIBLE) {
                offsetLayout.setVisibility(View.GONE);
            }

            if (eraserView != null) {

                // An indeterminate, non-cancelable dialog shows the undo label plus "...". A new
                // thread runs UndoRunnable, which performs the undo on the UI thread and closes
                // the dialog about a second later.
                ProgressDialog progressDialog = ProgressDialog.show(
                        AppUtils.createThemeWrapper(getActivityRef()),
                        "",
                        getString(R.string.btn_manual_undo) + "...",
                        true);
                progressDialog.setCancelable(false);
                new Thread(new UndoRunnable(progressDialog)).start();
            }
        }
    };

    View.OnClickListener redoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors undoListener with the redo label and RedoRunnable.
            if (thresholdLayout.getVisibility() == View.VISIBLE) {
                thresholdLayout.setVisibility(View.GONE);
            }

            if (offsetLayout.getVisibility() == View.VISIBLE) {
                offsetLayout.setVisibility(View.GONE);
            }

            if (eraserView != null) {
                ProgressDialog progressDialog = ProgressDialog.show(
                    AppUtils.createThemeWrapper(getActivityRef()),
                    "",
                    getString(R.string.btn_manual_redo) + "...",
                    true);
                progressDialog.setCancelable(false);
                new Thread(new RedoRunnable(progressDialog)).start();
            }
        }
    };

    View.OnClickListener manualEraseListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            // The offset panel opens only once an image is loaded, and the threshold panel closes.
            // Each tool button hides the other tool's panel, so at most one panel shows.
            if (eraserView != null && offsetLayout.getVisibility() == View.GONE) {
                offsetLayout.setVisibility(View.VISIBLE);
            }

            if (thresholdLayout.getVisibility() == View.VISIBLE) {
                thresholdLayout.setVisibility(View.GONE);
            }

            if (eraserView != null) {
                // Bars are synced from the view using the inverse of the listener mappings: an
                // offset of 200 gives progress 500 and a radius of 30 gives progress 20. Setting
                // progress fires the listeners, which write the same values back.
                offsetSeekBar.setProgress(eraserView.getOffsetErase() + 300);
                radiusSeekBar.setProgress(eraserView.getRadiusErase() - 10);

                // Manual erase hides the tinted overlay; only restore shows it.
                if (overlayView.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                }

                eraserView.setTouchEnabled(true);
                // Clearing the layout's touch listener drops the MultiTouchListener set by zoom,
                // so touches reach eraserView instead of moving the layout.
                mainLayout.setOnTouchListener(null);
                eraserView.setEraseMode(101);
                eraserView.invalidate();
            }
        }
    };

    View.OnClickListener autoEraseListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            // Auto erase uses the threshold panel and closes the offset panel.
            if (offsetLayout.getVisibility() == View.VISIBLE) {
                offsetLayout.setVisibility(View.GONE);
            }

            if (eraserView != null && thresholdLayout.getVisibility() == View.GONE) {
                thresholdLayout.setVisibility(View.VISIBLE);
            }

            if (eraserView != null) {
                // The second offset bar uses the same +300 mapping. The threshold bar holds
                // threshold minus 10, so a threshold of 40 shows as progress 30.
                thresholdOffsetSeekBar.setProgress(eraserView.getOffsetErase() + 300);
                thresholdSeekBar.setProgress(eraserView.getThreshold() - 10);

                if (overlayView.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                }

                eraserView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                // Mode 103 is set here, with the overlay hidden as in manual erase.
                eraserView.setEraseMode(103);
                eraserView.invalidate();
            }
        }
    };

    View.OnClickListener restoreEraserListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            // Restore shares manual erase's panel and bar sync, but shows the overlay beneath the
            // image and sets mode 102.
            if (eraserView != null && offsetLayout.getVisibility() == View.GONE) {
                offsetLayout.setVisibility(View.VISIBLE);
            }

            if (thresholdLayout.getVisibility() == View.VISIBLE) {
                thresholdLayout.setVisibility(View.GONE);
            }

            if (eraserView != null) {
                offsetSeekBar.setProgress(eraserView.getOffsetErase() + 300);
                radiusSeekBar.setProgress(eraserView.getRadiusErase() - 10);

                if (overlayView.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.VISIBLE);
                }

                eraserView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraserView.setEraseMode(102);
                eraserView.invalidate();
            }
        }
    };

    /**
     * Progress p maps to offset p − 300: progress 0 gives −300, 300 gives 0 and 500 gives 200. The
     * view is redrawn at once.
     */
    SeekBar.OnSeekBarChangeListener offsetEraseListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int seek_progress, boolean b) {
            eraserView.setOffsetErase(seek_progress - 300);
            eraserView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping as offsetEraseListener, writing the same eraser offset.
     */
    SeekBar.OnSeekBarChangeListener offsetRestoreListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int seek_progress, boolean b) {
            eraserView.setOffsetErase(seek_progress - 300);
            eraserView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Radius is progress plus 10, so the smallest radius is 10 and the default progress 20 gives
     * 30.
     */
    SeekBar.OnSeekBarChangeListener radiusListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int seek_progress, boolean b) {
            eraserView.setRadius(seek_progress + 10);
            eraserView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Unlike offset and radius, the threshold is applied only when the thumb is released, and no
     * redraw is requested. Progress 0 gives a threshold of 10.
     */
    SeekBar.OnSeekBarChangeListener thresholdListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int seek_progress, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            eraserView.setThreshold(progress + 10);
        }
    };

    /**
     * Runs on the background thread and writes the final bitmap as PNG into outputFile. A write
     * failure is rethrown as IllegalStateException, so the caller ends up with no path. Otherwise
     * the absolute path is returned.
     */
    @NonNull
    private String saveErasedImage() {
        Bitmap resultBitmap = eraserView.getFinalBitmap();

        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        String crop_path = outputFile.getAbsolutePath();

        try {
            // Failures in this cleanup are only printed; the saved path is still returned.
            AppUtils.removeMediaFile(getActivityRef(), outputFile);

            Logger.debug(tag, "crop_path:" + crop_path);

            // Drop stale cached copies so the new file is loaded fresh
            MemoryCacheUtils.removeFromCache(crop_path, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(crop_path, imageLoader.getDiskCache());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return crop_path;
    }

    /**
     * Saves only when an editor exists. onPreExecute shows the dialog on the UI thread,
     * doInBackground writes the file, and onPostExecute hides the dialog and passes a non-empty
     * path to onEraseSaved.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveErasedImageInBackground() {
        if (eraserView != null) {
            try {
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(true);
                    }

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // execute is given an empty String array, so the cast holds.
                        // saveInBackground ignores its arguments.
                        return saveInBackground((String[]) objects);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        handleResult((String) o);
                    }

                    protected String saveInBackground(String... strings) {
                        String path = null;

                        try {
                            // The name uses whole seconds since the epoch, so two saves within the
                            // same second get the same file name and the second overwrites the
                            // first.
                            outputFile = new File(getFilesDir(), "erased_" + System.currentTimeMillis() / 1000 + ".png");
                            path = saveErasedImage();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        return path;
                    }

                    protected void handleResult(String path) {
                        super.onPostExecute(path);
                        showProgressDialog(false);
                        // A null or empty path means the save failed. The screen then stays open
                        // with the dialog hidden.
                        if (path != null && path.length() != 0) {
                            onEraseSaved(path);
                        }
                    }
                }.execute(new String[0]);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Zoom mode closes both panels and stops eraserView from taking touches. A MultiTouchListener
     * on mainLayout then lets gestures move and scale the whole layout, and the overlay is hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void resetEraseMode() {
        if (offsetLayout.getVisibility() == View.VISIBLE) {
            offsetLayout.setVisibility(View.GONE);
        }

        if (thresholdLayout.getVisibility() == View.VISIBLE) {
            thresholdLayout.setVisibility(View.GONE);
        }

        if (eraserView != null) {
            eraserView.setTouchEnabled(false);
            MultiTouchListener multiTouchListener = new MultiTouchListener(null);
            mainLayout.setOnTouchListener(multiTouchListener);

            if (overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            }

            eraserView.setScale(mainLayout.getScaleX());
            // Mode 0 is also the mode a freshly loaded image starts in.
            eraserView.setEraseMode(0);
            eraserView.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with no data, so the caller receives neither path.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Redo is posted to the UI thread while this worker sleeps one second, so the dialog stays up
     * at least that long. Errors are printed and the dialog still closes.
     */
    private class RedoRunnable implements Runnable {
        final ProgressDialog dialog;

        RedoRunnable(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        private void redoAction() {
            eraserView.redo();
        }

        @Override
        public void run() {
            try {
                runOnUiThread(() -> redoAction());
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Same scheme as RedoRunnable, calling undo instead.
     */
    private class UndoRunnable implements Runnable {
        final ProgressDialog dialog;

        UndoRunnable(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        private void undoAction() {
            eraserView.undo();
        }

        @Override
        public void run() {
            try {
                runOnUiThread(() -> undoAction());
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Builds the editor from a loaded bitmap. It scales the bitmap to mainLayout's measured size
     * and gives eraserView the scaled copy and overlayView a tinted copy. It then starts in mode 0
     * with touch off, replaces the layout's children and installs the undo/redo listener. Unlike
     * loadFromFile, an exception while preparing bitmaps is only printed and the views are still
     * attached.
     */
    private void setupEditor(Bitmap baseBitmap) {
        eraserView = new EraserView(this);
        overlayView = new EraserView(this);

        try {
            Bitmap scaledBitmap = ImageUtils.scaleBitmap(baseBitmap, mainLayout.getWidth(), mainLayout.getHeight());
            eraserView.setImageBitmap(scaledBitmap);

            Bitmap erasedScreenBitmap = createOverlay(scaledBitmap);
            overlayView.setImageBitmap(erasedScreenBitmap);

            eraserView.setTouchEnabled(false);
            eraserView.setEraseMode(0);
            eraserView.invalidate();

            // These defaults pass through the listeners, which already see the new eraserView:
            // progress 500 gives offset 200 and progress 20 gives radius 30.
            offsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(20);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parent's layout params are read and set back unchanged. setLayoutParams requests a
        // fresh layout of the parent after its children change.
        FrameLayout.LayoutParams layoutParams =
            (FrameLayout.LayoutParams) ((FrameLayout)
                findViewById(R.id.main_rel_parent)).getLayoutParams();

        // Removing old views and resetting scale to 1 keeps a reload from inheriting an earlier
        // image or zoom.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);

        // The overlay is added first, so it draws underneath eraserView.
        mainLayout.addView(overlayView);
        mainLayout.addView(eraserView);

        ((FrameLayout) findViewById(R.id.main_rel_parent)).setLayoutParams(layoutParams);

        // The overlay stays in mode 101, never takes touches and stays hidden until restore shows
        // it.
        overlayView.setEraseMode(101);
        overlayView.setTouchEnabled(false);
        eraserView.invalidate();
        overlayView.setVisibility(View.GONE);

        // Each availability change picks the active or plain icon and the matching enabled state.
        // setUndoRedoState applies the change on the UI thread.
        eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoAvailabilityChanged(boolean is_undo_available) {
                if (!is_undo_available) {
                    setUndoRedoState(undoButton, R.drawable.ico_erase_undo_selector, false);
                } else {
                    setUndoRedoState(undoButton, R.drawable.ico_erase_undo_active_selector, true);
                }
            }

            @Override
            public void onRedoAvailabilityChanged(boolean is_redo_available) {
                if (!is_redo_available) {
                    setUndoRedoState(redoButton, R.drawable.ico_erase_redo_selector, false);
                } else {
                    setUndoRedoState(redoButton, R.drawable.ico_erase_redo_active_selector, true);
                }
            }
        });
    }

    /**
     * Carries a button, a drawable resource and an enabled flag, so the change can be applied
     * later on the UI thread.
     */
    private class ButtonStateRunnable implements Runnable {
        final TextView textView;
        final int drawableRes;
        final boolean enabled;

        ButtonStateRunnable(TextView view, int resId, boolean isEnabled) {
            textView = view;
            drawableRes = resId;
            enabled = isEnabled;
        }

        @Override
        public void run() {
            // The drawable goes in the top slot and the other three slots are cleared with 0.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            textView.setEnabled(enabled);
        }
    }

    /**
     * Same setup as setupEditor, but the file is decoded here with ImageUtils.loadBitmap. The
     * assert is only checked when assertions are enabled.
     */
    private void loadFromFile(String path) {
        eraserView = new EraserView(this);
        overlayView = new EraserView(this);

        try {
            Bitmap baseBitmap = ImageUtils.loadBitmap(path, this);
            assert baseBitmap != null;
            Bitmap scaledBitmap = ImageUtils.scaleBitmap(baseBitmap, mainLayout.getWidth(), mainLayout.getHeight());
            eraserView.setImageBitmap(scaledBitmap);

            Bitmap erasedScreenBitmap = createOverlay(scaledBitmap);
            overlayView.setImageBitmap(erasedScreenBitmap);

            eraserView.setTouchEnabled(false);
            eraserView.setEraseMode(0);
            eraserView.invalidate();

            offsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(20);

        } catch (Exception e) {
            e.printStackTrace();
            eraserView = null; // no picture: no editor, as when a picture from the web fails to load
            return;
        }

        FrameLayout.LayoutParams layoutParams =
            (FrameLayout.LayoutParams) ((FrameLayout)
                findViewById(R.id.main_rel_parent)).getLayoutParams();

        // From here on, the view setup matches setupEditor: children replaced, scale reset,
        // overlay beneath the editable view.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);

        mainLayout.addView(overlayView);
        mainLayout.addView(eraserView);

        ((FrameLayout) findViewById(R.id.main_rel_parent)).setLayoutParams(layoutParams);

        overlayView.setEraseMode(101);
        overlayView.setTouchEnabled(false);
        eraserView.invalidate();
        overlayView.setVisibility(View.GONE);

        // Same availability-to-button mapping as the listener in setupEditor.
        eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoAvailabilityChanged(boolean is_undo_available) {
                if (!is_undo_available) {
                    setUndoRedoState(undoButton, R.drawable.ico_erase_undo_selector, false);
                } else {
                    setUndoRedoState(undoButton, R.drawable.ico_erase_undo_active_selector, true);
                }
            }

            @Override
            public void onRedoAvailabilityChanged(boolean is_redo_available) {
                if (!is_redo_available) {
                    setUndoRedoState(redoButton, R.drawable.ico_erase_redo_selector, false);
                } else {
                    setUndoRedoState(redoButton, R.drawable.ico_erase_redo_active_selector, true);
                }
            }
        });
    }

    /**
     * runOnUiThread runs the change immediately when already on the UI thread and posts it
     * otherwise.
     */
    public void setUndoRedoState(TextView textView, int drawableRes, boolean isEnabled) {
        runOnUiThread(new ButtonStateRunnable(textView, drawableRes, isEnabled));
    }

    // Copy of the bitmap with a translucent green tint, shown behind the image in restore mode
    public Bitmap createOverlay(Bitmap srcBitmap) {
        // The result has the source's size and config. Alpha 80 of 255 is about 31% opacity, and
        // drawPaint fills the whole canvas, so fully transparent pixels are tinted green too.
        Bitmap result = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(srcBitmap, 0f, 0f, null);
        canvas.drawPaint(paint);

        return result;
    }

    /**
     * Without storage permission, only a request with RequestCodes.STORAGE_PERMISSION is made and
     * no result is returned from here. With it, processDirectAd receives returnResult as its
     * callback.
     */
    private void onEraseSaved(String path) {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
        } else {
            processDirectAd(() -> returnResult(path));
        }
    }

    /**
     * "erase_path" carries the saved PNG and "image_path" the original location. RESULT_OK is set
     * before finish closes the screen.
     */
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("erase_path", path);
        intent.putExtra("image_path", imageUri);
        setResult(RESULT_OK, intent);
        finish();
    }
}
