/*
 * Lets the user pick a texture image from a category bar and a two-column grid, and returns the
 * chosen path to the calling activity as the "texture_path" extra with RESULT_OK. Categories and
 * default texture paths are parsed from a JSON string cached in the "meta_data" preference.
 * Selecting a category first reads stored paths from AppDatabaseHelper in LoadCategoryTask. When
 * none are stored, downloadCategory posts a request, DownloadResponseHandler keeps the body in the
 * shared response field, and its onFinish starts LoadTexturesTask, which parses that field, saves
 * each path and fills the grid. textureUrls is the one list that every loader fills and hands to
 * TextureAdapter.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.TextureCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.CategoryAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.TextureAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TextureActivity extends LocalBaseActivity {
    private String tag = this.getClass().getSimpleName();
    private RecyclerView textureList;
    private TextureAdapter textureAdapter;

    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;

    /**
     * Paths shown in the grid; cleared and refilled by whichever loader ran last, then passed to
     * textureAdapter.setItems.
     */
    private ArrayList<String> textureUrls = new ArrayList<>();
    private ArrayList<TextureCategoryData> categories = new ArrayList<TextureCategoryData>();
    ImageLoader imageLoader;

    private AsyncHttpClient downloader;

    private MetaDataCategory metaData;
    /**
     * Shared scratch string: first the cached meta_data JSON, later the raw body of the last
     * download, which LoadTexturesTask reads; onFailure and onDestroy set it to null.
     */
    private String response;
    private Type responseType;
    private AppDatabaseHelper textureDb;
    /**
     * Created lazily on the first showProgressDialog(true) and reused afterwards.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture);
        attachActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        textureDb = new AppDatabaseHelper(getActivityRef());

        initImageLoader();

        // Must run before the category adapter receives the list and before the size check further
        // down, because it is what fills categories.
        loadMetaCategories();

        categoryList = (RecyclerView) findViewById(R.id.list_texture_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(getActivityRef());
        categoryList.setAdapter(categoryAdapter);

        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((position, view) -> {
            // Each category row carries its TextureCategoryData as the view tag; a row without one
            // is ignored.
            TextureCategoryData category = (TextureCategoryData) view.getTag();
            if (category != null) {
                Logger.log(tag, "textureCategoryData category_id:" + category.category_id);
                Logger.log(tag, "textureCategoryData category_name:" + category.category_name);

                loadCategory(category);
            }
        });

        textureList = (RecyclerView) findViewById(R.id.list_texture);
        textureList.setLayoutManager(new GridLayoutManager(getActivityRef(), 2));
        textureAdapter = new TextureAdapter(imageLoader);
        textureList.setAdapter(textureAdapter);
        textureList.setHasFixedSize(true);
        textureAdapter.setOnItemClickListener((position, view) -> {
            // Grid cells carry their path as the tag, and null or empty paths return nothing. The
            // result is set and the activity finished only inside the callback handed to
            // processDirectAd.
            String texturePath = (String) view.getTag();
            if (texturePath != null && texturePath.length() != 0) {
                processDirectAd(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("texture_path", texturePath);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            }
        });

        // With three categories in meta_data the list holds four, with Default last, and the first
        // remote category is opened. With none, the bar is hidden and only the default textures
        // load.
        if (categories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategory(categories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            loadDefaultTextures();
        }

        ImageView imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(this::onCancelClicked);

        loadNativeBannerAd();
        loadInterstitialAd();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Set before super, so the caller sees RESULT_CANCELED whether the user pressed back or
        // the cancel icon.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            // Uses the library's shared instance; if this throws, imageLoader stays null and is
            // still handed to TextureAdapter.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadMetaCategories() {

        // A missing preference yields an empty string, so nothing is parsed and categories stays
        // empty.
        response = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");

        if (response != null && response.length()>0) {
            Logger.log(tag, "response:" + response);

            responseType = new TypeToken<MetaDataCategory>() {}.getType();
            metaData =  new Gson().fromJson(response, responseType);

            if (metaData != null && metaData.texture_categoryDatas != null && !metaData.texture_categoryDatas.isEmpty()) {
                Logger.log(tag, "texture_categoryDatas:" + metaData.texture_categoryDatas.size());

                categories.addAll(metaData.texture_categoryDatas);
            }
        }

        // append a built-in category for the bundled textures
        if (categories.size() > 0) {
            // Only added when at least one remote category exists, so the bar never shows Default
            // alone; loadCategory recognises this entry by its id and shows the bundled list.
            TextureCategoryData category = new TextureCategoryData();
            category.category_id = "texture_default";
            category.category_name = "Default";
            categories.add(category);
        }
    }

    private void loadDefaultTextures() {
        // The bundled asset always comes first: with meta_data listing two textures, the grid
        // shows three paths.
        textureUrls.clear();
        textureUrls.add("assets://border_00.png"); // default

        response = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        if (response != null && response.length()>0) {
            Logger.log(tag, "response:" + response);

            responseType = new TypeToken<MetaDataCategory>() {}.getType();
            metaData = new Gson().fromJson(response, responseType);

            if (metaData != null && metaData.textureDatas != null && !metaData.textureDatas.isEmpty()) {
                Logger.log(tag, "textureArrayList:" + metaData.textureDatas.size());

                textureUrls.addAll(metaData.textureDatas);
            }
        }

        textureAdapter.setItems(textureUrls);
    }

    private void loadCategory(TextureCategoryData category) {
        try {
            // Case-insensitive match on the id set in loadMetaCategories. Other categories start
            // from an empty list that LoadCategoryTask fills from the database. A category with a
            // null id throws here, and the exception is only printed.
            if (category.category_id.equalsIgnoreCase("texture_default")) {
                loadDefaultTextures();
            } else {
                textureUrls.clear();
                new LoadCategoryTask(category).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(boolean isOpen) {
        try {
            if (isOpen) {
                // Built once; later calls only show the existing dialog again.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView msg = (TextView) window.findViewById(R.id.txt_message);
                        msg.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Guards against a second show when the download handler and a task both open the
                // dialog.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {
                if (progressDialog != null) {
                    // Closing keeps the Dialog object in progressDialog for the next open.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void downloadCategory(TextureCategoryData category) {
        if (AppUtils.isNetworkAvailable((Context) getActivityRef())) {
            try {
                String category_id = category.category_id;
                // A non-empty dir_path is prefixed to the id for the request only, so dir_path
                // "tex/" and id "12" send "tex/12". LoadTexturesTask still stores the paths under
                // the bare id.
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    category_id = category.dir_path + category.category_id;
                }
                RequestParams requestParams = ApiConfig.buildBasicParams(category_id);
                // Cancels requests still pending for this context before a fresh client is
                // created, so only the latest category's download keeps running.
                if (downloader != null) {
                    downloader.cancelRequests(getActivityRef(), true);
                }
                downloader = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), downloader, true);
                downloader.post(getActivityRef(), ApiConfig.buildDirListUrl(), requestParams, new DownloadResponseHandler(category));

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a network the category keeps the empty textureUrls cleared in loadCategory,
            // and nothing is downloaded.
            AlertHelper.showAlert(getActivityRef(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTexturesTask extends AsyncTask<Void, Integer, Void> {

        TextureCategoryData category;

        LoadTexturesTask(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // response holds the body stored by DownloadResponseHandler.onSuccess, expected to
                // be a JSON array of path strings; after onFailure it is null and nothing changes.
                if (response != null && response.length()>0) {
                    Logger.log(tag, "response:" + response);

                    responseType = new TypeToken<ArrayList<String>>() {}.getType();
                    ArrayList<String> textureArrayList =  new Gson().fromJson(response, responseType);
                    if (textureArrayList != null && !textureArrayList.isEmpty()) {
                        Logger.log(tag, "textureArrayList:" + textureArrayList.size());

                        // The list is replaced, not appended to. Each path is stored under the
                        // category id, so the next LoadCategoryTask for that category reads it
                        // from the database instead of downloading.
                        textureUrls.clear();
                        for (int i=0; i<textureArrayList.size(); i++) {
                            textureDb.saveDirectoryWall(category.category_id, textureArrayList.get(i));
                            textureUrls.add(textureArrayList.get(i));
                        }
                    }
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgressDialog(false);

            // An empty or failed download leaves the adapter's items as they were.
            if (textureUrls.size() > 0) {
                textureAdapter.setItems(textureUrls);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCategoryTask extends AsyncTask<Void, Integer, TextureCategoryData> {

        TextureCategoryData category;

        LoadCategoryTask(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected TextureCategoryData doInBackground(Void... voids) {
            try {
                String category_id = category.category_id;
                // Paths written by an earlier LoadTexturesTask for the same id.
                ArrayList<String> textureWallArrayList = textureDb.getDirectoryWallPaths(category_id);
                textureUrls.addAll(textureWallArrayList);
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            return category;
        }

        @Override
        protected void onPostExecute(TextureCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);

            // A download is started only when the database had no paths for this category; the
            // category given here is the one passed to the constructor.
            if (textureUrls.size() > 0) {
                textureAdapter.setItems(textureUrls);
            } else {
                downloadCategory(category);
            }
        }
    }

    private class DownloadResponseHandler extends AsyncHttpResponseHandler {
        TextureCategoryData category;

        DownloadResponseHandler(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Opened as the request starts. LoadTexturesTask opens it again in onPreExecute and
            // closes it in onPostExecute.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded with the charset named by the lbl_utf8 string resource. If decoding
                // throws, the error is logged and response keeps its earlier value.
                response = new String(responseBody, getString(R.string.lbl_utf8));
                if (response.length()>0) {
                    Logger.log(tag, "TextureResponceHandler response:" + response);
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            response = null; // onFinish then parses no earlier answer or meta data
            try {

                Logger.log(tag, "error:" + error.getMessage());
                showProgressDialog(false);

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

            // The library calls onFinish after both onSuccess and onFailure, so LoadTexturesTask
            // runs in either case and closes the dialog when done.
            new LoadTexturesTask(category).execute();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pending requests are cancelled and the dialog dismissed before the lists and views
            // are torn down. Any failure is printed, so super.onDestroy is still reached.
            response = null;
            responseType = null;
            metaData = null;

            if (downloader != null) {
                downloader.cancelRequests(getActivityRef(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            textureUrls.clear();
            categories.clear();

            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

            textureAdapter.clearItems();
            textureList.removeAllViewsInLayout();
            textureList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
