/*
 * Lets the user choose a shayari background image and returns it to the calling activity, either
 * from listed image paths grouped by category or from the device through the system picker and a
 * crop screen. The category and default image lists are parsed from JSON cached under the
 * "meta_data" preference. For a category, its paths are read from the local database on a
 * background task; when none are stored, they are fetched from the server, saved to the database
 * and shown. Each loader rebuilds the shared galleryPaths list before handing it to the gallery
 * adapter. metaDataResponse holds the cached metadata first and later the latest server reply. A
 * tapped image comes back under "shayari_gallery_path", while a picked and cropped photo comes
 * back as "image_path" plus "crop_path".
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariGalleryCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.UriPathUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.ShayariGalleryCategoryAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.ShayariGalleryAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariGalleryActivity extends LocalBaseActivity {

    private AppDatabaseHelper galleryDb;
    private RecyclerView galleryList;
    private ShayariGalleryAdapter galleryAdapter;
    private RecyclerView categoryList;
    private ShayariGalleryCategoryAdapter categoryAdapter;
    private ImageLoader imageLoader;
    private String logTag = this.getClass().getSimpleName();
    /**
     * Holds the cached metadata JSON after loadCategories or loadGalleryImages, and is overwritten
     * by CategoryResponseHandler with the server reply that GalleryLoadTask then parses; null
     * means the last download failed.
     */
    private String metaDataResponse;
    private Type responseType;
    private MetaDataCategory metaData;
    private String imagePath;
    private Dialog progressDialog;
    /**
     * Only the latest category download is kept here so a new one, or onDestroy, can cancel the
     * one still running.
     */
    private AsyncHttpClient downloadRequest;
    /**
     * Set from the picker result and read by startCrop and launchCropActivity; stays null when the
     * picked Uri cannot be resolved to a path.
     */
    private File selectedFile;
    /**
     * Shared list that every loader clears and refills before passing it to the gallery adapter;
     * CategoryLoadTask and GalleryLoadTask fill it on a background thread.
     */
    private ArrayList<String> galleryPaths = new ArrayList<String>();
    /**
     * Either empty or holds the server categories followed by the local "Default" entry, so its
     * first item is always a server category when present.
     */
    private ArrayList<ShayariGalleryCategoryData> categories = new ArrayList<ShayariGalleryCategoryData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_gallery);
        attachActivity(ShayariGalleryActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_path")) {
                imagePath = getIntent().getExtras().getString("image_path");
                if (imagePath != null) {
                    if (!imagePath.startsWith("https://") && !imagePath.startsWith("http://")) {
                        imagePath = "file:///" + imagePath;
                    }
                }
            }
        }

        galleryDb = new AppDatabaseHelper(getActivityRef());
        initImageLoader();
        // Categories must be loaded before the adapter below is filled and before the first
        // category is chosen.
        loadCategories();
        categoryList = (RecyclerView) findViewById(R.id.list_shayari_gallery_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new ShayariGalleryCategoryAdapter(getActivityRef());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((position, view) -> onCategoryClicked(position, view));

        galleryList = (RecyclerView) findViewById(R.id.list_shayari_gallery);
        galleryList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false));
        galleryAdapter = new ShayariGalleryAdapter(imageLoader);
        galleryList.setAdapter(galleryAdapter);
        galleryList.setHasFixedSize(true);
        galleryAdapter.setOnItemClickListener((position, view) -> onGalleryItemClicked(position, view));

        // With categories, the first server category is opened; without any, the default gallery
        // from the metadata and caller image is shown and the category strip is hidden.
        if (categories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategory(categories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            loadGalleryImages();
        }


        ImageView img_add = (ImageView) findViewById(R.id.img_add_phoho);
        img_add.setOnClickListener(addClickListener);
        ImageView img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener((view) -> onCancelClicked(view));
        loadNativeBannerAd();
        loadInterstitialAd();
    }

    private void onCategoryClicked(int position, View v) {
        // The adapter is expected to tag each item view with its category object; an untagged view
        // is ignored.
        ShayariGalleryCategoryData categoryData = (ShayariGalleryCategoryData) v.getTag();
        if (categoryData != null) {
            Logger.debug(logTag, "shayari_galleryCategoryData category_id:" + categoryData.category_id);
            Logger.debug(logTag, "shayari_galleryCategoryData category_name:" + categoryData.category_name);
            loadCategory(categoryData);
        }
    }

    private void onGalleryItemClicked(int position, View v) {
        String path = (String) v.getTag();
        if (path != null && path.length() != 0) {
            if (path.startsWith("file:///")) {
                path = path.replaceFirst("file:///", "");
            }
            Logger.debug(logTag, "shayari_gallery_path::" + path);

            String finalPath = path;
            // finalPath copies path because the lambda can only capture an effectively final
            // local.
            processDirectAd(() -> finishWithPath(finalPath));
        }
    }

    /**
     * Returns the chosen path to the caller and closes this screen.
     */
    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("shayari_gallery_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller sees a cancellation even when the base class finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Parses the cached metadata into categories; an empty preference leaves the list empty. The
     * "Default" entry is appended only when at least one server category exists, so a lone default
     * tab never appears.
     */
    private void loadCategories() {
        metaDataResponse = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.debug(logTag, "response:" + metaDataResponse);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, responseType);
            if (metaData != null) {
                if (metaData.shayari_gallery_categoryDatas != null && !metaData.shayari_gallery_categoryDatas.isEmpty()) {
                    Logger.debug(logTag, "shayari_gallery_categoryDatas:" + metaData.shayari_gallery_categoryDatas.size());
                    categories.addAll(metaData.shayari_gallery_categoryDatas);
                }
            }
            if (categories.size() > 0) {
                ShayariGalleryCategoryData categoryData = new ShayariGalleryCategoryData();
                categoryData.category_id = "shayari_gallery_default";
                categoryData.category_name = "Default";
                categories.add(categoryData);
            }
        }
    }

    /**
     * Builds the default gallery: the caller's image first, if any, then the metadata image list,
     * e.g. one caller image plus 4 listed images shows 5 rows.
     */
    private void loadGalleryImages() {
        galleryPaths.clear();

        if (imagePath != null && imagePath.length() != 0) {
            galleryPaths.add(imagePath);
        }

        // Reloads the preference because metaDataResponse may by now hold a category download
        // reply rather than the metadata.
        metaDataResponse = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.debug(logTag, "loadShayariGallery response:" + metaDataResponse);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, responseType);
            if (metaData != null) {
                if (metaData.shayari_galleryDatas != null && !metaData.shayari_galleryDatas.isEmpty()) {
                    Logger.debug(logTag, "shayari_galleryArrayList:" + metaData.shayari_galleryDatas.size());
                    galleryPaths.addAll(metaData.shayari_galleryDatas);
                }
            }
        }
        galleryAdapter.setItems(galleryPaths);
    }

    /**
     * The "Default" entry shows the metadata gallery directly; any other category is looked up in
     * the database and downloaded if needed. A null category_id throws here and is only printed.
     */
    private void loadCategory(ShayariGalleryCategoryData categoryData) {
        try {
            if (categoryData.category_id.equalsIgnoreCase("shayari_gallery_default")) {
                loadGalleryImages();
            } else {
                galleryPaths.clear();
                // The list is cleared on the UI thread before the task appends to it in the
                // background.
                new CategoryLoadTask(categoryData).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored paths of one category off the main thread and falls back to a download when
     * none are stored.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask<Void, Void, ShayariGalleryCategoryData> {

        ShayariGalleryCategoryData category;

        CategoryLoadTask(ShayariGalleryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @Override
        protected ShayariGalleryCategoryData doInBackground(Void... params) {
            try {
                // A database error is logged and leaves the list empty, which triggers the
                // download below.
                galleryPaths.addAll(galleryDb.getDirectoryWallPaths(category.category_id));
            } catch (Exception e) {
                Logger.error(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(ShayariGalleryCategoryData categoryData) {
            super.onPostExecute(categoryData);
            showLoadingDialog(false);
            // A non-empty result means the category was downloaded earlier; an empty one starts a
            // network fetch whose reply GalleryLoadTask later stores.
            if (galleryPaths.size() > 0) {
                galleryAdapter.setItems(galleryPaths);
            } else {
                downloadCategory(categoryData);
            }
        }
    }

    /**
     * Turns the downloaded reply in metaDataResponse into the category's paths, saving each to the
     * database so CategoryLoadTask finds them next time.
     */
    @SuppressLint("StaticFieldLeak")
    private class GalleryLoadTask extends AsyncTask<Void, Void, Void> {

        ShayariGalleryCategoryData category;

        GalleryLoadTask(ShayariGalleryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // metaDataResponse is null after a failed download, so nothing is parsed and the
                // current list stays as it was.
                if (metaDataResponse != null && metaDataResponse.length() > 0) {
                    Logger.debug(logTag, "response:" + metaDataResponse);
                    // Unlike the metadata, the directory reply is parsed as a plain JSON array of
                    // path strings.
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> shayari_galleryArrayList = new Gson().fromJson(metaDataResponse, responseType);
                    if (shayari_galleryArrayList != null && !shayari_galleryArrayList.isEmpty()) {
                        Logger.debug(logTag, "shayari_galleryArrayList:" + shayari_galleryArrayList.size());
                        // The list is cleared only when the reply holds at least one path;
                        // otherwise it keeps what it had.
                        galleryPaths.clear();
                        for (int i = 0; i < shayari_galleryArrayList.size(); i++) {
                            galleryDb.saveDirectoryWall(category.category_id, shayari_galleryArrayList.get(i));
                            galleryPaths.add(shayari_galleryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showLoadingDialog(false);
            // An empty reply leaves the adapter untouched rather than showing an empty list.
            if (galleryPaths.size() > 0) {
                galleryAdapter.setItems(galleryPaths);
            }
        }
    }

    // Shows or hides the loading dialog.
    private void showLoadingDialog(boolean show) {
        try {
            if (show) {
                // The dialog is built once and reused, so repeated show calls from the tasks and
                // the HTTP handler do not stack dialogs.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window wnd = progressDialog.getWindow();
                    if (wnd != null) {
                        wnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) wnd.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar customProgress = (ProgressBar) wnd.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Guards against a second show while the dialog is already visible, e.g. when the
                // handler's onStart and GalleryLoadTask both show it.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {

                if (progressDialog != null) {
                    // Hiding with a null dialog does nothing; the dialog object is kept for the
                    // next show.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.error(e);
            } catch (Exception e2) {
                Logger.error(e2);
            }
        }

    }

    /**
     * Requests a category's path list from the server; without a network connection an alert is
     * shown and the gallery stays as it was.
     */
    private void downloadCategory(ShayariGalleryCategoryData category) {

        if (!AppUtils.isNetworkAvailable(getActivityRef())) {
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            try {
                String sign_string;
                // The signed string is dir_path followed by category_id when a directory path
                // exists, e.g. "shayari/" + "12" gives "shayari/12"; otherwise it is just the id.
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    sign_string = category.dir_path + category.category_id;
                } else {
                    sign_string = category.category_id;
                }
                RequestParams requestParams = ApiConfig.buildBasicParams(sign_string);
                // Any earlier download still in flight is cancelled so only the newest category's
                // reply reaches the handler.
                if (downloadRequest != null)
                    downloadRequest.cancelRequests(getActivityRef(), true);
                downloadRequest = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), downloadRequest, true);
                // The reply is handled by CategoryResponseHandler, which keeps the category so the
                // parsed paths are saved under the right id.
                downloadRequest.post(getActivityRef(), ApiConfig.buildDirListUrl(), requestParams, new CategoryResponseHandler(category));
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Pending downloads are cancelled and the dialog dismissed before the lists and
            // adapters are emptied, so no late reply or task writes into a torn-down screen; any
            // error is only printed so super.onDestroy still runs.
            metaDataResponse = null;
            responseType = null;
            metaData = null;
            if (downloadRequest != null)
                downloadRequest.cancelRequests(getActivityRef(), true);
            if (progressDialog != null)
                progressDialog.dismiss();
            galleryPaths.clear();
            galleryAdapter.clearItems();
            galleryList.removeAllViewsInLayout();
            galleryList.setAdapter(null);
            categories.clear();
            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    View.OnClickListener addClickListener = view -> onAddClick(view);

    private void onAddClick(View view) {
        try {
            requestImagePick();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The picker opens at once when storage access is granted; otherwise permission is asked and
     * onRequestPermissionsResult retries.
     */
    private void requestImagePick() {
        if (hasStoragePermissions()) {
            pickImage();
        } else {
            requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
        }
    }

    // Opens the system picker to choose an image.
    public void pickImage() {
        try {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(galleryIntent, 292);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries only for the storage request code and only when permission is now held, so a
        // denial ends the flow silently.
        if (requestCode == RequestCodes.STORAGE_PERMISSION && hasStoragePermissions()) {
            requestImagePick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 292:
                if (resultCode == RESULT_OK) {
                    Uri fileUri = null;
                    // Cleared before each pick so a failed resolution cannot reuse a file from an
                    // earlier pick.
                    selectedFile = null;
                    if (data != null) {
                        if (data.getData() != null) {
                            fileUri = data.getData();
                            Logger.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                            String selectedImagePath = UriPathUtils.getPath(getActivityRef(), fileUri);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                                selectedFile = new File(selectedImagePath);
                                Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                            }
                        }
                    }

                    // Called even when no file was resolved; startCrop then shows the
                    // missing-picture message.
                    startCrop();
                }
                break;
            case 393:
                if (resultCode == RESULT_OK) {
                    String tmp_cropped_image_path = null;
                    String tmp_image_path = null;
                    if (data != null) {
                        if (data.getExtras() != null) {
                            // Both extras must be present; a result carrying only one of them
                            // finishes nothing and leaves this screen open.
                            if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                                tmp_cropped_image_path = data.getStringExtra("crop_path");
                                tmp_image_path = data.getStringExtra("image_path");
                            }
                        }
                    }

                    // Both paths must be non-empty before they are returned to the caller under
                    // the same keys the crop screen used.
                    if (tmp_cropped_image_path != null && tmp_cropped_image_path.length() != 0 && tmp_image_path != null && tmp_image_path.length() != 0) {
                        Logger.debug(logTag, "crop_path::" + tmp_cropped_image_path);
                        Logger.debug(logTag, "image_path::" + tmp_image_path);

                        try {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("image_path", tmp_image_path);
                            resultIntent.putExtra("crop_path", tmp_cropped_image_path);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;

        }
    }

    /**
     * The crop screen opens only for a file that exists on disk; the launch is handed to
     * processDirectAd as a continuation.
     */
    public void startCrop() {
        if (selectedFile != null && selectedFile.exists()) {
            processDirectAd(this::launchCropActivity);
        } else {
            AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * The absolute path goes under "image_uri", and the reply comes back through onActivityResult
     * with request code 393.
     */
    private void launchCropActivity() {
        String tempFilePath = selectedFile.getAbsolutePath();
        Logger.debug(logTag, "file_path::" + tempFilePath);
        Intent startIntent = new Intent(getActivityRef(), CropActivity.class);
        startIntent.putExtra("image_uri", tempFilePath);
        startActivityForResult(startIntent, 393);
    }

    /**
     * Handles one category download: it shows the dialog at start, stores the reply body, and
     * always starts GalleryLoadTask at the end.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        ShayariGalleryCategoryData category;

        CategoryResponseHandler(ShayariGalleryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoadingDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded using the charset name taken from a string resource; a
                // decoding error is logged and leaves the previous metaDataResponse.
                metaDataResponse = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataResponse.length() > 0) {
                    Logger.debug(logTag, "ShayariGalleryResponceHandler response:" + metaDataResponse);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after either outcome; relying on onFinish following onSuccess or onFailure, the
            // task either parses the new reply or finds null and only hides the dialog.
            new GalleryLoadTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.debug(logTag, "error:" + error.getMessage());
                // Clearing the reply makes the following GalleryLoadTask skip parsing instead of
                // reading the old metadata as a path list.
                metaDataResponse = null;
                showLoadingDialog(false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}
