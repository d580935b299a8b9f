/*
 * Runs the app's home screen. On launch it either reuses a cached server response or, after
 * requesting a Firebase messaging token, posts to the app-data endpoint; the response then drives
 * ad settings, the horizontal more-apps strip, an update prompt and the rewarded-video button.
 * Each menu tap first cancels pending delayed work, checks storage permission where needed and
 * hands navigation to processDirectAd as a callback. Image work chains through activity results: a
 * picked image goes to cropping, crop, gallery and text results open the editor, and returning
 * from the editor schedules a rate-us prompt that the rateus_count preference throttles.
 */
package com.bs.apps;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AdConfigManager;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.BackPressTimer;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.UriPathUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.MoreAppsAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.AdConfig;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.tasks.Task;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SplashActivity extends LocalBaseActivity {
    /**
     * Set by initDataManager before the adapter is built in onCreate. The adapter takes it at
     * construction, so that order must hold or the adapter would receive null.
     */
    ImageLoader imageLoader;
    /**
     * Backing list for the more-apps strip; cleared and refilled on every applyAppResponse call
     * and cleared again in onDestroy.
     */
    private ArrayList<MoreAppData> moreApps = new ArrayList<MoreAppData>();
    private MoreAppsAdapter moreAppsAdapter;
    private TextView letsStartButton, galleryButton, backgroundsButton, myWorkButton, myIdeasButton, rateButton, shareButton;
    private TextView shareFacebookButton, feedbackButton, settingsButton, videoAdsButton;
    private RecyclerView moreAppsList;
    private ImageView moreAppsIcon;
    /**
     * Holds whichever alert is current, the rate-us dialog or the rewarded-video prompt.
     * dismissRateDialog closes and nulls it whatever it shows, so opening either dialog replaces
     * the other.
     */
    private AlertDialog alertDialog;
    private String tag = getClass().getSimpleName();
    /**
     * File resolved from the last gallery pick (request 292); read by openSelectedImage and
     * openCropActivity, and reset to null at the start of each successful pick result.
     */
    File selectedFile;
    /**
     * Created on demand by loadRewardedVideoAd and destroyed and nulled after a completed video,
     * so null means the next watch request must load a new ad.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Built lazily once by showLoadingDialog and reused afterwards; dismissed in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Posted with a 1 s delay by scheduleRateUsCheck; removed on any menu tap, when an update
     * prompt opens and in onDestroy, so the prompt cannot pop up over those actions.
     */
    Runnable rateUsRunnable = () -> checkRateUs();
    Runnable fetchDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps at most one pending copy when this runnable is reposted,
            // for example from onFcmTokenResult or request 222.
            handler.removeCallbacks(fetchDataRunnable);
            Logger.logDebug(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.loadStringPref(getActivityRef(), RequestCodes.REFID, ""));
            // Online, the flow continues through requestFcmToken and onFcmTokenResult to
            // fetchAppData.
            if (AppUtils.isNetworkAvailable(getActivityRef())) {
                requestFcmToken();
            } else {
                // Offline with a cached response, it is applied without the fresh-save step; with
                // nothing cached there is nothing to show, so the connection dialog opens instead.
                if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() != 0) {
                    applyAppResponse(false);
                } else {
                    permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private AsyncHttpClient httpClient;
    /**
     * fcmTokenReady allows one token retry: the first failed result sets it anyway and reposts the
     * fetch. serverUpdateSent lets fetchAppData run only once per activity instance, since nothing
     * here resets it.
     */
    boolean fcmTokenReady = false, serverUpdateSent = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        attachActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        logActivateApp();
        // The notify_open extra is only logged and recorded as an analytics event; the id it
        // carries is not used further here.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                String notifyId = getIntent().getExtras().getString("notify_open");
                Logger.logDebug(tag, "notify_open::" + notifyId);
                logCustomEvent("notify_open", "button_click", "Image Details");
            }
        }
        // The callback manager must exist before the share dialog registers on it;
        // onActivityResult forwards every result to it, which is what delivers these share
        // callbacks.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.logDebug(tag, "onSuccess:" + result.toString());
            }

            @Override
            public void onCancel() {
                Logger.logDebug(tag, "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logDebug(tag, "onError:" + error.toString());
            }
        });
        // Cache cleanup runs before initDataManager fetches the ImageLoader instance and before
        // the adapter receives it.
        checkUserDataUpdate();
        initDataManager();
        letsStartButton = (TextView) findViewById(R.id.img_lets_start);
        galleryButton = (TextView) findViewById(R.id.img_gallery);
        backgroundsButton = (TextView) findViewById(R.id.img_backgrounds);
        myWorkButton = (TextView) findViewById(R.id.img_my_work);
        myIdeasButton = (TextView) findViewById(R.id.img_my_ideas);
        rateButton = (TextView) findViewById(R.id.img_rate);
        shareButton = (TextView) findViewById(R.id.img_share);
        shareFacebookButton = (TextView) findViewById(R.id.img_share_facebook);
        feedbackButton = (TextView) findViewById(R.id.img_feedback);
        settingsButton = (TextView) findViewById(R.id.img_settings);
        videoAdsButton = (TextView) findViewById(R.id.img_video_ads);
        letsStartButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        backgroundsButton.setOnClickListener(buttonClickListener);
        myWorkButton.setOnClickListener(buttonClickListener);
        myIdeasButton.setOnClickListener(buttonClickListener);
        rateButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
        shareFacebookButton.setOnClickListener(buttonClickListener);
        feedbackButton.setOnClickListener(buttonClickListener);
        settingsButton.setOnClickListener(buttonClickListener);
        videoAdsButton.setOnClickListener(buttonClickListener);
        moreAppsIcon = (ImageView) findViewById(R.id.img_more_apps);
        // Hidden until applyAppResponse finds at least one app to list.
        moreAppsIcon.setVisibility(View.GONE);
        moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
        // Horizontal and not reversed, so apps appear left to right in list order.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setOnItemClickListener((position, v) -> openMoreApp(position, v));
        TextView txtPrivacyPolicy = (TextView) findViewById(R.id.txt_privacy_policy);
        // The underline spans the whole privacy-policy string; a failure here only loses the
        // styling, and the click listener below is still attached.
        try {
            String str_privacy_policy = getString(R.string.privacy_policy);
            SpannableString spanString = new SpannableString(str_privacy_policy);
            spanString.setSpan(new UnderlineSpan(), 0, str_privacy_policy.length(), 0);
            txtPrivacyPolicy.setText(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtPrivacyPolicy.setOnClickListener(v -> openPrivacyPolicy(v));
        // The cache is used only when both a stored response and a stored token exist; missing
        // either forces a fetch.
        if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() != 0 && AppUtils.loadStringPref(getActivityRef(), RequestCodes.REFID, "").length() != 0) {
            // This stamp is written only after a successful fetch that carried a token, so a
            // response fetched without one never counts as fresh.
            String lastUpdateDate = AppUtils.loadStringPref(getActivityRef(), "last_responce_update_date", "0");
            String currentUpdateDate = System.currentTimeMillis() + "";
            long hourWise = AppUtils.millisDifference(lastUpdateDate, currentUpdateDate);
            Logger.logDebug(tag, "last_update:" + lastUpdateDate);
            Logger.logDebug(tag, "current_update:" + currentUpdateDate);
            Logger.logDebug(tag, "hour_different:" + hourWise);
            // Example: with the default interval of 3,600,000 ms, a stamp 30 minutes old gives
            // 1,800,000, below the limit and above zero, so the cache is applied with no network
            // call; a stamp 90 minutes old, or a non-positive difference, posts the fetch instead.
            if (hourWise < AppUtils.loadLongPref(getActivityRef(), "last_update_data_interval", 60 * 60 * 1000) && hourWise > 0) {
                applyAppResponse(false);
            } else {
                handler.removeCallbacks(fetchDataRunnable);
                // The 100 ms delay runs the fetch after onCreate returns; a menu tap before it
                // fires removes it, so no fetch happens on that launch.
                handler.postDelayed(fetchDataRunnable, 100);
            }
        } else {
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 100);
        }
    }


    private void openMoreApp(int i, View v) {
        // The app data is read from the clicked view's tag; a view without one does nothing.
        MoreAppData moreAppData = (MoreAppData) v.getTag();
        if (moreAppData != null) {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            try {
                logContentViewWithId(moreAppData.package_name);
                // A package not installed opens its store page; an installed one is launched
                // directly.
                if (!AppUtils.isAppInstalled(getActivityRef(), moreAppData.package_name)) {
                    ShareHelper.openPlayStore(getActivityRef(), moreAppData.package_name);
                } else {
                    ShareHelper.openApp(getActivityRef(), moreAppData.package_name);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(getActivityRef(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            // Request code 108 is shared with the feedback and settings screens; onActivityResult
            // has no branch for it, so returning from any of them does nothing here.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    private void initDataManager() {
        try {
            // A failure here only gets logged, leaving imageLoader null for the adapter.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Pattern shared by the storage-gated actions: without permission it requests one with its own
     * code, and onRequestPermissionsResult calls this method again once granted, so the second
     * pass reaches processDirectAd.
     */
    public void onLetsStartClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.LETS_START_PERMISSION);
        } else {
            try {
                // The screen is not started directly; it is passed to processDirectAd as a
                // callback.
                processDirectAd(() -> openMyShayariMain());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openMyShayariMain() {
        logContentViewWithId(getString(R.string.btn_lets_start));
        Intent intent = new Intent(getActivityRef(), MyShayariMainCategoryActivity.class);
        intent.putExtra("is_select", false);
        // Request 888 is also used by openMyShayariList; a shayari_path returned by either goes on
        // to the text editor through onShayariSelected.
        startActivityForResult(intent, 888);
    }

    public void onGalleryClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.GALLERY_PERMISSION);
        } else {
            pickImageFromGallery();
        }
    }

    public void onBackgroundsClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.BACKGROUNDS_PERMISSION);
        } else {
            logContentViewWithId(getString(R.string.btn_background));
            // The backgrounds gallery needs both cached meta_data and a network connection;
            // failing either falls back to the device image picker.
            if (AppUtils.loadStringPref(getActivityRef(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivityRef())) {
                String responceData = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
                Logger.logDebug(tag, "meta_data:" + responceData);
                try {
                    JSONObject jsonTemp = new JSONObject(responceData);
                    // Gson parsing runs only when the shayari_gallery key is present and not null;
                    // a null model or an empty list also falls back to the picker.
                    if (!jsonTemp.isNull("shayari_gallery")) {
                        Type resType = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        MetaDataCategory metaData = new Gson().fromJson(responceData, resType);
                        if (metaData != null && metaData.shayari_galleryDatas != null && !metaData.shayari_galleryDatas.isEmpty()) {
                            processDirectAd(() -> openShayariGallery());
                        } else {
                            pickImageFromGallery();
                        }
                    } else {
                        pickImageFromGallery();
                    }
                } catch (Exception e) {
                    // A JSON or Gson exception is only logged, so in that case neither the gallery
                    // nor the picker opens.
                    Logger.logError(e);
                }
            } else {
                pickImageFromGallery();
            }
        }

    }

    private void openShayariGallery() {
        Intent intent = new Intent(getActivityRef(), ShayariGalleryActivity.class);
        startActivityForResult(intent, 315);
    }

    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the picker task out of the recent-apps
            // list; the result returns with request 292.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onMyWorkClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.MY_ALBUM_PERMISSION);
        } else {
            try {
                processDirectAd(() -> openMyAlbum());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openMyAlbum() {
        logContentViewWithId(getString(R.string.btn_my_creation));
        Intent intent = new Intent(getActivityRef(), MyAlbumActivity.class);
        startActivityForResult(intent, RequestCodes.MY_ALBUM_REQUEST);
    }

    public void onMyIdeasClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.MY_IDEAS_PERMISSION);
        } else {
            try {
                processDirectAd(() -> openMyIdeas());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openMyIdeas() {
        logContentViewWithId(getString(R.string.btn_my_ideas));
        Intent intent = new Intent(getActivityRef(), MyIdeasMainCategoryActivity.class);
        startActivityForResult(intent, RequestCodes.MY_IDEAS_REQUEST);
    }

    public void onMyShayariListClick() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.MY_SHAYARI_PERMISSION);
        } else {
            try {
                processDirectAd(() -> openMyShayariList());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openMyShayariList() {
        Intent intent = new Intent(getActivityRef(), MyShayariListActivity.class);
        // category_id is passed as the string -999, and request 888 sends a chosen shayari back
        // through the same path as openMyShayariMain.
        intent.putExtra("category_id", "-999");
        startActivityForResult(intent, 888);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each permission code maps back to the click handler that requested it, which runs again
        // only if storage permission is now granted; a denial leaves nothing to do. Codes with no
        // branch here, including EDITOR_PERMISSION, produce no action.
        if (requestCode == RequestCodes.MY_ALBUM_PERMISSION) {
            if (hasStoragePermissions()) {
                onMyWorkClick();
            }
        } else if (requestCode == RequestCodes.MY_IDEAS_PERMISSION) {
            if (hasStoragePermissions()) {
                onMyIdeasClick();
            }
        } else if (requestCode == RequestCodes.MY_SHAYARI_PERMISSION) {
            if (hasStoragePermissions()) {
                onMyShayariListClick();
            }
        } else if (requestCode == RequestCodes.LETS_START_PERMISSION) {
            if (hasStoragePermissions()) {
                onLetsStartClick();
            }
        } else if (requestCode == RequestCodes.BACKGROUNDS_PERMISSION) {
            if (hasStoragePermissions()) {
                onBackgroundsClick();
            }
        } else if (requestCode == RequestCodes.GALLERY_PERMISSION) {
            if (hasStoragePermissions()) {
                onGalleryClick();
            }
        }
    }

    public void checkUserDataUpdate() {
        // Dates are compared at day level: the stored stamp and today are both written as
        // dd-MM-yyyy, then reordered to yyyy-MM-dd for daysBetween.
        String lastUpdateDate = AppUtils.loadStringPref(getActivityRef(), "last_user_update", "01-01-2016");
        String currentDate = AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy");
        int dayWise = AppUtils.daysBetween(AppUtils.reformatDate(lastUpdateDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.reformatDate(currentDate, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.logDebug(tag, "last_update:" + lastUpdateDate);
        Logger.logDebug(tag, "current_update:" + currentDate);
        Logger.logDebug(tag, "day_different:" + dayWise);
        // Example: with the default threshold of 2, a stamp three days old gives 3 > 2 and clears
        // the caches; one two days old does not.
        if (dayWise > AppUtils.loadIntPref(getActivityRef(), "clear_data_count", 2)) {
            try {
                AppDatabaseHelper dbHelper = new AppDatabaseHelper(getActivityRef());
                dbHelper.clearCache();
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.stop();
                    // The new stamp is saved only after the clears succeed, so if any step throws,
                    // the stamp stays old and cleanup is tried again on the next launch.
                    AppUtils.saveStringPref(getActivityRef(), "last_user_update", AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    public void openSelectedImage() {
        // Needs a resolved file that still exists on disk; a pick whose URI could not be mapped to
        // a path leaves selectedFile null and shows the toast.
        if (selectedFile != null && selectedFile.exists()) {
            processDirectAd(() -> openCropActivity());
        } else {
            permissionHelper.showToast(getActivityRef(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void openCropActivity() {
        String image_uri = selectedFile.getAbsolutePath();
        Logger.logDebug(tag, "file_path::" + image_uri);
        Intent intent = new Intent(getActivityRef(), CropActivity.class);
        intent.putExtra("image_uri", image_uri);
        // The crop screen answers with request 393, and onActivityResult needs both crop_path and
        // image_path from it to continue.
        startActivityForResult(intent, 393);
    }

    private void onShayariSelected(String textPath) {
        if (!hasStoragePermissions()) {
            // Text and image editor entry both request EDITOR_PERMISSION when storage access is
            // missing.
            requestStoragePermission(RequestCodes.EDITOR_PERMISSION);
        } else {
            try {
                processDirectAd(() -> openTextEditor(textPath));
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openTextEditor(String textPath) {
        Intent intent = new Intent(getActivityRef(), MainActivity.class);
        intent.putExtra("text_path", textPath);
        // Request 9824 marks the editor for both openTextEditor and openEditor; on return,
        // onActivityResult schedules the rate-us check when online.
        startActivityForResult(intent, 9824);
    }

    private void openEditorWithCrop(String image_uri, String crop_uri) {
        if (!hasStoragePermissions()) {
            requestStoragePermission(RequestCodes.EDITOR_PERMISSION);
        } else {
            try {
                processDirectAd(() -> openEditor(image_uri, crop_uri));
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void openEditor(String image_uri, String crop_uri) {
        Intent intent = new Intent(getActivityRef(), MainActivity.class);
        intent.putExtra("image_path", image_uri);
        intent.putExtra("crop_path", crop_uri);
        startActivityForResult(intent, 9824);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share callback manager first, so the share callbacks
        // fire whichever branch below matches.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
        // Returning from the editor or from the album schedules the rate-us check, but only with a
        // network connection.
        if (requestCode == 9824 || requestCode == RequestCodes.MY_ALBUM_REQUEST) {
            if (AppUtils.isNetworkAvailable(getActivityRef())) {
                scheduleRateUsCheck();
            }
        } else if (requestCode == 222) {
            // Request 222 reposts the fetch 1 s later, replacing any pending copy.
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 1000);
        } else if (requestCode == 888) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari_data_path = data.getStringExtra("shayari_path");
                if (shayari_data_path != null && shayari_data_path.length() != 0) {
                    try {
                        Logger.logDebug(tag, "shayari_path:" + shayari_data_path);
                        onShayariSelected(shayari_data_path);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        } else if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                // Reset before resolving, so a failed resolution reaches openSelectedImage with
                // null and shows the toast rather than reusing the previous pick.
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.logDebug(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // A null or empty path from UriPathUtils leaves selectedFile null.
                    String selectedImagePath = UriPathUtils.getPath(getActivityRef(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(tag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.logDebug(tag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                openSelectedImage();
            }
        } else if (requestCode == 393) {
            // Both extras must be present and non-empty; a cancelled crop or a partial result
            // leaves the user on this screen.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                String crop_uri = data.getStringExtra("crop_path");
                String image_uri = data.getStringExtra("image_path");
                if (crop_uri != null && crop_uri.length() != 0 && image_uri != null && image_uri.length() != 0) {
                    Logger.logDebug(tag, "crop_path::" + crop_uri);
                    Logger.logDebug(tag, "image_path::" + image_uri);
                    try {
                        openEditorWithCrop(image_uri, crop_uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == RequestCodes.MY_IDEAS_REQUEST) {
            // Same contract as the crop result: image_path and crop_path together open the editor.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                String crop_uri = data.getStringExtra("crop_path");
                String image_uri = data.getStringExtra("image_path");
                if (crop_uri != null && crop_uri.length() != 0 && image_uri != null && image_uri.length() != 0) {
                    Logger.logDebug(tag, "crop_path::" + crop_uri);
                    Logger.logDebug(tag, "image_path::" + image_uri);
                    try {
                        openEditorWithCrop(image_uri, crop_uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 315) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                // A gallery background comes back as a single path, used as both the image and the
                // crop path.
                if (data.getExtras().containsKey("shayari_gallery_path")) {
                    String default_crop_uri = data.getStringExtra("shayari_gallery_path");
                    if (default_crop_uri != null && default_crop_uri.length() != 0) {
                        Logger.logDebug(tag, "default_shayari_gallery::" + default_crop_uri);
                        openEditorWithCrop(default_crop_uri, default_crop_uri);
                    }
                } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    String crop_uri = data.getStringExtra("crop_path");
                    String image_uri = data.getStringExtra("image_path");
                    if (crop_uri != null && crop_uri.length() != 0 && image_uri != null && image_uri.length() != 0) {
                        Logger.logDebug(tag, "crop_path::" + crop_uri);
                        Logger.logDebug(tag, "image_path::" + image_uri);
                        openEditorWithCrop(image_uri, crop_uri);
                    }
                }
            }
        }
    }

    private void checkRateUs() {
        // -1: already rated, -99: never prompted
        if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", -99) == -1) {
            return;
        }
        // The first check ever shows the dialog at once, and showRateUsDialog then moves the
        // counter to 0.
        if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", -99) == -99) {
            showRateUsDialog();
        } else {
            // After a prompt, the dialog reappears once three returns have been counted.
            if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", -99) >= 3) {
                showRateUsDialog();
            }
        }
    }

    /**
     * Counts returns from the editor or album and posts checkRateUs 1 s later. Trace: after a
     * prompt resets the counter to 0, returns raise it to 1, 2, then 3, and the check on the third
     * shows the dialog again; the very first return leaves -99 untouched and shows it immediately.
     */
    public void scheduleRateUsCheck() {
        try {
            if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", -99) != -1) {
                // Incrementing with a default of 0 is reached only when the stored value is
                // neither -1 nor the -99 default, so the preference already exists.
                if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", -99) != -99)
                    AppUtils.saveIntPref(getActivityRef(), "rateus_count", AppUtils.loadIntPref(getActivityRef(), "rateus_count", 0) + 1);
                handler.removeCallbacks(rateUsRunnable);
                handler.postDelayed(rateUsRunnable, 1000);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void showRateUsDialog() {
        try {
            // Any alert already open is closed first, since both dialogs share the alertDialog
            // field.
            dismissRateDialog();
            // Reset to 0 when the dialog opens, so a new prompt needs three more counted returns;
            // this also leaves the never-prompted -99 state.
            AppUtils.saveIntPref(getActivityRef(), "rateus_count", 0);
            String title = String.format(getString(R.string.title_rate_us), getString(R.string.app_name) + "");
            String desc = String.format(getString(R.string.msg_rate_us_desc), getString(R.string.app_name) + "");
            AlertDialog.Builder alert = new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef()));
            alert.setTitle(title);
            alert.setMessage(desc);
            // Not cancelable, so back or an outside tap do not close it; only the two buttons do.
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.btn_rate_us, (dialog, whichButton) -> onRateUsClick(dialog, whichButton));
            alert.setNegativeButton(R.string.btn_remind_later, (dialog, whichButton) -> onRemindLaterClick(dialog, whichButton));
            alert.setOnDismissListener(dialog -> onRateDialogDismiss(dialog));
            alert.setOnCancelListener(dialog -> onRateDialogCancel(dialog));
            alertDialog = alert.create();
            alertDialog.show();
            // AlertDialog creates its buttons only when shown, so the colors are set after show().
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logError(e);
        }

    }


    private void onRateUsClick(DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) dialog.dismiss();
            logContentViewWithId(getString(R.string.btn_rate_us));
            // -1 stops both scheduling and checkRateUs for good, unless a manual Rate tap opens
            // the dialog again.
            AppUtils.saveIntPref(getActivityRef(), "rateus_count", -1);
            ShareHelper.openPlayStore(getActivityRef(), getPackageName());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void onRemindLaterClick(DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) dialog.dismiss();
            logContentViewWithId(getString(R.string.btn_remind_later));
            AppUtils.saveIntPref(getActivityRef(), "rateus_count", 0);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void onRateDialogDismiss(DialogInterface dialogInterface) {
        // Dismiss fires after either button; the -1 check keeps a just-saved rating choice from
        // being overwritten with 0.
        if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", 0) != -1) {
            AppUtils.saveIntPref(getActivityRef(), "rateus_count", 0);
        }
    }

    private void onRateDialogCancel(DialogInterface dialogInterface) {
        // Cancel paths get the same rule as dismiss: back to 0 unless the user chose to rate.
        if (AppUtils.loadIntPref(getActivityRef(), "rateus_count", 0) != -1) {
            AppUtils.saveIntPref(getActivityRef(), "rateus_count", 0);
        }
    }

    // Shows or hides the blocking progress dialog
    private void showLoadingDialog(boolean show) {
        try {
            if (show) {
                // Built only once; the transparent window, the initializing message and the custom
                // progress drawable are set on that first build and reused later.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.initializing_data));
                        ProgressBar progress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Both the HTTP handler and loadRewardedVideoAd can ask to show the dialog, so an
                // already visible one is not shown twice.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept after hiding so the next request reuses it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            // Logging itself is wrapped, so a failure while logging cannot escape a show or hide
            // call.
            try {
                Logger.logError(e);
            } catch (Exception e2) {
                Logger.logError(e2);
            }
        }
    }


    private void requestFcmToken() {
        // The completion listener runs on the main thread, where onFcmTokenResult touches
        // preferences and the handler.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onFcmTokenResult(task));
    }

    private void onFcmTokenResult(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            if (task.getException() != null) task.getException().printStackTrace();
            Logger.logDebug(tag, "getInstanceId failed");
        } else {
            if (task.getResult() != null) {
                InstanceIdResult token = task.getResult();
                String refId = token.getToken();
                // A non-empty token is stored under RequestCodes.REFID, where onCreate and the
                // fetch read it, and marks the token as ready.
                if (refId.length() != 0) {
                    AppUtils.saveStringPref(getActivityRef(), RequestCodes.REFID, refId);
                    Logger.logDebug(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.loadStringPref(getActivityRef(), RequestCodes.REFID, ""));
                    fcmTokenReady = true;
                }
            }
        }
        try {
            // Trace: a first failed attempt sets the flag anyway and reposts the fetch after 2 s;
            // that second run calls requestFcmToken again, and whatever it returns, the flag is
            // already true, so no third attempt is made.
            if (fcmTokenReady == false) {
                Log.e(tag, "RegID not find.");
                fcmTokenReady = true;
                handler.removeCallbacks(fetchDataRunnable);
                handler.postDelayed(fetchDataRunnable, 2000);
            } else {
                Log.e(tag, "RegID try completed.");
            }
            // The first result, success or failure, sends the request with whatever token is
            // stored; a token that arrives on the retry is saved but not sent, because
            // serverUpdateSent is already true.
            if (serverUpdateSent == false) {
                serverUpdateSent = true;
                fetchAppData(AppUtils.loadStringPref(getActivityRef(), RequestCodes.REFID, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void fetchAppData(final String fcmToken) {
        if (AppUtils.isNetworkAvailable(getActivityRef())) {
            try {
                RequestParams requestParams = ApiConfig.buildDeviceParams(getActivityRef());
                // Any earlier in-flight request is cancelled before the client is replaced, so
                // only one handler can apply a response.
                if (httpClient != null)
                    httpClient.cancelRequests(getActivityRef(), true);
                httpClient = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), httpClient, false);
                // Device parameters from ApiConfig are posted to the app-data URL;
                // UpdateAppDataHandler receives the token to decide whether to stamp the cache.
                httpClient.post(getActivityRef(), ApiConfig.buildAppDataUrl(), requestParams, new UpdateAppDataHandler(fcmToken));
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            // Offline with a cached response, nothing is shown; the connection dialog appears only
            // when there is nothing to fall back on.
            if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() == 0)
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
        }
    }


    /**
     * Receives the app-data response: stores and applies it on success, falls back to the cached
     * copy on failure or an empty body, and drives the blocking progress dialog.
     */
    private class UpdateAppDataHandler extends AsyncHttpResponseHandler {
        private String fcmToken;

        UpdateAppDataHandler(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The blocking dialog appears only on a run with no cached response; with a cache the
            // request runs in the background.
            if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() == 0)
                showLoadingDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset named by the lbl_utf8 string resource.
                String response = new String(responseBody, getString(R.string.lbl_utf8));
                if (response.length() > 0) {
                    Logger.logDebug(tag, "UpdateAppData response:" + response);
                    Type resType = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp responseApp = new Gson().fromJson(response, resType);
                    // Only statuscode 1 is accepted; any other code leaves the cache untouched and
                    // applies nothing.
                    if (responseApp != null && responseApp.statuscode == 1) {
                        // Only a request that carried a token stamps the time, so onCreate treats
                        // later launches as fresh only in that case.
                        if (this.fcmToken != null && this.fcmToken.length() != 0) {
                            Log.e(tag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.saveStringPref(getActivityRef(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(tag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        // The raw JSON is stored before applyAppResponse runs, because the
                        // AdConfigManager calls read the saved response.
                        AppUtils.saveStringPref(getActivityRef(), "last_responce_data", response);
                        applyAppResponse(true);
                    }
                } else {
                    // An empty body counts as no answer, and the cached response is applied if one
                    // exists.
                    if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() != 0) {
                        applyAppResponse(false);
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, so the dialog is hidden either way.
            showLoadingDialog(false);
        }

        @Override
        public void onFailure(int statusCode,
                              Header[] headers, byte[] errorResponse,
                              Throwable e) {
            Logger.logDebug(tag, "error:" + e.getMessage());
            showLoadingDialog(false);
            // A failed request falls back to the cached response when one exists; with none, the
            // screen stays in its initial state.
            if (AppUtils.loadStringPref(getActivityRef(), "last_responce_data", "").length() != 0) {
                applyAppResponse(false);
            }
        }
    }

    // Applies the stored app response: ad settings, more-apps list, update check and video button
    public void applyAppResponse(boolean isFresh) {
        try {
            Logger.logDebug(tag, "parseResponceAppData:" + isFresh);
            // A fresh response also stores the app response and ad ids; the cached path only runs
            // saveAddDataResponse before the shared steps below.
            if (isFresh) {
                AdConfigManager.saveAppResponse(getActivityRef());
                AdConfigManager.setAddIdsData(getActivityRef());
            } else {
                AdConfigManager.saveAddDataResponse(getActivityRef());
            }
            AdConfigManager.applyMetaDataResponse(getActivityRef());
            // Ad error and loading counters restart each time a response is applied.
            AdConfigManager.resetAdErrorCounts(getActivityRef());
            AdConfigManager.resetBannerLoadingCount(getActivityRef());
            AdConfigManager.resetNativeBannerLoadingCount(getActivityRef());
            AdConfigManager.resetInterstitialLoadingCount(getActivityRef());
            AppUtils.updateNotificationSchedule(true, getActivityRef());
            moreApps.clear();
            moreApps.addAll(AdConfigManager.getMoreAppList(getActivityRef()));
            // An empty list hides the strip with INVISIBLE, which keeps its layout space, unlike
            // the GONE set in onCreate.
            if (moreApps.size() > 0) {
                Logger.logDebug(tag, "moreAppDataArrayList:" + moreApps.size());
                moreAppsAdapter.setApps(moreApps);
                moreAppsIcon.setVisibility(View.VISIBLE);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setApps(moreApps);
                moreAppsIcon.setVisibility(View.INVISIBLE);
                moreAppsList.setVisibility(View.INVISIBLE);
            }
            // With an update available, the pending rate-us and fetch runnables are removed so
            // neither appears over the update dialog.
            if (AdConfigManager.isUpdateAvailable(getActivityRef())) {
                handler.removeCallbacks(rateUsRunnable);
                handler.removeCallbacks(fetchDataRunnable);
                permissionHelper.showUpdateDialog(getActivityRef());
            }
            if (AppUtils.isNetworkAvailable(getActivityRef())) {
                // The video button needs all of: a network connection,
                // check_google_rewarded_video_ad true, a non-empty reward unit id, and add_data
                // not 0 or 3 (default 1). Example: add_data 3 hides the button even with the flag
                // on.
                if (AppUtils.loadBooleanPref(getActivityRef(), "check_google_rewarded_video_ad", false) && new AdConfig().getGoogleRewardVideoId(getActivityRef()).length() != 0 && AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 3 && AppUtils.loadIntPref(getActivityRef(), "add_data", 1) != 0) {
                    videoAdsButton.setVisibility(View.VISIBLE);
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }
            // Both ad loads run after the ad settings above have been applied.
            loadNativeBannerAd();
            loadInterstitialAd();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void dismissRateDialog() {
        try {
            if (alertDialog != null) {
                // dismiss runs only on a visible dialog, while cancel and the null reset always
                // run, so the field never points at a closed dialog.
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap first removes pending rate-us and fetch runnables and closes the current
            // alert, so no delayed prompt or fetch runs after the user starts an action.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(fetchDataRunnable);
            dismissRateDialog();
            // Dispatch compares the view identity with the stored fields; any other view does
            // nothing.
            if (v == letsStartButton) {
                onLetsStartClick();
            } else if (v == backgroundsButton) {
                onBackgroundsClick();
            } else if (v == galleryButton) {
                onGalleryClick();
            } else if (v == myWorkButton) {
                onMyWorkClick();
            } else if (v == myIdeasButton) {
                onMyIdeasClick();
            } else if (v == rateButton) {
                onRateClick();
            } else if (v == shareButton) {
                onShareClick();
            } else if (v == shareFacebookButton) {
                onShareFacebookClick();
            } else if (v == feedbackButton) {
                onFeedbackClick();
            } else if (v == settingsButton) {
                onSettingsClick();
            } else if (v == videoAdsButton) {
                onVideoAdClick();
            }
        }
    };


    public void onRateClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            // The dialog opens whatever rateus_count holds, and showRateUsDialog stores 0, so this
            // also returns a -1 state to counting unless the user taps rate again.
            showRateUsDialog();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onShareClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logContentViewWithId(getString(R.string.btn_share_app));
            ShareHelper.shareApp(getActivityRef());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onShareFacebookClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logContentViewWithId(getString(R.string.btn_share_on_fb));
            // When the share dialog cannot show link content, nothing happens beyond the analytics
            // log.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The share text goes to the clipboard, with a toast, before the dialog opens;
                    // a clipboard failure is only logged and the share still proceeds.
                    ClipData clip = ClipData.newPlainText(getString(R.string.message), ShareHelper.getShareText(getActivityRef()));
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(getActivityRef(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logError(e);
                }
                // The link points to this package's Play Store page, with a quote and hashtag
                // built from ShareHelper values.
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())).setQuote("Download the " + ShareHelper.getShareQuote() + " " + getString(R.string.app_name)).setShareHashtag(new ShareHashtag.Builder().setHashtag(ShareHelper.getShareHashtag()).build()).build();
                shareDialog.show(content);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onFeedbackClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logContentViewWithId(getString(R.string.btn_feedback));
            String subject = "Feedback for " + ShareHelper.appName + " " + getString(R.string.app_name);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // The loop keeps overwriting best, so among several matches the last one listed is
            // chosen; without a match the intent stays implicit and the system resolves it.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            // Request 108 has no result branch, so the mail app's return is ignored.
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onSettingsClick() {
        try {
            processDirectAd(() -> openSettings());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getActivityRef(), SettingActivity.class);
        startActivityForResult(intent, 108);
    }

    @Override
    public void onBackPressed() {
        // BackPressTimer keeps its window across calls: a second press inside it sets RESULT_OK,
        // logs deactivation and closes the screen.
        if (BackPressTimer.isWithinWindow()) {
            setResult(RESULT_OK);
            logDeactivateApp();
            super.onBackPressed();
        } else {
            // The first press opens a 3000 ms window and shows the exit hint.
            BackPressTimer.startWindow(3000);
            Toast.makeText(getActivityRef(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void onVideoAdClick() {
        try {
            dismissRateDialog();
            // The shown wait is the accumulated temp interval plus the base interval. Example:
            // temp 0 and base 600,000 ms display 10 minutes; after one completed video temp
            // becomes 600,000, so the next prompt displays 20.
            long ads_interval = AppUtils.loadLongPref(getActivityRef(), "rewarded_video_ad_impressions_interval_temp", 0) +
                    AppUtils.loadLongPref(getActivityRef(), "rewarded_video_ad_impressions_interval", 0);
            long ads_interval_minutes = TimeUnit.MILLISECONDS.toMinutes(ads_interval);
            String desc = String.format(getString(R.string.msg_view_video_desc), ads_interval_minutes + "");
            AlertDialog.Builder alert = new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef()));
            // Html.fromHtml renders markup from the string resource after the minutes are
            // inserted.
            alert.setMessage(Html.fromHtml(desc));
            // Unlike the rate-us dialog, this one may be closed with back or an outside tap.
            alert.setCancelable(true);
            alert.setPositiveButton(R.string.btn_watch_now, (dialog, whichButton) -> onWatchAdClick(dialog, whichButton));
            alert.setNegativeButton(R.string.btn_cancel, (dialog, whichButton) -> onWatchAdCancel(dialog, whichButton));
            alertDialog = alert.create();
            alertDialog.show();
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void onWatchAdClick(DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) dialog.dismiss();
            // A loaded ad plays at once; otherwise a load starts, and onRewardedVideoAdLoaded
            // plays it when ready.
            if (isRewardedVideoReady()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideoAd();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Static because it only closes the dialog it receives.
     */
    private static void onWatchAdCancel(
            DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded only while an ad instance exists, which it does between a
        // load and a completed video.
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(this);
    }


    @Override
    public void onDestroy() {
        // Pending runnables, dialogs, the HTTP request and the ad are released first; the list
        // cleanup sits in its own try, so it still runs if any of these throw.
        try {
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(fetchDataRunnable);
            dismissRateDialog();
            if (httpClient != null)
                httpClient.cancelRequests(getActivityRef(), true);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (rewardedVideoAd != null)
                rewardedVideoAd.destroy(this);
        } catch (Exception e) {
            Logger.logError(e);
        }
        try {
            moreApps.clear();
            // Detaching the adapter after clearing both lists drops the RecyclerView's references
            // to the items.
            moreAppsAdapter.clear();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onDestroy runs last, after all cleanup.
        super.onDestroy();
    }


    public void loadRewardedVideoAd() {
        // The blocking dialog stays up until the load either succeeds or fails.
        showLoadingDialog(true);
        // MobileAds is initialized only when an app id is configured; an empty id skips
        // initialization but the load still runs.
        if (new AdConfig().getGoogleAppId(getActivityRef()).length() != 0)
            MobileAds.initialize(getActivityRef(), new AdConfig().getGoogleAppId(getActivityRef()));
        // The button stays hidden during loading; success shows it again, failure keeps it hidden.
        videoAdsButton.setVisibility(View.GONE);
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivityRef());
        // The device id is set as the reward user id before the listener and the load.
        rewardedVideoAd.setUserId(AppUtils.getDeviceId(getActivityRef()));

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.logDebug(tag, "onRewardedVideoAdLeftApplication");
                logAdEvent("Admob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.logDebug(tag, "onRewardedVideoAdClosed");
                logAdEvent("Admob", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                showLoadingDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdFailedToLoad AdError:" + errorCode);
                logAdEvent("Admob", "onRewardedVideoAdFailedToLoad");
                videoAdsButton.setVisibility(View.GONE);
                // A failed load closes the dialog, hides the button and tells the user no video is
                // available.
                permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_video_desc));
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                showLoadingDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdLoaded");
                logAdEvent("Admob", "onRewardedVideoAdLoaded");
                videoAdsButton.setVisibility(View.VISIBLE);
                // The ad plays as soon as it loads, so a watch tap leads straight to playback
                // without a second tap.
                if (isRewardedVideoReady()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.logDebug(tag, "onRewardedVideoAdOpened");
                logAdEvent("Admob", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.logDebug(tag, "onRewardedVideoCompleted");
                videoAdsButton.setVisibility(View.VISIBLE);
                // Each completion adds the base interval to the stored temp interval and records
                // the time; onVideoAdClick later reads that sum.
                long ads_interval = AppUtils.loadLongPref(getActivityRef(), "rewarded_video_ad_impressions_interval_temp", 0) +
                        AppUtils.loadLongPref(getActivityRef(), "rewarded_video_ad_impressions_interval", 0);
                AppUtils.saveLongPref(getActivityRef(), "rewarded_video_ad_impressions_interval_temp", ads_interval);
                AppUtils.saveLongPref(getActivityRef(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
                // Destroying and nulling the ad makes isRewardedVideoReady false, so the next
                // watch tap goes through loadRewardedVideoAd again.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy(getActivityRef());
                    rewardedVideoAd = null;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.logDebug(tag, "onRewardedVideoStarted");
                logAdEvent("Admob", "onRewardedVideoStarted");
            }


            @Override
            public void onRewarded(RewardItem rewardItem) {
                Logger.logDebug(tag, " onRewardedVideo! " + "getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
                logAdEvent("Admob", "onRewarded");
            }
        });
        // A new request is sent only when the instance has no loaded ad.
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(new AdConfig().getGoogleRewardVideoId(getActivityRef()), buildAdRequest());
        }
    }

    public boolean isRewardedVideoReady() {
        // Ready means an instance exists and has a loaded ad; null counts as not ready.
        return this.rewardedVideoAd != null && this.rewardedVideoAd.isLoaded();
    }

    private AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // The request carries a max_ad_content_rating network extra for the AdMob adapter, is
        // tagged as not child-directed and registers ShareHelper.TEST_DEVICE_ID as a test device.
        extras.putString("max_ad_content_rating", "T");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false)
                .addTestDevice(ShareHelper.TEST_DEVICE_ID)
                .build();
    }

}
