package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.BackgroundCategoryData;
import com.android.objects.MetaDataCategory;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.BackgroundAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.CategoryAdapter;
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

public class BackgroundActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();

    private Type responseType;
    private String metaDataJson;
    private MetaDataCategory metaData;

    private AppDatabaseHelper backgroundDb;
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    private ArrayList<BackgroundCategoryData> categories = new ArrayList<>();
    private BackgroundAdapter backgroundAdapter;
    private CategoryAdapter categoryAdapter;
    private RecyclerView backgroundsList;
    private RecyclerView categoryList;

    private ImageLoader imageLoader;

    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");

            if (imagePath != null && !imagePath.startsWith("https://")
                    && !imagePath.startsWith("http://")) {
                imagePath = "file:///" + imagePath;
            }
        }

        backgroundDb = new AppDatabaseHelper(getActivityRef());
        initImageLoader();

        loadMetaCategories();
        categoryList = (RecyclerView) findViewById(R.id.list_background_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(getActivityRef());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener(this::onCategoryClick);

        backgroundsList = (RecyclerView) findViewById(R.id.list_background);
        backgroundsList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false));
        backgroundAdapter = new BackgroundAdapter(imageLoader);
        backgroundsList.setAdapter(backgroundAdapter);
        backgroundsList.setHasFixedSize(true);
        backgroundAdapter.setOnItemClickListener(this::onBackgroundClick);

        if (categories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategoryBackgrounds(categories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            loadBackgrounds();
        }

        findViewById(R.id.img_cancel).setOnClickListener(this::onCancelClicked);

        loadNativeBannerAd();
        loadInterstitialAd();

    }

    private void onCategoryClick(int position, View view) {
        final BackgroundCategoryData backgroundCategoryData = (BackgroundCategoryData) view.getTag();

        if (backgroundCategoryData != null) {
            processDirectAd(() -> {
                selectCategory(backgroundCategoryData);
            });
        }
    }

    private void selectCategory(BackgroundCategoryData backgroundCategoryData) {
        Logger.debug(logTag, "backgroundCategoryData category_id:" + backgroundCategoryData.category_id);
        Logger.debug(logTag, "backgroundCategoryData category_name:" + backgroundCategoryData.category_name);
        loadCategoryBackgrounds(backgroundCategoryData);
    }

    private void onBackgroundClick(int position, View view) {
        String backgroundPath = (String) view.getTag();

        if (backgroundPath != null && backgroundPath.length() != 0) {
            if (backgroundPath.startsWith("file:///")) {
                backgroundPath = backgroundPath.replaceFirst("file:///", "");
            }

            Logger.debug(logTag, "background_path::" + backgroundPath);

            final String path = backgroundPath;
            processDirectAd(() -> {
                returnBackgroundPath(path);
            });
        }
    }

    private void returnBackgroundPath(String backgroundPath) {
        Intent intent = new Intent();
        intent.putExtra("background_path", backgroundPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void loadMetaCategories() {
        metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");

        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.debug(logTag, "response:" + metaDataJson);

            responseType = new TypeToken<MetaDataCategory>() {

            }.getType();

            metaData = new Gson().fromJson(metaDataJson, responseType);

            if (metaData != null && metaData.background_categoryDatas != null && !metaData.background_categoryDatas.isEmpty()) {
                Logger.debug(logTag, "background_categoryDatas:" + metaData.background_categoryDatas.size());
                categories.addAll(metaData.background_categoryDatas);
            }

            // The default category is only offered alongside the downloaded ones
            if (categories.size() > 0) {

                BackgroundCategoryData backgroundCategoryData = new BackgroundCategoryData();
                backgroundCategoryData.category_id = "background_default";
                backgroundCategoryData.category_name = "Default";
                categories.add(backgroundCategoryData);
            }
        }

    }

    private void loadBackgrounds() {
        backgroundPaths.clear();
        if (imagePath != null && imagePath.length() != 0) {
            backgroundPaths.add(imagePath);
        }

        metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");

        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.debug(logTag, "loadBackground response:" + metaDataJson);

            responseType = new TypeToken<MetaDataCategory>() {

            }.getType();

            metaData = new Gson().fromJson(metaDataJson, responseType);

            if (metaData != null && metaData.backgroundsDatas != null && !metaData.backgroundsDatas.isEmpty()) {
                Logger.debug(logTag, "backgroundArrayList:" + metaData.backgroundsDatas.size());
                backgroundPaths.addAll(metaData.backgroundsDatas);
            }
        }

        backgroundAdapter.setItems(backgroundPaths);

    }


    private void loadCategoryBackgrounds(BackgroundCategoryData category) {
        try {
            if (category.category_id.equalsIgnoreCase("background_default")) {
                loadBackgrounds();
            } else {
                backgroundPaths.clear();
                new LoadCachedBackgroundsTask(category).execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = (TextView) window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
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
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }


    private void downloadCategory(BackgroundCategoryData category) {
        if (AppUtils.isNetworkAvailable((Context) getActivityRef())) {
            try {

                String subDir = "";
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    subDir = category.dir_path + category.category_id;
                } else {
                    subDir = category.category_id;
                }

                RequestParams rParams = ApiConfig.buildBasicParams(subDir);

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivityRef(), true);
                }

                httpClient = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), httpClient, true);

                httpClient.post(getActivityRef(), ApiConfig.buildDirListUrl(), rParams, new BackgroundDownloadHandler(category));
            } catch (Exception ex) {
                Logger.error(ex);
            }
        } else {
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCachedBackgroundsTask extends AsyncTask {

        BackgroundCategoryData category;

        LoadCachedBackgroundsTask(BackgroundCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected BackgroundCategoryData doInBackground(Object... arg) {
            try {

                backgroundPaths.addAll(backgroundDb.getDirectoryWallPaths(category.category_id));

            } catch (Exception ex) {
                Logger.error(ex);
            }
            return category;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((BackgroundCategoryData) result);
        }

        protected void onPostExecute(BackgroundCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);

            // Nothing cached for this category yet, so fetch it from the server
            if (backgroundPaths.size() > 0) {
                backgroundAdapter.setItems(backgroundPaths);
            } else {
                downloadCategory(category);
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBackgroundsTask extends AsyncTask {

        BackgroundCategoryData category;

        LoadBackgroundsTask(BackgroundCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Object... arg) {
            try {

                if (metaDataJson != null && metaDataJson.length() > 0) {
                    Logger.debug(logTag, "response:" + metaDataJson);

                    responseType = new TypeToken<ArrayList<String>>() {

                    }.getType();

                    ArrayList<String> backgroundArrayList = new Gson().fromJson(metaDataJson, responseType);

                    if (backgroundArrayList != null && !backgroundArrayList.isEmpty()) {
                        Logger.debug(logTag, "backgroundArrayList:" + backgroundArrayList.size());
                        backgroundPaths.clear();
                        for (int i = 0; i < backgroundArrayList.size(); i++) {
                            backgroundDb.saveDirectoryWall(category.category_id, backgroundArrayList.get(i));
                            backgroundPaths.add(backgroundArrayList.get(i));
                        }
                    }
                }

            } catch (Exception ex) {
                Logger.error(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            if (backgroundPaths.size() > 0) {
                backgroundAdapter.setItems(backgroundPaths);
            }
        }

    }


    private class BackgroundDownloadHandler extends AsyncHttpResponseHandler {

        BackgroundCategoryData category;

        BackgroundDownloadHandler(BackgroundCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                metaDataJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataJson.length() > 0) {
                    Logger.debug(logTag, "BackgroundResponceHandler response:" + metaDataJson);
                }

            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            new LoadBackgroundsTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            metaDataJson = null; // onFinish then parses no earlier answer or meta data

            try {

                Logger.debug(logTag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    @Override
    public void onDestroy() {

        try {
            metaDataJson = null;
            responseType = null;
            metaData = null;

            if (httpClient != null) {
                httpClient.cancelRequests(getActivityRef(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            backgroundPaths.clear();
            backgroundAdapter.clear();
            backgroundsList.removeAllViewsInLayout();
            backgroundsList.setAdapter(null);

            categories.clear();
            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

}
