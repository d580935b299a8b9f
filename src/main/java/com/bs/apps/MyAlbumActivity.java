/*
 * Shows the user's saved photos in a vertical list and lets each row be shared, deleted, set as
 * wallpaper or opened in the share screen. onCreate connects the adapter's click listener to
 * handleItemAction and starts LoadImagesTask, which fills imagePaths off the main thread and
 * passes it to showImages; a delete runs the same task again. Sharing to a named package goes
 * through shareToApp, which checks the network and runs processDirectAd. It then scans the file
 * with the media scanner, and launchShareIntent builds the intent on the UI thread. The generic
 * share lists every activity that accepts an image send intent in a dialog and passes the picked
 * package to shareToApp. When the share screen returns RESULT_OK for request 666, this activity
 * passes RESULT_OK to its caller and finishes.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.AlbumAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.AppListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends LocalBaseActivity {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    /**
     * Shared across threads by LoadImagesTask: it is cleared in onPreExecute, filled in
     * doInBackground, read in onPostExecute, and cleared again in onDestroy.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Taken from the ImageLoader singleton in initImageLoader and handed to the adapter, so it
     * must be set before the adapter is built.
     */
    ImageLoader imageLoader;
    private TextView noMediaText;

    /**
     * Built lazily on the first load and reused for every later load.
     */
    private Dialog progressDialog;
    /**
     * At most one delete confirmation is tracked; showDeleteDialog drops any previous one before
     * building a new dialog.
     */
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        attachActivity(this);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Must run before the AlbumAdapter is constructed below, which receives imageLoader.
        initImageLoader();

        albumList = findViewById(R.id.list_my_album);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumAdapter = new AlbumAdapter(imageLoader);
        albumList.setAdapter(albumAdapter);
        albumList.setHasFixedSize(true);
        // The adapter reports the position and the clicked child view; handleItemAction reads the
        // file path from that view's tag.
        albumAdapter.setOnItemClickListener((position, v) -> handleItemAction(position, v));
        noMediaText = findViewById(R.id.imgNoMedia);
        // Stays hidden until a load finishes with no photos.
        noMediaText.setVisibility(View.GONE);


        // Runs asynchronously, so the list stays empty until onPostExecute delivers the paths.
        new LoadImagesTask().execute();
        loadNativeBannerAd();
        loadInterstitialAd();
    }

    private void handleItemAction(int position, View v) {
        // The path comes from the clicked view's tag, and position is not used; a row with a null
        // or empty tag does nothing.
        String saveUri = (String) v.getTag();
        if (saveUri != null && saveUri.length() != 0) {
            // Every action requires the file to still exist; if it is gone, only a message is
            // shown.
            if (!AppUtils.fileExists(saveUri)) {
                AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_picture_exist_in_memory_card));
            } else if (v.getId() == R.id.img_share) {
                shareImage(getActivityRef(), saveUri);
            } else if (v.getId() == R.id.img_share_whatup) {
                // Buttons tied to a fixed package first check that it is installed, and otherwise
                // only show a message.
                if (AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp")) {
                    shareToApp(getActivityRef(), saveUri, "com.whatsapp");
                } else {
                    AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_install_application_first));
                }
            } else if (v.getId() == R.id.img_share_instagram) {
                if (AppUtils.isAppInstalled(getActivityRef(), "com.instagram.android")) {
                    shareToApp(getActivityRef(), saveUri, "com.instagram.android");
                } else {
                    AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_install_application_first));
                }
            } else if (v.getId() == R.id.img_download) {
                // The img_download button opens the delete confirmation.
                showDeleteDialog(saveUri);
            } else if (v.getId() == R.id.img_setimageas) {
                // "set_wallpaper" is not a package but a marker that launchShareIntent recognises,
                // and it builds an attach-data intent instead of a send.
                shareToApp(getActivityRef(), saveUri, "set_wallpaper");
            } else if (v.getId() == R.id.lay_my_ideas) {
                // Opening the share screen is passed to processDirectAd as a callback, so it
                // happens only when that method runs the callback.
                processDirectAd(() -> openShareScreen(saveUri));
            }
        }
    }

    private void openShareScreen(String saveUri) {
        Intent shareIdeaIntent = new Intent(getActivityRef(), ShareActivity.class);
        shareIdeaIntent.putExtra("image_uri", saveUri);
        shareIdeaIntent.putExtra("from_main", false);
        // Request code 666 is matched in onActivityResult to close this screen when the share
        // screen reports success.
        startActivityForResult(shareIdeaIntent, 666);
    }

    /**
     * Builds and shows a themed confirmation whose positive button deletes the file at saveUri and
     * whose negative button only dismisses it.
     */
    public void showDeleteDialog(final String saveUri) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> deleteImage(saveUri, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> dismissDialog(dialog, which));
            deleteDialog = builder.create();
            deleteDialog.show();

            // getButton returns the buttons only after show(), so the colouring must come after
            // the dialog is shown.
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog, removes the file through AppUtils.removeFromDownloads, then reloads
     * the whole list; if the file has already gone, nothing is removed or reloaded.
     */
    private void deleteImage(String saveUri, DialogInterface dialog, int which) {
        try {
            if (dialog != null) dialog.dismiss();

            if (AppUtils.fileExists(saveUri)) {
                File picFile = new File(saveUri);
                AppUtils.removeFromDownloads(getActivityRef(), picFile);
                new LoadImagesTask().execute();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static so it holds no activity reference; the which argument is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A non-empty list hides the empty text and fills the adapter; an empty list clears the
     * adapter and shows the text; a null list leaves the adapter untouched but still shows the
     * text.
     */
    private void showImages(ArrayList<String> image_paths) {

        if (image_paths != null && image_paths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
            albumAdapter.setItems(image_paths);
        } else {
            if (image_paths != null) {
                albumAdapter.setItems(image_paths);
            }

            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inner non-static task holding the activity; the annotation only silences the lint warning
     * about that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before doInBackground starts means each run starts from
            // an empty list instead of appending to the last one.
            imagePaths.clear();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Without storage permission nothing is added, so the screen ends up showing the
                // empty text.
                if (hasStoragePermissions()) {
                    imagePaths.addAll(AppUtils.listSavedPhotos());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is hidden before the list is shown, so it does not cover the
            // results.
            showProgressDialog(false);
            showImages(imagePaths);
        }
    }

    /**
     * Shows or hides the one shared loading dialog; any failure is logged and swallowed.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                // The dialog, its transparent background, message and custom progress drawable are
                // set up only once.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The isShowing check avoids calling show on a dialog that is already visible when
                // loads overlap.
                if (!progressDialog.isShowing()) progressDialog.show();
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept rather than set to null, so the next load reuses
                    // it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * After this, deleteDialog is null, so the next showDeleteDialog always builds a fresh dialog.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) deleteDialog.dismiss();
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The extension is the text after the last dot, e.g. "/p/a.b.png" gives ".png" then "png", and
     * the MIME type "image/png"; a path with no dot makes lastIndexOf return -1, and substring(-1)
     * throws.
     */
    public void shareImage(Activity act, String picUri) {
        final String ext = picUri.substring(picUri.lastIndexOf(".")).replace(".", "");
        Log.e(tag, "picUri extension : " + ext);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        intent.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
        intent.setType("image/" + ext);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = act.getPackageManager();
        ArrayList<AppDetails> appsList = new ArrayList<AppDetails>();
        // Collects every activity that can receive this send intent; each becomes one row with
        // package, label and icon.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);
        for (int j = 0; j < resInfoList.size(); j++) {
            AppDetails appDetail = new AppDetails();
            appDetail.packagename = resInfoList.get(j).activityInfo.packageName;
            appDetail.app_name = (String) resInfoList.get(j).loadLabel(act.getPackageManager());
            appDetail.drawable = resInfoList.get(j).loadIcon(act.getPackageManager());
            appsList.add(appDetail);
        }

        final Dialog dialog = new Dialog(act);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // All dialog setup sits inside the window check, so with no window the dialog is never
        // shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView txt_dialog_title = window.findViewById(R.id.dialogtitle);
            txt_dialog_title.setText(R.string.lbl_share_image_via);

            RecyclerView listShareApps = window.findViewById(R.id.list_share_apps);
            LinearLayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            listShareApps.setLayoutManager(layoutManager);
            listShareApps.setHasFixedSize(true);

            AppListAdapter appListAdapter = new AppListAdapter();
            listShareApps.setAdapter(appListAdapter);
            appListAdapter.setItems(appsList);
            // Picking an app passes its package to shareToApp and then closes the picker.
            appListAdapter.setOnItemClickListener((item) -> onShareAppPicked(act, picUri, dialog, item));

            // On dismiss, the app list, adapter and RecyclerView are emptied so the icons loaded
            // above are not kept.
            dialog.setOnDismissListener((dismissedDialog) -> clearShareDialog(appsList, appListAdapter, listShareApps, dismissedDialog));
            dialog.show();
            // Size is set after show() to 90% of the screen; e.g. 1080x1920 pixels gives 972x1728.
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
     * Dismisses only after shareToApp returns; the share itself may still be waiting on the ad
     * callback or the media scan.
     */
    private void onShareAppPicked(Activity act, String picUri, Dialog dialog, AppDetails item) {
        shareToApp(act, picUri, item.packagename);
        dialog.dismiss();
    }

    /**
     * Static so the dismiss listener holds no activity reference; errors are printed and ignored.
     */
    private static void clearShareDialog(ArrayList<AppDetails> appsList, AppListAdapter appListAdapter, RecyclerView listShareApps, DialogInterface dismissedDialog) {
        try {
            appsList.clear();
            appListAdapter.clear();
            listShareApps.removeAllViews();
            listShareApps.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no network this only shows an alert and returns, so processDirectAd and the share never
     * run.
     */
    public void shareToApp(Activity act, String saveUri, String packageName) {

        if (!AppUtils.isNetworkAvailable(getActivityRef())) {
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // The scan and share run only when processDirectAd invokes the callback.
        processDirectAd(() -> scanAndShare(saveUri, act, packageName));
    }

    /**
     * Only a regular file is scanned; for a missing path or a directory nothing happens and no
     * message is shown.
     */
    private void scanAndShare(String saveUri, Activity act, String packageName) {
        try {
            File file_pic = new File(saveUri);
            if (file_pic.isFile()) {
                // The scan supplies a content Uri for the path, which is then used in the intents
                // instead of the raw file path.
                MediaScannerConnection.scanFile(act, new String[]{file_pic.toString()}, null,
                        (path, uri) -> onMediaScanned(act, packageName, path, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            AlertHelper.showMessage(act, act.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onMediaScanned(Activity act, String packageName, String path, Uri uri) {
        try {
            // runOnUiThread moves intent building and activity launch onto the main thread.
            act.runOnUiThread(() -> launchShareIntent(uri, path, packageName, act));
        } catch (Exception e) {
            Logger.logException(e);
            AlertHelper.showMessage(act, act.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Chooses the intent by packageName: the marker "set_wallpaper" gives an attach-data chooser;
     * a package starting with "com.facebook" gives a multi-send with only the image; any other
     * package gives a send with caption text; null or empty gives a plain view. Each is started
     * with RequestCodes.SHARE_REQUEST.
     */
    private void launchShareIntent(Uri picUri, String picPath, String packageName, Activity act) {

        Logger.debug(tag, "picUri : " + picUri);
        Logger.debug(tag, "picPath : " + picPath);

        // Same extension rule as shareImage, applied to the scanned path rather than the original
        // argument.
        final String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Logger.debug(tag, "picUri extension : " + ext);

        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            //On click first check if setting as available
            try {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.setDataAndType(picUri, "image/" + ext);
                intent.putExtra("mimeType", "image/" + ext);

                Intent nIntent = Intent.createChooser(intent, "Set as:");
                // Checks whether any activity handles the attach-data intent; if none does, the
                // image is opened with a plain view intent instead.
                boolean isIntentSafe = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

                if (isIntentSafe) {
                    act.startActivityForResult(nIntent, RequestCodes.SHARE_REQUEST);
                } else {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(picUri, "image/" + ext);
                    act.startActivityForResult(viewIntent, RequestCodes.SHARE_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                // For every package except "com.whatsapp", including the "com.facebook" ones, the
                // share caption is put on the clipboard and the user is told it was copied.
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(act.getString(R.string.app_name), ShareHelper.getShareText(act));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    AlertHelper.showMessage(act, act.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (packageName != null && packageName.length() != 0) {

                // These packages get SEND_MULTIPLE with a one-item Uri list and no text or subject
                // extras.
                if (packageName.startsWith("com.facebook")) {
                    try {
                        ArrayList<Uri> imageUris = new ArrayList<>();
                        imageUris.add(picUri);
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(packageName);
                        act.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, picUri);
                        intent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(act));
                        intent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(packageName);
                        act.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // A null or empty package just views the image.
                try {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(picUri, "image/" + ext);
                    act.startActivityForResult(viewIntent, RequestCodes.SHARE_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 666 with RESULT_OK closes this screen; every other result goes only to
        // super.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Releases the dialog, the paths and the adapter's rows before super.onDestroy; a
            // failure in any step skips the rest and is only printed.
            if (progressDialog != null) progressDialog.dismiss();
            imagePaths.clear();
            albumAdapter.clear();
            albumList.removeAllViewsInLayout();
            albumList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
