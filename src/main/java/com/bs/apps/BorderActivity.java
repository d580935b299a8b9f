/*
 * Lets the user pick a border image and hands its path back to the calling activity as the result.
 * Categories come from JSON meta data kept in preferences. Choosing a category shows its borders
 * from the local database, or fetches a directory listing over the network, parses it and saves it
 * to the database. The shared borderPaths list and the metaDataJson field carry data from the
 * background tasks and the HTTP handler to borderAdapter. The path runs loadCategory,
 * LoadLocalBordersTask, downloadBorders when nothing is stored, BorderResponseHandler, then
 * ParseBordersTask.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.BorderCategoryData;
import com.android.objects.MetaDataCategory;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.BorderAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.BorderCategoryAdapter;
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

public class BorderActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private MetaDataCategory metaData;
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    private String metaDataJson;
    private Type responseType;
    private ImageLoader imageLoader;
    /**
     * Paths shown in the border list; every loader clears or appends to this one list before
     * passing it to borderAdapter.setItems.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Filled by loadMetaCategories, then handed to categoryAdapter.
     */
    private ArrayList<BorderCategoryData> categories = new ArrayList<>();
    private AppDatabaseHelper borderDb;
    private RecyclerView borderListView;
    private BorderAdapter borderAdapter;
    private RecyclerView categoryListView;
    private BorderCategoryAdapter categoryAdapter;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_border);
         attachActivity(this);
         if (getSupportActionBar() != null) {
             getSupportActionBar().hide();
         }

         borderDb = new AppDatabaseHelper(getActivityRef());
         initImageLoader();
         // Must run before categoryAdapter.setItems and the size check below, which both rely on
         // categories already being filled.
         loadMetaCategories();
         categoryListView = findViewById(R.id.list_border_category);
         categoryListView.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
         categoryAdapter = new BorderCategoryAdapter(getActivityRef());
         categoryListView.setAdapter(categoryAdapter);
         categoryAdapter.setItems(categories);
         categoryListView.setHasFixedSize(true);
         categoryAdapter.setOnItemClickListener((this::onCategoryClicked));
         borderListView = findViewById(R.id.list_border);
         borderListView.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false));
         // borderAdapter must exist before loadCategory or loadDefaultBorders run, because both
         // end in borderAdapter.setItems.
         borderAdapter = new BorderAdapter(imageLoader);
         borderListView.setAdapter(borderAdapter);
         borderListView.setHasFixedSize(true);
         borderAdapter.setOnItemClickListener(this::onBorderClicked);
         // With categories, the first one loads at once; for example, two remote categories make a
         // three-entry strip and the first remote one is shown. Without categories the strip is
         // hidden and only the default borders appear.
         if (categories.size() != 0) {
             categoryListView.setVisibility(View.VISIBLE);
             loadCategory(categories.get(0));
         } else {
             categoryListView.setVisibility(View.GONE);
             loadDefaultBorders();
         }
         ImageView imageView = findViewById(R.id.img_cancel);
         imageView.setOnClickListener((this::onCancelClicked));

         loadNativeBannerAd();
         loadInterstitialAd();
    }

   private void onCategoryClicked(int position, View v) {
         // The category comes from the clicked view's tag, not from position; a view without a tag
         // is ignored.
         BorderCategoryData data = (BorderCategoryData) v.getTag();
         if (data != null) {
             // logCategory is passed to processDirectAd as the action to run, so loading the
             // category goes through that call.
             processDirectAd(()-> logCategory(data));
         }
   }

   private void logCategory(BorderCategoryData borderCategoryData) {
        Logger.d(logTag, "borderCategoryData category_id:" + borderCategoryData.category_id);
        Logger.d(logTag, "borderCategoryData category_name:" + borderCategoryData.category_name);
        loadCategory(borderCategoryData);
   }

    private void onBorderClicked(int position, View v) {
        // The border path is read from the view's tag; a null or empty path does nothing.
        final String border_path = (String) v.getTag();
        if (border_path != null && border_path.length() != 0) {
            Logger.d(logTag, "border_path::" + border_path);
            processDirectAd(()-> returnBorderPath(border_path));
        }
    }

    private void returnBorderPath(String border_path) {
        // The caller receives the chosen path under the extra key "border_path" with RESULT_OK,
        // and the activity closes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("border_path", border_path);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void onCancelClicked(View v) {
         onBackPressed();
    }

    @Override
    public void onBackPressed() {
         // Marks the result as cancelled so the caller can tell no border was chosen; the cancel
         // image also routes through here.
         setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        // If getInstance throws, the exception is logged and imageLoader stays null, and that null
        // is what BorderAdapter receives.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadMetaCategories() {
        // The empty default means a missing "meta_data" preference adds no categories at all.
        metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.d(logTag, "response:" + metaDataJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            // The whole stored JSON is parsed as one MetaDataCategory; only its
            // border_categoryDatas list is used here.
            metaData = new Gson().fromJson(metaDataJson, responseType);
            if (metaData !=null && metaData.border_categoryDatas != null && !metaData.border_categoryDatas.isEmpty()) {
                Logger.d(logTag, "border_categoryDatas:" + metaData.border_categoryDatas.size());
                categories.addAll(metaData.border_categoryDatas);
            }
            // The built-in category is only listed when remote categories exist
            if (categories.size() > 0) {
                BorderCategoryData customData = new BorderCategoryData();
                // loadCategory compares ids case-insensitively against this value to send the
                // entry to loadDefaultBorders instead of the database.
                customData.category_id = "border_default";
                customData.category_name = "Default";
                categories.add(customData);
            }
        }
    }

    private void loadDefaultBorders() {
        // The list is rebuilt from scratch: the bundled asset border comes first, then any
        // bordersDatas entries from the stored meta data. For example, two stored entries give
        // three items with the asset first.
        borderPaths.clear();
        borderPaths.add("assets://border_00.png");
        // The preference is read and parsed again here, which overwrites metaDataJson,
        // responseType and metaData.
        metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.d(logTag, "loadBorder response:" + metaDataJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataJson, responseType);
            if (metaData !=null && metaData.bordersDatas != null && !metaData.bordersDatas.isEmpty()) {
                Logger.d(logTag, "borderArrayList:" + metaData.bordersDatas.size());
                borderPaths.addAll(metaData.bordersDatas);
            }
        }
        borderAdapter.setItems(borderPaths);
    }

    private void loadCategory(BorderCategoryData borderCategoryData) {
        // Any exception while choosing the source, such as a null category_id, is caught and
        // printed, leaving the current list as it was.
        try {
            if (borderCategoryData.category_id.equalsIgnoreCase("border_default")) {
                loadDefaultBorders();
            } else {
                // Other categories are read from the local database first and downloaded if missing
                borderPaths.clear();
                // borderPaths is cleared first because the task only appends database rows to it.
                new LoadLocalBordersTask(borderCategoryData).execute(new Void[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the requested category so the later parse step knows which category_id to save the
     * downloaded paths under.
     */
    private class BorderResponseHandler extends AsyncHttpResponseHandler {
        BorderCategoryData category;

        BorderResponseHandler(BorderCategoryData frameCategoryData) {
            category = frameCategoryData;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog appears when the request starts, and ParseBordersTask hides it again
            // after parsing.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded using the charset name held in the lbl_utf8 string resource;
                // a decoding exception is only logged.
                metaDataJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataJson.length() > 0) {
                    Logger.d(logTag, "BorderResponceHandler response:" + metaDataJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // AsyncHttpResponseHandler calls onFinish after both success and failure, so parsing
            // always starts here. After a failure metaDataJson is null and nothing is parsed.
            new ParseBordersTask(category).execute(new Void[0]);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            metaDataJson = null; // onFinish then parses no earlier answer or meta data
            try {
                Logger.d(logTag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    private void showProgressDialog(boolean visible) {
        // The dialog is built only on the first show and reused after that. Passing false cancels
        // and hides it; errors on either side are logged.
        if (visible) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtLoadMsg = window.findViewById(R.id.txt_message);
                        txtLoadMsg.setText(getString(R.string.loading));
                        ProgressBar loadingBar = window.findViewById(R.id.custom_progress);
                        ProgressDrawable drawableProgress = new ProgressDrawable();
                        loadingBar.setIndeterminateDrawable(drawableProgress);
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    private void downloadBorders(BorderCategoryData borderCategoryData) {
        if (AppUtils.isNetworkAvailable(getActivityRef())) {
            try {
                // The request id is dir_path followed by category_id when dir_path is non-empty.
                // For example, "frames/" with "12" gives "frames/12"; otherwise it is category_id
                // alone.
                String category_id = borderCategoryData.dir_path != null && borderCategoryData.dir_path.length() != 0 ? borderCategoryData.dir_path + borderCategoryData.category_id : borderCategoryData.category_id;
                RequestParams requestParams = ApiConfig.buildBasicParams(category_id);
                if (this.httpClient != null) {
                    // Any earlier request from this activity is cancelled before a new client is
                    // made, so a stale listing cannot finish after a newer category click.
                    this.httpClient.cancelRequests(getActivityRef(), true);
                }
                this.httpClient = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), this.httpClient, true);
                this.httpClient.get(getActivityRef(), ApiConfig.buildDirListUrl(), requestParams, new BorderResponseHandler(borderCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a network only an alert is shown, and the border list keeps whatever it
            // held.
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadLocalBordersTask extends AsyncTask<Void, Void, BorderCategoryData> {
        BorderCategoryData category;

        LoadLocalBordersTask(BorderCategoryData frameCategoryData) {
            category = frameCategoryData;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected BorderCategoryData doInBackground(Void... params) {
            try {
                // Rows are appended, which relies on loadCategory having cleared borderPaths
                // beforehand; a database error is logged and leaves the list empty.
                borderPaths.addAll(borderDb.getDirectoryWallPaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        protected void onPostExecute(BorderCategoryData border) {
            super.onPostExecute(border);
            showProgressDialog(false);
            // Any stored row is shown as is; only an empty result goes to the network.
            if (borderPaths.size() > 0) {
                borderAdapter.setItems(borderPaths);
            } else {
                downloadBorders(border);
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
            borderPaths.clear();
            borderAdapter.clear();
            borderListView.removeAllViewsInLayout();
            borderListView.setAdapter(null);
            categories.clear();
            categoryAdapter.clearItems();
            categoryListView.removeAllViewsInLayout();
            categoryListView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseBordersTask extends AsyncTask<Void, Void, Void> {
        BorderCategoryData category;

        ParseBordersTask(BorderCategoryData frameCategoryData) {
            category = frameCategoryData;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected Void doInBackground(Void... params) {
            try {
                // A null or empty body, as after a failed request, skips parsing entirely.
                if (metaDataJson != null && metaDataJson.length() > 0) {
                    Logger.d(logTag, "response:" + metaDataJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> borderArrayList = new Gson().fromJson(metaDataJson, responseType);
                    if (borderArrayList != null && !borderArrayList.isEmpty()) {
                        Logger.d(logTag, "borderArrayList:" + borderArrayList.size());
                        // The list is cleared only when the parsed array has entries, so an empty
                        // or unparsable reply keeps the previous paths.
                        borderPaths.clear();
                        for (int k = 0; k < borderArrayList.size(); k++) {
                            // Each path is saved before it is added, so the database and the shown
                            // list match for this category.
                            borderDb.saveDirectoryWall(category.category_id, borderArrayList.get(k));
                            borderPaths.add(borderArrayList.get(k));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            return null;
        }

        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            showProgressDialog(false);
            // The adapter is updated only when there are paths; otherwise the dialog closes and
            // the list is left untouched.
            if (borderPaths.size() > 0) {
                borderAdapter.setItems(borderPaths);
            }
        }
    }
}
