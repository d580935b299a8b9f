/*
 * Shows one image from a list held by the application object in a zoomable view, and lets the user
 * page through the list, mark favourites, save the image, delete it and hand it to other apps.
 * onCreate reads the starting image and position from intent extras and copies the application's
 * list into ideasList. showCurrentImage then refreshes the picture and the download and favourite
 * icons from imagePosition. Saving and sharing run as a chain: shareImage either reuses an already
 * saved file or calls prepareShare, which reloads the image past the loader caches and saves it in
 * ImageSaveTask; onImageDownloaded then routes the file by share type. Sharing to a target passes
 * through an ad step and a media scan, and ends in launchShareIntent on the UI thread. When opened
 * from a notification, the paging and edit controls are hidden and back leads to SplashActivity.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.AppListAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.PulseProgressDrawable;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on members it does not declare, such as getActivityRef, permissionHelper, the storage
 * permission helpers, processDirectAd, the event loggers and the ad loaders.
 */
public class MyIdeasDetailsActivity extends LocalBaseActivity {

    private ImageView fullPhotoView;
    private PhotoViewAttacher photoZoomHelper;
    private ProgressBar progressBar;

    /**
     * Index into ideasList of the image on screen. showCurrentImage reads it only while it is
     * below the list size, so an out-of-range value leaves currentImage unchanged.
     */
    private int imagePosition;
    /**
     * The image every button acts on. It is first parsed from the intent, then replaced from
     * ideasList unless the screen was opened from a notification. Clicks are ignored while it is
     * null.
     */
    private ImageData currentImage;
    private ImageView downloadButton, favouriteButton;

    /**
     * Created in onCreate before showCurrentImage, because updateFavouriteIcon queries it on every
     * refresh.
     */
    private AppDatabaseHelper favouriteManager;
    private ImageLoader imageLoader;
    /**
     * Built on first use by showLoadingDialog and reused afterwards, so the layout is inflated
     * only once.
     */
    private Dialog progressDialog;
    /**
     * Holds the open delete confirmation so that confirmDelete can close the previous dialog
     * before it builds a new one.
     */
    private AlertDialog deleteDialog;
    private String logTag = MyIdeasDetailsActivity.this.getClass().getSimpleName();
    /**
     * Set only by the presence of the notify_open extra. It keeps currentImage from the intent
     * instead of the list, hides paging and edit controls, and changes what back does.
     */
    boolean isFromNotification = false;
    /**
     * Local copy of the application's image list, refilled by loadIdeasList. Positions from the
     * intent index into this list.
     */
    private ArrayList<ImageData> ideasList = new ArrayList<>();

    /* Saves the downloaded bitmap and then continues with the queued share action */
    @SuppressLint("StaticFieldLeak")
    private class ImageSaveTask extends AsyncTask {
        /**
         * Carries the photo and the share type across the background save so onImageDownloaded
         * knows what to do next.
         */
        private MyQueue queue;
        private Bitmap mBitmap;
        /**
         * quality and format are passed unchanged to AppUtils.saveBitmap, giving a full-quality
         * jpg.
         */
        private int quality = 100;
        private String format = "jpg";
        /**
         * Filled in saveBitmap from the photo id and name; for example, id 12 and name sky give
         * "Status On My Photo_12_sky".
         */
        private String fileName = "";

        ImageSaveTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.mBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread. The String[] cast matches the empty String array passed to
            // execute in prepareShare. The result is the saved path or null.
            return saveBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, which is why dialogs and toasts can be
            // touched in onSaveFinished.
            onSaveFinished((String) result);
        }

        /**
         * Both try blocks catch everything, so a null bitmap or a failed save reaches the caller
         * only as a null path.
         */
        protected String saveBitmap(String... args) {
            String savedPathString = null;
            try {
                fileName = "Status On My Photo_" + queue.photo.id + "_" + queue.photo.name;
                if (mBitmap != null) {
                    try {
                        savedPathString = AppUtils.saveBitmap(getActivityRef(), mBitmap, fileName, quality, format);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return savedPathString;
        }

        /**
         * Always closes the loading dialog that prepareShare opened when loading started, whatever
         * the outcome. The share chain continues only when the path is non-empty and the file
         * exists. A path whose file is gone is removed from downloads and reported as not found.
         */
        protected void onSaveFinished(String saveFilePath) {
            super.onPostExecute(saveFilePath);
            try {
                showLoadingDialog(false);
                if (saveFilePath != null && saveFilePath.length() != 0) {
                    Logger.debug(logTag, "Wallpaper has been download successfully.");
                    File myFile = new File(saveFilePath);
                    if (myFile.exists()) {
                        onImageDownloaded(queue);
                    } else {
                        AppUtils.removeFromDownloads(getActivityRef(), myFile);
                        permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showToast(getActivityRef(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception ex) {
                permissionHelper.showToast(getActivityRef(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(ex);
            }
        }
    }


    /**
     * One listener serves every button and dispatches on the view id. Each click first requires
     * storage permission: without it a request is started and the click is dropped, so the user
     * must tap again after granting.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            boolean storagePermissionMissing = false;
            if (!hasStoragePermissions()) {
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
                storagePermissionMissing = true;
            }

            if (storagePermissionMissing) {
                return;
            }

            // Every action below needs an image, so nothing happens until currentImage is set.
            if (currentImage == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.img_edit_image:
                    try {
                        // The edit action waits for the ad step, then returns the image URL to the
                        // calling screen and closes this one.
                        processDirectAd(() -> finishWithResult());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;

                // The right arrow moves toward index 0 and the left arrow toward the end of the
                // list, and both stop at the bounds. For example, with 5 images at position 4,
                // left does nothing and right shows index 3.
                case R.id.img_right_arrow:
                    if (imagePosition > 0) {
                        imagePosition--;
                        showCurrentImage();
                    }
                    break;
                case R.id.img_left_arrow:
                    // With an empty list the size check stops any advance, so imagePosition stays
                    // put.
                    if (ideasList.size() != 0 && imagePosition < ideasList.size() - 1) {
                        imagePosition++;
                        showCurrentImage();
                    }
                    break;
                // The download button toggles. An already saved image offers deletion; otherwise
                // share type 0 saves the file and onImageDownloaded then just shows the downloaded
                // toast.
                case R.id.img_download:
                    if (AppUtils.isPhotoSaved(getActivityRef(), currentImage)) {
                        confirmDelete(currentImage);
                    } else {
                        shareImage(currentImage, 0);
                    }
                    break;
                case R.id.img_favourite:
                    // The favourite flag, the database row and the icon are all changed together
                    // here, without going through updateFavouriteIcon.
                    if (favouriteManager.isImageFavouriteExists(currentImage)) {
                        currentImage.is_favourite = false;
                        favouriteManager.removeImageFavourite(currentImage);
                        favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_header);
                    } else {
                        currentImage.is_favourite = true;
                        favouriteManager.saveImageFavourite(currentImage);
                        favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active_header);
                    }
                    break;
                // Share types used by shareImage: 1 is set-as, 2 is the in-app chooser, and 3 and
                // 4 send to fixed package names once those are found to be installed.
                case R.id.img_set_image_as:
                    logCustomEvent("share_action", "button_click", "set_as_wallpaper");
                    shareImage(currentImage, 1);
                    break;
                case R.id.img_share:
                    logCustomEvent("share_action", "button_click", "default_share");
                    shareImage(currentImage, 2);
                    break;
                case R.id.img_share_what_app:
                    logCustomEvent("share_action", "button_click", "whatsapp_share");
                    if (AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp")) {
                        shareImage(currentImage, 3);
                    } else {
                        permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_instagram:
                    logCustomEvent("share_action", "button_click", "instagram_share");
                    if (AppUtils.isAppInstalled(getActivityRef(), "com.instagram.android")) {
                        shareImage(currentImage, 4);
                    } else {
                        permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
                    }
                    break;
            }
        }

        // Puts the same sized image URL under both image_path and crop_path, returns RESULT_OK to
        // the caller, and closes the screen.
        private void finishWithResult() {
            String imagePath = ApiConfig.buildImageUrlBySize(currentImage);
            Intent data = new Intent();
            data.putExtra("image_path", imagePath);
            data.putExtra("crop_path", imagePath);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * The order matters here. Extras are read before the views are configured, and
     * favouriteManager, imageLoader and ideasList are all ready before showCurrentImage uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideas);
        attachActivity(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setupNotifications();

        // Parses the image_data JSON with Gson. The ImageData created just before is replaced by
        // the parsed object.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_data")) {
            String image_json = getIntent().getExtras().getString("image_data");
            Logger.debug(logTag, "Image Details::" + image_json);
            currentImage = new ImageData();
            Gson parser = new Gson();
            currentImage = parser.fromJson(image_json, ImageData.class);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_position")) {
            // A missing or non-int value falls back to 0, the first image of the list.
            imagePosition = getIntent().getExtras().getInt("image_position", 0);
            Logger.debug(logTag, "image_position::" + imagePosition);
        }

        // Only the key's presence matters. Its string value is logged and otherwise unused.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String is_from_notification = getIntent().getExtras().getString("notify_open");
            Logger.debug(logTag, "notify_open::" + is_from_notification);
            isFromNotification = true;
            logCustomEvent("notify_open", "button_click", "Image Details");
        }

        Logger.debug(logTag, "is_from_notification::" + isFromNotification);

        // One-time flag: the first opening stores true and logs the event, and later openings skip
        // both steps.
        if (!AppUtils.loadBooleanPref(getActivityRef(), "fb_mobile_level_achieved", Boolean.valueOf(false))) {
            AppUtils.saveBooleanPref(getActivityRef(), "fb_mobile_level_achieved", Boolean.valueOf(true));
            logEvent("fb_mobile_level_achieved");
        }

        favouriteManager = new AppDatabaseHelper(getActivityRef());
        initImageLoader();

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The attacher adds pinch zoom to fullPhotoView. CENTER_INSIDE fits the whole image in the
        // view without cropping.
        photoZoomHelper = new PhotoViewAttacher(fullPhotoView);
        photoZoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        progressBar = (ProgressBar) findViewById(R.id.progressBarView);
        progressBar.setVisibility(View.GONE);

        downloadButton = (ImageView) findViewById(R.id.img_download);
        downloadButton.setOnClickListener(clickListener);
        favouriteButton = (ImageView) findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(clickListener);

        ImageView shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(clickListener);

        ImageView shareWhatsapp = (ImageView) findViewById(R.id.img_share_what_app);
        shareWhatsapp.setOnClickListener(clickListener);
        ImageView shareInstagram = (ImageView) findViewById(R.id.img_share_instagram);
        shareInstagram.setOnClickListener(clickListener);

        ImageView editButton = (ImageView) findViewById(R.id.img_edit_image);
        editButton.setOnClickListener(clickListener);

        ImageView setImageAsButton = (ImageView) findViewById(R.id.img_set_image_as);
        setImageAsButton.setOnClickListener(clickListener);

        ImageView rightButton = (ImageView) findViewById(R.id.img_right_arrow);
        rightButton.setOnClickListener(clickListener);
        ImageView leftButton = (ImageView) findViewById(R.id.img_left_arrow);
        leftButton.setOnClickListener(clickListener);

        // In notification mode the edit button and both arrows are hidden together with their
        // separators and frames. Otherwise edit is shown, and the arrows depend on the
        // set_dashboard_next_previous preference, which defaults to true.
        if (currentImage != null && isFromNotification) {
            editButton.setVisibility(View.GONE);
            findViewById(R.id.sep_edit_image).setVisibility(View.GONE);
            findViewById(R.id.frm_edit_image).setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
            findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            findViewById(R.id.sep_edit_image).setVisibility(View.VISIBLE);
            findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);
            if (AppUtils.loadBooleanPref(getActivityRef(), "set_dashboard_next_previous", Boolean.valueOf(true))) {
                rightButton.setVisibility(View.VISIBLE);
                findViewById(R.id.sep_right_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                findViewById(R.id.sep_left_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
                findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
                findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
                findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
            }
        }

        // The list must be loaded before showCurrentImage, which picks currentImage from it by
        // position.
        loadIdeasList(getActivityRef());

        showCurrentImage();
        loadNativeBannerAd();
        loadInterstitialAd();
    }

    /**
     * On API 26 and above, registers the default channel from string resources with low importance
     * before any notification can use it. After that, every intent extra is logged by key and
     * value.
     */
    private void setupNotifications() {
        // [START handle_data_extras]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info(logTag, "Key: " + key + " Value: " + value);
            }
        }
        // [END handle_data_extras]
    }

    private void initImageLoader() {
        try {
            // A failure here is only logged, leaving imageLoader null for the later calls that use
            // it.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the whole local list with the application's list. If the cast fails, the exception
     * is logged before clear runs, so the list keeps what it had.
     */
    public void loadIdeasList(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            ideasList.clear();
            ideasList.addAll(application.getImageList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Refreshes everything that depends on the current image: the picture, the delete-or-download
     * icon and the favourite icon. In notification mode currentImage is left as parsed from the
     * intent, whatever the position.
     */
    public void showCurrentImage() {
        Logger.debug(logTag, "ideasListData.size():" + ideasList.size());
        Logger.debug(logTag, "image_position:" + imagePosition);
        if (!isFromNotification && ideasList.size() > imagePosition) {
            currentImage = ideasList.get(imagePosition);
        }
        updateDownloadIcon();
        updateFavouriteIcon();
        loadFullImage();
    }

    /**
     * Clears the view first so the previous image is not shown while the next one loads. The URL
     * is sized to the screen width.
     */
    private void loadFullImage() {
        fullPhotoView.setImageResource(0);
        fullPhotoView.setImageBitmap(null);
        if (currentImage != null) {
            // The progress bar shows on start and hides on each of the three endings. On
            // completion the attacher is refreshed and reset to its minimum scale, so zoom from
            // the previous image does not carry over.
            imageLoader.displayImage(ApiConfig.buildImageUrl(currentImage, AppUtils.getScreenWidth(getActivityRef())), fullPhotoView, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    try {
                        showProgressBar(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        showProgressBar(false);
                        photoZoomHelper.update();
                        photoZoomHelper.setScale(photoZoomHelper.getMinimumScale(), false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    try {
                        showProgressBar(false);
                        permissionHelper.showToast(getActivityRef(), getString(R.string.msg_fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    showProgressBar(true);
                }
            });
        }
    }

    /**
     * Passing true builds the dialog once and shows it if hidden. It is not cancelable, so the
     * user cannot dismiss it while a save is running. Passing false cancels and hides it but keeps
     * the object for reuse.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    /** Setting up custom dialog*/
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView progressMessage = (TextView) window.findViewById(R.id.txt_message);
                        progressMessage.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new PulseProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing())
                    progressDialog.show();

            } catch (Exception ex) {
                try {
                    Logger.logException(ex);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception ex) {
                try {
                    Logger.logException(ex);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * A network connection is required even when the file is already saved; without it a settings
     * dialog appears and nothing else happens. A saved file is dispatched at once by type, and
     * type 0 has no branch there. An unsaved image goes into a queue that carries the photo and
     * type through the download and save.
     */
    public void shareImage(ImageData image, int shareType) {
        if (!AppUtils.isNetworkAvailable(getActivityRef())) {
            permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        if (AppUtils.isPhotoSaved(getActivityRef(), image)) {
            String name = AppUtils.findSavedPhoto(image);
            if (name != null && name.length() > 0) {
                if (shareType == 1) {
                    shareToPackage(getActivityRef(), name, "set_wallpaper");
                } else if (shareType == 2) {
                    showShareChooser(getActivityRef(), name);

                } else if (shareType == 3) {
                    shareToPackage(getActivityRef(), name, "com.whatsapp");

                } else if (shareType == 4) {
                    shareToPackage(getActivityRef(), name, "com.instagram.android");
                } else if (shareType == 5) {
                    shareToPackage(getActivityRef(), name, "com.facebook.katana");
                }
            }
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = image;
            queue.share_type = shareType;
            try {
                // The download starts only if the pictures directory path comes back non-empty.
                // The true argument is passed through as given.
                String path = AppUtils.getPicturesDirectory(getActivityRef(), true);
                if (path != null && path.length() != 0) {
                    prepareShare(queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Removes the sized URL from both the memory and disk caches, so loadImage fetches a fresh
     * copy from the network instead of reusing a cached bitmap.
     */
    public void prepareShare(MyQueue queue) {
        final String url_path = ApiConfig.buildImageUrlBySize(queue.photo);
        Logger.debug(logTag, "url_path:" + url_path);

        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());

        imageLoader.loadImage(url_path, new ImageLoadingListener() {

            // The loading dialog opened here is closed on failure, on cancel, on a null bitmap, or
            // by ImageSaveTask after a successful load.
            @Override
            public void onLoadingStarted(String s, View view) {
                showLoadingDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showLoadingDialog(false);
                permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    new ImageSaveTask(queue, loadedImage).execute(new String[0]);
                } else {
                    showLoadingDialog(false);
                    permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showLoadingDialog(false);
            }
        });
    }

    /**
     * Locates the saved file again through findSavedPhoto and calls removeMediaFile on it before
     * routing by share type. Type 0 and any unknown type only show the downloaded toast. setResult
     * lets the caller know a file was saved, and the icon switches to delete.
     */
    public void onImageDownloaded(MyQueue queue) {
        String sdcardPath = AppUtils.findSavedPhoto(queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.debug("sdcardPath", sdcardPath);
            File myImage = new File(sdcardPath);
            AppUtils.removeMediaFile(getActivityRef(), myImage);
            if (queue.share_type == 1) {
                shareToPackage(getActivityRef(), sdcardPath, "set_wallpaper");
            } else if (queue.share_type == 2) {
                showShareChooser(getActivityRef(), sdcardPath);

            } else if (queue.share_type == 3) {
                shareToPackage(getActivityRef(), sdcardPath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareToPackage(getActivityRef(), sdcardPath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareToPackage(getActivityRef(), sdcardPath, "com.facebook.katana");
            } else {
                permissionHelper.showToast(getActivityRef(), getString(R.string.msg_downloaded_successfully));
            }
            setResult(RESULT_OK);
            updateDownloadIcon();
        }
    }

    /**
     * Dismisses the dialog only if showing, cancels it, and drops the reference so a stale dialog
     * is never reused.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any earlier confirmation is closed first, so at most one is open. The button colours are set
     * after show, because AlertDialog creates its buttons only once the dialog is shown.
     */
    public void confirmDelete(final ImageData image) {
        try {
            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityRef());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            // The delete button calls deleteImage, and cancel only dismisses the dialog.
            builder.setPositiveButton(R.string.btn_del, (di, i) -> deleteImage(image, di, i));
            builder.setNegativeButton(R.string.btn_cancel, (di, i) -> dismissDialog(di, i));
            deleteDialog = builder.create();
            deleteDialog.show();

            deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
            deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog, then removes the saved file from downloads and evicts its absolute path
     * from the loader caches. The icon is refreshed only when the image was saved to begin with.
     */
    private void deleteImage(final ImageData photo, DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (AppUtils.isPhotoSaved(getActivityRef(), photo)) {
                String sdcardPath = AppUtils.findSavedPhoto(photo);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    File updateFile = new File(sdcardPath);
                    AppUtils.removeFromDownloads(getActivityRef(), updateFile);
                    try {
                        MemoryCacheUtils.removeFromCache(updateFile.getAbsolutePath(), imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(updateFile.getAbsolutePath(), imageLoader.getDiskCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateDownloadIcon();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static, because it touches only the dialog it is given. A failed dismiss is logged rather
     * than thrown.
     */
    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Uses the active icon only when an image is set and the database holds it; a null image shows
     * the inactive icon.
     */
    private void updateFavouriteIcon() {
        if (currentImage != null && favouriteManager.isImageFavouriteExists(currentImage)) {
            favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active_header);
        } else {
            favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_header);
        }
    }

    /**
     * With no current image the icon is left as it was. Otherwise a saved image shows delete and
     * an unsaved one shows download.
     */
    private void updateDownloadIcon() {
        if (currentImage != null) {
            if (AppUtils.isPhotoSaved(getActivityRef(), currentImage)) {
                downloadButton.setImageResource(R.drawable.ico_ideas_delete_image);
            } else {
                downloadButton.setImageResource(R.drawable.ico_ideas_download);
            }
        }
    }

    /**
     * Toggled by the loadFullImage listener. GONE hides the bar without leaving space for it.
     */
    public void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any pending display task so the loader does not deliver a bitmap into a view that is
     * being destroyed. Clearing the tag and the resource also drops the reference to the shown
     * image.
     */
    private void clearImageView() {
        try {
            fullPhotoView.invalidate();
            fullPhotoView.setImageResource(0);
            fullPhotoView.setTag(null);
            imageLoader.cancelDisplayTask(fullPhotoView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The MIME type comes from the file extension; for example, "/pics/a.jpg" gives "jpg" and then
     * "image/jpg". Instead of the system chooser, the activities that resolve this send intent are
     * listed in this app's own dialog. Picking one goes through shareToPackage, so the network
     * check, ad step and media scan all apply.
     */
    public void showShareChooser(final Activity activity, final String picPath) {
        String ext = picPath.substring(picPath.lastIndexOf("."));
        ext = ext.replace(".", "");
        Log.e(logTag, "picUri extension : " + ext);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

        share.setType("image/" + ext);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = activity.getPackageManager();
        final ArrayList<AppDetails> appsList = new ArrayList<>();
        final List<ResolveInfo> resInfoList = pm.queryIntentActivities(share, 0);
        for (int i = 0; i < resInfoList.size(); i++) {
            AppDetails app = new AppDetails();
            app.packagename = resInfoList.get(i).activityInfo.packageName;
            app.app_name = (String) resInfoList.get(i).loadLabel(activity.getPackageManager());
            app.drawable = resInfoList.get(i).loadIcon(activity.getPackageManager());
            appsList.add(app);
        }

        final Dialog dialog = new Dialog(activity);
        final Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);

            TextView txtDialogTitle = (TextView) window.findViewById(R.id.dialogtitle);
            txtDialogTitle.setText(R.string.lbl_share_image_via);

            final RecyclerView shareAppList = (RecyclerView) window.findViewById(R.id.list_share_apps);
            shareAppList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            shareAppList.setHasFixedSize(true);

            final AppListAdapter listAdapter = new AppListAdapter();
            shareAppList.setAdapter(listAdapter);
            listAdapter.setItems(appsList);

            listAdapter.setOnItemClickListener(details -> shareToApp(activity, picPath, dialog, details));
            // On dismiss the list, the adapter and the RecyclerView are emptied and detached, so
            // the dialog keeps no app icons or labels.
            dialog.setOnDismissListener(dialog1 -> cleanupShareDialog(appsList, listAdapter, shareAppList, dialog1));
            dialog.show();

            // Sizes the dialog to 90 percent of the screen in both directions; on a 1080 by 1920
            // display that gives 972 by 1728 pixels.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = (int) (screenWidth * 0.90f);
            lp.height = (int) (screenHeight * 0.90f);
            window.setAttributes(lp);
        }
    }

    /**
     * The share is started before the chooser is dismissed. The dialog reference comes from
     * showShareChooser's lambda.
     */
    private void shareToApp(Activity activity, String picPath, Dialog dialog, AppDetails details) {
        shareToPackage(activity, picPath, details.packagename);
        dialog.dismiss();
    }

    /**
     * Static and dependent only on its arguments. Any failure while emptying is printed rather
     * than thrown, so dismissal always completes.
     */
    private static void cleanupShareDialog(ArrayList<AppDetails> appsList, AppListAdapter listAdapter, RecyclerView shareAppList, DialogInterface dialog1) {
        try {
            appsList.clear();
            listAdapter.clear();
            shareAppList.removeAllViews();
            shareAppList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the network check for every target, then defers the scan and launch until
     * processDirectAd runs its callback.
     */
    public void shareToPackage(final Activity activity, final String picPath, final String pkg) {
        if (!AppUtils.isNetworkAvailable(getActivityRef())) {
            permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        processDirectAd(() -> scanAndShare(picPath, activity, pkg));
    }

    /**
     * Only an existing regular file is scanned. A missing path does nothing, with no message to
     * the user.
     */
    private void scanAndShare(String picPath, Activity activity, String pkg) {
        try {
            File file = new File(picPath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, (s, uri) -> onMediaScanned(activity, pkg, s, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The scan callback may arrive off the main thread, so the launch is posted to the UI thread.
     * The scanned path and content Uri are passed on.
     */
    private void onMediaScanned(Activity activity, String pkg, String s, Uri uri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(uri, s, pkg, activity));
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Three routes. set_wallpaper opens an ACTION_ATTACH_DATA chooser if any activity handles it,
     * and otherwise opens a plain ACTION_VIEW. Any other named package gets a send intent
     * restricted to that package. A null or empty name opens ACTION_VIEW. Every intent is started
     * with the SHARE_IMAGE request code.
     */
    private void launchShareIntent(Uri picUri, String picPath, String package_name, Activity activity) {
        Logger.debug(logTag, "picUri : " + picUri);
        Logger.debug(logTag, "picPath : " + picPath);
        String ext = picPath.substring(picPath.lastIndexOf("."));
        ext = ext.replace(".", "");
        Logger.debug(logTag, "picUri extension : " + ext);
        if (package_name != null && package_name.length() != 0 && package_name.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                attach.addCategory(Intent.CATEGORY_DEFAULT);
                attach.setDataAndType(picUri, "image/" + ext);
                attach.putExtra("mimeType", "image/" + ext);
                Intent shareAttachChooser = Intent.createChooser(attach, "Set as:");
                int size = getPackageManager().queryIntentActivities(attach, PackageManager.MATCH_DEFAULT_ONLY).size();
                boolean canResolve = size > 0;
                if (canResolve) {
                    activity.startActivityForResult(shareAttachChooser, RequestCodes.SHARE_IMAGE);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + ext);
                    activity.startActivityForResult(intent, RequestCodes.SHARE_IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For every named target except the one excluded here, the share caption is copied
                // to the clipboard and a toast confirms it. A clipboard failure is logged and does
                // not stop the share.
                if (package_name != null && !package_name.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), ShareHelper.getShareText(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (package_name != null && package_name.length() != 0) {
                // Package names with this prefix receive the image as a one-item list through
                // ACTION_SEND_MULTIPLE, with no caption text. Other packages get a single
                // ACTION_SEND with caption and subject.
                if (package_name.startsWith("com.facebook")) {
                    try {
                        ArrayList<Uri> shareFiles = new ArrayList<>();
                        shareFiles.add(picUri);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles);
                        shareIntent.setType("image/" + ext);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setPackage(package_name);
                        activity.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        Intent defaultShareIntent = new Intent(Intent.ACTION_SEND);
                        defaultShareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                        defaultShareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(activity));
                        defaultShareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        defaultShareIntent.setType("image/" + ext);
                        defaultShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        defaultShareIntent.setPackage(package_name);
                        activity.startActivityForResult(defaultShareIntent, RequestCodes.SHARE_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + ext);
                    activity.startActivityForResult(intent, RequestCodes.SHARE_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cancels the loader's display task before the view goes away. Any error is printed so
            // super.onDestroy still runs.
            clearImageView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From a notification there may be no screen beneath this one, so SplashActivity is
        // started instead. SINGLE_TOP with CLEAR_TOP reuses an existing instance and clears the
        // activities above it, and this screen then finishes.
        if (isFromNotification) {
            Intent intent = new Intent(getActivityRef(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
