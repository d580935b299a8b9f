/*
 * Displays a saved image whose file path arrives in the "image_uri" extra, and shares it to a
 * chosen app. onCreate finishes at once when that extra is missing; otherwise the file is reloaded
 * through the shared ImageLoader after its cached copies are evicted, with a progress dialog up
 * while loading. The fixed share buttons first check that their target package is installed, and
 * the "other" button builds a dialog listing every app that accepts an image ACTION_SEND. Every
 * route ends in shareToPackage, which checks the network, hands the scan-and-share step to
 * processDirectAd, media-scans the file to obtain a content Uri, and builds an intent suited to
 * the target on the UI thread. Back returns RESULT_CANCELED with the path, and the done button
 * returns RESULT_OK.
 */
package com.bs.apps;

import android.app.Activity;
import android.app.Dialog;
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
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.AppListAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends LocalBaseActivity {
    /**
     * Set in initImageLoader; loadImage dereferences it, so it must be assigned before initViews
     * runs.
     */
    ImageLoader imageLoader;
    private String tag = getClass().getSimpleName();
    /**
     * Shows toasts and the no-connection dialog for the share flow.
     */
    private DialogHelper toaster = new DialogHelper();
    /**
     * Holds a plain file path, despite the name: it is wrapped in new File and passed as picPath
     * through the share flow.
     */
    private String imageUri;
    private ImageView previewView;
    private boolean fromMain = false;
    /**
     * Built on the first call to showProgressDialog(true) and kept for reuse afterward.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        attachActivity(ShareActivity.this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Read before the image_uri check, so the flag is logged even when the activity is about
        // to finish.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_main")) {
            fromMain = getIntent().getExtras().getBoolean("from_main", false);
        }

        Logger.logDebug(tag, "from_main:" + fromMain);

        // With no image path there is nothing to show or share, so the activity closes before any
        // view or ad setup.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }

        imageUri = getIntent().getExtras().getString("image_uri");
        initImageLoader();
        initViews();
        loadNativeBannerAd();
        loadInterstitialAd();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {
        previewView = findViewById(R.id.shareImageView);
        ((ImageView) findViewById(R.id.img_share_done)).setOnClickListener(this.backClickListener);
        ((LinearLayout) findViewById(R.id.lay_share_facebook)).setOnClickListener(this::shareToFacebook);
        ((LinearLayout) findViewById(R.id.lay_share_whatup)).setOnClickListener(this::shareToWhatsApp);
        ((LinearLayout) findViewById(R.id.lay_share_instagram)).setOnClickListener(this::shareToInstagram);
        ((LinearLayout) findViewById(R.id.lay_share_other)).setOnClickListener(this::shareToOtherApps);

        try {
            File imageFile = new File(imageUri);

            // The preview is loaded only if the file exists; the share buttons are bound either
            // way.
            if (imageFile.exists()) {
                loadImage("file:///" + imageFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void shareToFacebook(View v) {
        // The package must be installed before sharing is attempted; otherwise only a toast
        // appears.
        if (AppUtils.isAppInstalled(getActivityRef(), "com.facebook.katana")) {
            logCustomEvent("share_action", "button_click", "facebook_share");
            shareToPackage(getActivityRef(), imageUri, "com.facebook.katana");
        } else {
            toaster.showToast((Context) getActivityRef(), getString(R.string.msg_install_application_first));
        }
    }

    private void shareToWhatsApp(View v) {
        if (AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp")) {
            logCustomEvent("share_action", "button_click", "whatsapp_share");
            shareToPackage(getActivityRef(), imageUri, "com.whatsapp");
        } else {
            toaster.showToast((Context) getActivityRef(), getString(R.string.msg_install_application_first));
        }
    }

    private void shareToInstagram(View v) {
        if (AppUtils.isAppInstalled(getActivityRef(), "com.instagram.android")) {
            logCustomEvent("share_action", "button_click", "instagram_share");
            shareToPackage(getActivityRef(), imageUri, "com.instagram.android");
        } else {
            toaster.showToast((Context) getActivityRef(), getString(R.string.msg_install_application_first));
        }
    }

    /**
     * No install check here, since the chooser lists only apps that can already receive the image.
     */
    private void shareToOtherApps(View v) {
        logCustomEvent("share_action", "button_click", "default_share");
        showShareChooser(getActivityRef(), imageUri);
    }

    @Override
    public void onBackPressed() {
        // The path goes back with RESULT_CANCELED so the caller knows which image the user left.
        Intent intentResult = new Intent();
        intentResult.putExtra("image_uri", imageUri);
        setResult(Activity.RESULT_CANCELED, intentResult);
        super.onBackPressed();
    }

    /**
     * A field initializer, so it exists before onCreate and initViews can attach it to the done
     * button.
     */
    View.OnClickListener backClickListener = this::onDoneClicked;

    private void onDoneClicked(View v) {
        // finishWithResult runs as the callback given to processDirectAd rather than directly.
        processDirectAd(ShareActivity.this::finishWithResult);
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * true builds the dialog once and shows it if hidden; false cancels the existing dialog, which
     * stays in the field for the next true call.
     */
    private void showProgressDialog(boolean active) {
        try {
            if (active) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so only the loader callbacks below can hide it.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView messageTextView = window.findViewById(R.id.txt_message);
                        messageTextView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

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
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void loadImage(String imageUrl) {
        Logger.logDebug(tag, "file_path:" + imageUrl);
        // Evicting both caches makes a file rewritten at the same path decode again instead of
        // being served from a stale copy.
        MemoryCacheUtils.removeFromCache(imageUrl, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUrl, imageLoader.getDiskCache());
        // The loader is not bound to a view; every terminal callback hides the progress dialog,
        // and only a completed load updates the preview.
        imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(tag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(tag, "Image Loaded");
                showProgressDialog(false);
                showBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    private void showBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current preview unchanged.
        if (bitmap != null) {
            previewView.setImageBitmap(bitmap);
        }
    }

    public void showShareChooser(final Activity mContext, String picUri) {
        // The path must contain a dot: for "/dir/pic.png" this yields ".png", then "png", and the
        // MIME type becomes "image/png".
        String extension = picUri.substring(picUri.lastIndexOf("."));
        extension = extension.replace(".", "");
        Log.e(tag, "picUri extension : " + extension);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This file Uri is used only to find handlers; the app the user picks later receives the
        // scanned content Uri through shareToPackage.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
        shareIntent.setType("image/" + extension);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = mContext.getPackageManager();
        final ArrayList<AppDetails> packlist = new ArrayList<>();
        // Each matching activity becomes one row, so a package that exposes several share
        // activities shows up more than once.
        List<ResolveInfo> iShare = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < iShare.size(); i++) {
            AppDetails app_details = new AppDetails();
            app_details.packagename = iShare.get(i).activityInfo.packageName;
            app_details.app_name = (String) iShare.get(i).loadLabel(mContext.getPackageManager());
            app_details.drawable = iShare.get(i).loadIcon(mContext.getPackageManager());
            packlist.add(app_details);
        }

        final Dialog dialog = new Dialog(mContext);
        Window window = dialog.getWindow();
        // The no-title feature is requested before setContentView, which a Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView dialogtitle = window.findViewById(R.id.dialogtitle);
            dialogtitle.setText(R.string.lbl_share_image_via);

            RecyclerView appList = window.findViewById(R.id.list_share_apps);
            LinearLayoutManager lLayout = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            appList.setLayoutManager(lLayout);
            appList.setHasFixedSize(true);
            final AppListAdapter appListAdapter = new AppListAdapter();
            appList.setAdapter(appListAdapter);
            appListAdapter.setItems(packlist);
            // Picking an app follows the same network, ad and scan path as the fixed buttons, then
            // closes the list.
            appListAdapter.setOnItemClickListener(selectedApp -> shareToSelectedApp(mContext, picUri, dialog, selectedApp));

            // On dismiss, the list and adapter are emptied and detached so the loaded icons are
            // not kept alive by the RecyclerView.
            dialog.setOnDismissListener(di -> {
                clearShareList(packlist, appListAdapter, appList, di);
            });

            dialog.show();
            // Size is set after show, at 90% of the screen in each dimension: a 1080x1920 display
            // gives a 972x1728 window.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
            windowLayoutParams.copyFrom(window.getAttributes());
            windowLayoutParams.width = (int) (width * 0.9f);
            windowLayoutParams.height = (int) (height * 0.9f);
            window.setAttributes(windowLayoutParams);
        }
    }

    private void shareToSelectedApp(Activity mContext, String picUri, Dialog dialog, AppDetails app_details) {
        shareToPackage(mContext, picUri, app_details.packagename);
        dialog.dismiss();
    }

    /**
     * Failures while tearing down are only printed, because the dialog is already closing.
     */
    private static void clearShareList(ArrayList<AppDetails> packlist, AppListAdapter appListAdapter, RecyclerView appList, DialogInterface di) {
        try {
            packlist.clear();
            appListAdapter.clear();
            appList.removeAllViews();
            appList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToPackage(Activity mContext, final String picPath, final String packageName) {
        // Without a connection a dialog is shown and nothing is shared.
        if (!AppUtils.isNetworkAvailable((Context) getActivityRef())) {
            toaster.showSettingsDialog(getActivityRef(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false
            );
            return;
        }

        // The scan-and-share step is handed to processDirectAd as a callback instead of being run
        // here.
        processDirectAd(() -> scanImageAndShare(picPath, mContext, packageName));
    }

    private void scanImageAndShare(String picPath, Activity mContext, String packageName) {
        try {
            File picFile = new File(picPath);
            // Only an existing regular file is scanned; any other path does nothing, with no
            // toast.
            if (picFile.isFile()) {
                // The scan yields a content Uri for the file; the completion callback runs off the
                // main thread, hence the hop in onImageScanned.
                MediaScannerConnection.scanFile(
                        mContext,
                        new String[]{picFile.toString()},
                        null,
                        (scannedPath, picUri) -> {
                            onImageScanned(mContext, packageName, scannedPath, picUri);
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            toaster.showToast((Context) mContext,
                    mContext.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onImageScanned(Activity mContext, String packageName, String scannedPath, Uri picUri) {
        try {
            // Intents are started on the UI thread; the Uri from the scan is passed on as is.
            mContext.runOnUiThread(() -> {
                launchShareIntent(picUri, scannedPath, packageName, mContext);
            });
        } catch (Exception e) {
            Logger.logException(e);
            toaster.showToast((Context) mContext,
                    mContext.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void launchShareIntent(Uri picUri, String picPath, String packageName, Activity mContext) {
        Logger.logDebug(tag, "picUri : " + picUri);
        Logger.logDebug(tag, "picPath : " + picPath);

        // The extension comes from the scanned path, so that path must also contain a dot.
        String extension = picPath.substring(picPath.lastIndexOf("."));
        extension = extension.replace(".", "");
        Logger.logDebug(tag, "picUri extension : " + extension);

        // "set_wallpaper" is a marker value rather than a package; it selects an attach-data
        // chooser in place of a share intent.
        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                attachIntent.setDataAndType(picUri, "image/" + extension);
                attachIntent.putExtra("mimeType", "image/" + extension);
                Intent chooserIntent = Intent.createChooser(attachIntent, "Set as:");
                // fall back to a plain viewer when nothing can take the image
                if (getPackageManager().queryIntentActivities(attachIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    mContext.startActivityForResult(chooserIntent, RequestCodes.SHARE_REQUEST_CODE);
                } else {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(picUri, "image/" + extension);
                    mContext.startActivityForResult(viewIntent, RequestCodes.SHARE_REQUEST_CODE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // The caption goes to the clipboard for every named target except the one excluded
                // here, which receives it in EXTRA_TEXT below instead.
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(mContext.getString(R.string.app_name), ShareHelper.getShareText(mContext));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    toaster.showToast((Context) mContext, mContext.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // A null or empty package name just opens the image for viewing.
            if (packageName == null || packageName.length() == 0) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + extension);
                    mContext.startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (packageName.startsWith("com.facebook")) {
                try {
                    ArrayList<Uri> mFileList = new ArrayList<>();
                    mFileList.add(picUri);
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mFileList);
                    intent.setType("image/" + extension);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage(packageName);
                    mContext.startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    // Every other package gets one stream plus the share text, with setPackage
                    // limiting the intent to that app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(mContext));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                    shareIntent.setType("image/" + extension);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setPackage(packageName);
                    mContext.startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
