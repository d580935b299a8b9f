/*
 * Shows an image in a crop view, lets the user pick one of five fixed aspect ratios or rotate in
 * quarter turns, and on confirm writes the cropped region as a PNG into app-private storage and
 * returns both the input path and the saved path to the caller. The input arrives as the
 * "image_uri" extra, and initViews picks a loading route from its form. Paths containing the
 * package name and http(s) URLs go through the shared image loader; anything else is media-scanned
 * first and then loaded into the crop view by content URI. One click listener serves every button
 * and acts only once storage permission is held, while one lazily built progress dialog covers
 * loading and saving.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {
    /**
     * Simple class name, used as the tag for every debug log line in this activity.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Built on the first show request and reused afterwards; it stays null until something asks
     * for progress, which the hide branch checks for.
     */
    private Dialog progressDialog;
    private DialogHelper messageHelper = new DialogHelper();
    /**
     * Shared loader fetched in initImageLoader; loadImage and saveCroppedImage read its memory and
     * disk caches, so it has to be set before either runs.
     */
    ImageLoader imageLoader;

    private CropImageView cropImageView;
    private ImageView rotateClockwiseButton;
    private ImageView rotateCounterClockwiseButton;
    private LinearLayout ratio11Layout, ratio43Layout, ratio169Layout, ratio34Layout, ratio916Layout;
    private TextView ratio11Text, ratio43Text, ratio169Text, ratio34Text, ratio916Text;
    private ImageView ratio11Icon, ratio43Icon, ratio169Icon, ratio34Icon, ratio916Icon;
    private ImageView cropDoneButton;
    /**
     * Raw value of the "image_uri" extra, which may be a path inside the app's own storage, an
     * http or https URL, or another filesystem path; it is returned unchanged as "image_path" in
     * the result.
     */
    private String imagePath;
    /**
     * Assigned in the background task just before saveCroppedImage, which writes to this file and
     * reads its absolute path, so that order must hold.
     */
    private File croppedFile;

    /**
     * Handles every button by comparing the clicked view against the stored fields, with the done
     * button checked first; each branch returns after acting, so only one branch runs per click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("StaticFieldLeak")
        public void onClick(View paramView) {
            boolean permissionRequested;
            // Nothing happens until storage access has been granted
            if (!hasStoragePermissions()) {
                // After the request the tap is dropped, because nothing here repeats the action;
                // the user has to tap again once permission is granted.
                requestStoragePermission(RequestCodes.STORAGE_REQUEST);
                permissionRequested = true;
            } else {
                permissionRequested = false;
            }
            if (permissionRequested)
                return;
            // Saving runs off the main thread so compressing a large bitmap does not block the UI;
            // the dialog appears in onPreExecute and is closed in the post-execute step.
            if (paramView == cropDoneButton)
                try {
                    // Declared as a raw AsyncTask, so doInBackground and onPostExecute take Object
                    // and forward by cast to the typed helpers prepareResult and finishTask.
                    AsyncTask task = new AsyncTask() {
                        @Override
                        protected void onPreExecute ()
                        {
                            super.onPreExecute();
                            showProgressDialog(true);
                        }

                        // Runs on the worker thread; it picks the output file, saves the crop and
                        // sets the result intent, or reports failure.
                        protected Void prepareResult(Void... params) {
                            try {
                                // The name uses whole seconds: currentTimeMillis 1234567 gives
                                // 1234567 / 1000 = 1234, so the file is cropped_1234.png, and
                                // saves within the same second map to the same name.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000L + ".png");
                                Intent resultIntent = new Intent();
                                // The caller receives the original input under image_path and the
                                // saved PNG path under crop_path; RESULT_OK is set only if
                                // saveCroppedImage returns normally.
                                resultIntent.putExtra("image_path", imagePath);
                                resultIntent.putExtra("crop_path", saveCroppedImage());
                                setResult(Activity.RESULT_OK, resultIntent);
                            } catch (Exception localException) {
                                // Any failure, including the IllegalStateException thrown by
                                // saveCroppedImage, lands here; no result is set on this path, and
                                // the toast is posted to the UI thread because this code runs on
                                // the worker thread.
                                Logger.logException(localException);
                                runOnUiThread(() -> messageHelper.showToast(getActivityRef(), getString(R.string.msg_failed_to_save_image)));
                            }
                            return null;
                        }

                        // Runs on the main thread after the background step whether or not saving
                        // succeeded, so the activity closes after each save attempt.
                        protected void finishTask(Void result) {
                            super.onPostExecute(result);
                            showProgressDialog(false);
                            finish();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The cast is needed only because the task is raw; the arguments
                            // themselves are never read.
                            return prepareResult((Void[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            finishTask((Void) result);
                        }
                    };
                    // An empty Void array is passed because the background step ignores its
                    // arguments.
                    task.execute(new Void[0]);
                    return;
                } catch (Exception e) {
                    // Only exceptions from building or starting the task reach here; errors inside
                    // the background step are handled in prepareResult.
                    Logger.logException(e);
                    return;
                }
            // Each ratio branch follows the same pattern: the tapped option gets the active text
            // color and a visible check icon, the other four are reset to normal and invisible,
            // then the crop frame switches mode, so exactly one option appears selected.
            if (paramView == ratio11Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_active));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio11Icon.setVisibility(View.VISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    // SQUARE matches the 1:1 option and is also the mode initViews starts with.
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    return;
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }
            if (paramView == ratio43Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_active));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.VISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    return;
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }
            if (paramView == ratio34Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_active));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.VISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    // RATIO_3_4 is the portrait form of 4:3; the 16:9 and 9:16 branches pair up
                    // the same way.
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    return;
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }
            if (paramView == ratio169Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_active));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.VISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    return;
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }
            if (paramView == ratio916Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_crop_active));
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.VISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    return;
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }
            if (paramView == rotateClockwiseButton) {
                try {
                    // The crop view rotates the displayed image by 90 degrees; the
                    // counter-clockwise branch below uses ROTATE_M90D for the opposite turn.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    return;
                } catch (Exception exception) {
                    Logger.logException(exception);
                    return;
                }
            }
            if (paramView == rotateCounterClockwiseButton) {
                try {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    return;
                } catch (Exception exception) {
                    Logger.logException(exception);
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Requires an "image_uri" extra. Without it finish() is called, but finish() does not
        // leave this method, so the setup below still runs with imagePath null and the path
        // handling in initViews falls into its catch block.
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_cropview);
        attachActivity(this);
        // The action bar is hidden only when the theme supplies one, hence the null check.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("image_uri")))
            imagePath = getIntent().getExtras().getString("image_uri");
        else
            finish();
        // The loader has to be fetched before initViews, which may start a load through it.
        initImageLoader();
        initViews();
        loadBannerAd();
    }

    /**
     * ImageLoader.getInstance returns the process-wide singleton; a failure is only logged and
     * leaves imageLoader null.
     */
    private void initImageLoader()
    {
        try
        {
            this.imageLoader = ImageLoader.getInstance();
        }
        catch (Exception localException)
        {
            Logger.logException(localException);
        }
    }

    /**
     * Binds every view and wires the shared listener, then starts the crop view in square mode
     * with handles always shown and guides shown only while touching. It then chooses how to load
     * imagePath.
     */
    private void initViews()
    {
        this.rotateClockwiseButton = ((ImageView)findViewById(R.id.img_rotate_clockwise));
        this.rotateClockwiseButton.setOnClickListener(this.clickListener);
        this.rotateCounterClockwiseButton = ((ImageView)findViewById(R.id.img_rotate_counter_clockwise));
        this.rotateCounterClockwiseButton.setOnClickListener(this.clickListener);
        this.cropDoneButton = ((ImageView)findViewById(R.id.img_crop_done));
        this.cropDoneButton.setOnClickListener(this.clickListener);
        this.cropImageView = ((CropImageView)findViewById(R.id.crop_image_view));
        this.cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        this.cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        this.cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        this.ratio11Layout = ((LinearLayout)findViewById(R.id.lay_crop_11));
        this.ratio43Layout = ((LinearLayout)findViewById(R.id.lay_crop_4_3));
        this.ratio34Layout = ((LinearLayout)findViewById(R.id.lay_crop_3_4));
        this.ratio169Layout = ((LinearLayout)findViewById(R.id.lay_crop_16_9));
        this.ratio916Layout = ((LinearLayout)findViewById(R.id.lay_crop_9_16));
        this.ratio11Text = ((TextView)findViewById(R.id.txt_crop_11));
        this.ratio43Text = ((TextView)findViewById(R.id.txt_crop_4_3));
        this.ratio34Text = ((TextView)findViewById(R.id.txt_crop_3_4));
        this.ratio169Text = ((TextView)findViewById(R.id.txt_crop_16_9));
        this.ratio916Text = ((TextView)findViewById(R.id.txt_crop_9_16));
        this.ratio11Icon = ((ImageView)findViewById(R.id.img_crop_11));
        this.ratio43Icon = ((ImageView)findViewById(R.id.img_crop_4_3));
        this.ratio34Icon = ((ImageView)findViewById(R.id.img_crop_3_4));
        this.ratio169Icon = ((ImageView)findViewById(R.id.img_crop_16_9));
        this.ratio916Icon = ((ImageView)findViewById(R.id.img_crop_9_16));
        this.ratio11Layout.setOnClickListener(this.clickListener);
        this.ratio43Layout.setOnClickListener(this.clickListener);
        this.ratio34Layout.setOnClickListener(this.clickListener);
        this.ratio169Layout.setOnClickListener(this.clickListener);
        this.ratio916Layout.setOnClickListener(this.clickListener);
        try
        {
            // Paths containing the package name are treated as files in app storage and loaded
            // only if the file exists; nothing is shown or reported when it is missing.
            if (this.imagePath.contains(getPackageName()))
            {
                File localFile = new File(this.imagePath);
                // The file URI prefix lets the image loader read the path from disk instead of
                // treating it as a network address.
                if (localFile.exists())
                    loadImage("file:///" + localFile.getAbsolutePath());
            }
            else if ((!this.imagePath.startsWith("https://")) && (!this.imagePath.startsWith("http://")))
            {
                // Any other value that is not an http(s) URL is media-scanned to obtain a content
                // URI before loading.
                scanAndLoad();
            }
            else
            {
                // http and https URLs go straight to the image loader, which fetches them.
                loadImage(this.imagePath);
            }
        }
        catch (Exception localException)
        {
            Logger.logException(localException);
        }
    }

    /**
     * Drops any cached memory and disk copy of this URI before loading, so a file rewritten at the
     * same path is decoded again; the listener drives the progress dialog and hands the decoded
     * bitmap to the crop view.
     */
    private void loadImage(String paramString)
    {
        Logger.debug(logTag, "file_path:" + paramString);
        MemoryCacheUtils.removeFromCache(paramString, this.imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(paramString, this.imageLoader.getDiskCache());
        this.imageLoader.loadImage(paramString, new ImageLoadingListener()
        {
            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                Logger.debug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                Logger.debug(logTag, "Image Loaded");
                showProgressDialog(false);
                // Only the success callback puts an image in the crop view; cancel and failure
                // just close the dialog without a message.
                CropActivity.this.cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                Logger.debug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                Logger.debug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }
        });
    }

    @NonNull
    private String saveCroppedImage()
    {
        // Writes the crop view's current cropped bitmap to croppedFile as a PNG and returns its
        // absolute path, so croppedFile must already be set; write errors are rethrown as
        // IllegalStateException for the caller to report.
        Bitmap localBitmap = this.cropImageView.getCroppedBitmap();
        try (FileOutputStream localOutputStream = new FileOutputStream(this.croppedFile))
        {
            // PNG is lossless, so the quality value 100 does not change the output.
            localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localOutputStream);
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            throw new IllegalStateException(localIOException);
        }
        String str = this.croppedFile.getAbsolutePath();
        // Failures in this follow-up block are only printed, and the path is still returned
        // because the file has already been written.
        try
        {
            AppUtils.removeMediaFile(getActivityRef(), this.croppedFile);
            Logger.debug(logTag, "crop_path:" + str);
            // Clears any cached entry for the new path so later loads of it read the fresh file.
            MemoryCacheUtils.removeFromCache(str, this.imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(str, this.imageLoader.getDiskCache());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public void onBackPressed()
    {
        // Result code 0 is Activity.RESULT_CANCELED, telling the caller that no crop was produced.
        setResult(0);
        super.onBackPressed();
    }

    private void scanAndLoad()
    {
        // Shows the dialog before scanning so it stays up until onMediaScanned or loadUri closes
        // it.
        Logger.debug(logTag, "file_path:" + this.imagePath);
        try
        {
            showProgressDialog(true);
            File localFile = new File(this.imagePath);
            // A value that is not an existing regular file raises IOException, which the catch
            // below reports with a toast right away.
            if (localFile.isFile())
                MediaScannerConnection.scanFile(getActivityRef(), new String[] { localFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {
                        // The scan completion callback is not treated as running on the main
                        // thread; onMediaScanned switches to it before touching views.
                        onMediaScanned(path, uri);
                    }
                });
            else
                throw new IOException("Not a file: " + this.imagePath);
        }
        catch (Exception localException)
        {
            Logger.logException(localException);
            showProgressDialog(false);
            this.messageHelper.showToast((Context) getActivityRef(), getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onMediaScanned(String paramString, Uri paramUri)
    {
        // A non-null URI means the scan produced a content URI, and loading continues in loadUri
        // on the UI thread; a null URI ends the flow by closing the dialog and showing the failure
        // toast, also on the UI thread.
        if (paramUri != null)
            try
            {
                getActivityRef().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        loadUri(paramUri);
                    }
                });
            }
            catch (Exception localException)
            {
                // Errors while scheduling the load are logged, the dialog is closed and the same
                // failure toast is shown.
                Logger.logException(localException);
                showProgressDialog(false);
                this.messageHelper.showToast((Context) getActivityRef(), getString(R.string.msg_fail_to_load_image));
            }
        else
            getActivityRef().runOnUiThread(() -> {
                showProgressDialog(false);
                this.messageHelper.showToast((Context) getActivityRef(), getString(R.string.msg_fail_to_load_image));
            });
    }

    private void loadUri(Uri paramUri)
    {
        Logger.debug(logTag, "picUri : " + paramUri);
        try
        {
            // The crop view decodes the content URI itself; both callbacks close the progress
            // dialog, and only the error callback shows a message.
            this.cropImageView.loadAsync(paramUri, new LoadCallback()
            {
                @Override
                public void onError(Throwable e)
                {
                    showProgressDialog(false);
                    CropActivity.this.messageHelper.showToast((Context) CropActivity.this.getActivityRef(), CropActivity.this.getString(R.string.msg_fail_to_load_image));
                }

                @Override
                public void onSuccess()
                {
                    showProgressDialog(false);
                }
            });
        }
        catch (Exception localException)
        {
            // Only errors thrown while starting the load land here, and they are logged.
            Logger.logException(localException);
        }
    }

    private void showProgressDialog(boolean show)
    {
        // When show is true, the dialog is built once as a non-cancelable, untitled window with a
        // loading message and a custom indeterminate drawable, then shown if not already visible.
        // When false, it is cancelled and hidden if it was ever created, and errors in either
        // branch are logged without propagating.
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window localWindow = progressDialog.getWindow();
                    if (localWindow != null) {
                        // Color 0 is fully transparent, so only the dialog layout's own content is
                        // visible.
                        localWindow.setBackgroundDrawable(new ColorDrawable(0));
                        ((TextView) localWindow.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) localWindow.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Keeps repeated show requests, such as a start callback after scanAndLoad already
                // showed it, from showing the dialog twice.
                if (!progressDialog.isShowing())
                    progressDialog.show();
                return;
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                    return;
                } catch (Exception e2) {
                    Logger.logException(e2);
                    return;
                }
            }
        }
        try {
            // A hide request before any show finds the dialog null and does nothing.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.hide();
                return;
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
                return;
            } catch (Exception e2) {
                Logger.logException(e2);
                return;
            }
        }
    }
}
