package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ScrollMetrics;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.ShayariAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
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

/**
 * Lists the shayaris of one category from the local database and pages more from the server as the
 * user scrolls. In select mode a tap returns the plain text to the caller.
 */
public class MyShayariListActivity extends LocalBaseActivity {

    private String logTag = this.getClass().getSimpleName();
    private TextView emptyView;
    private String categoryId;
    private String parentId;
    private RecyclerView recyclerView;
    private ShayariAdapter adapter;
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    private AppDatabaseHelper shayariDao;
    private ShayariDataList responseData;
    /**
     * Raw body of the last successful response, read by RemoteShayariLoadTask.
     */
    private String responseJson;
    private Type responseType;
    private boolean selectMode = false;
    private ArrayList<String> favouriteIds = new ArrayList<>();
    private ArrayList<String> loadedStoryIds = new ArrayList<>();
    private ArrayList<ShayariData> shayariList = new ArrayList<>();
    /**
     * True while another page may be requested. It is set from the last page size, cleared while a
     * request runs, and stays off for favourites.
     */
    private boolean loadingMore = false;
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            ScrollMetrics scrollMetrics = ScrollMetrics.of(view);
            int visibleCount = view.getChildCount();
            int totalCount = scrollMetrics.getTotalItemCount();
            int firstVisibleItem = scrollMetrics.getFirstVisibleItem();
            // Fetch the next page once the list is within five items of its end
            boolean endHasBeenReached = (visibleCount + firstVisibleItem) >= (totalCount - 5);
            // The flag means another page may be requested, not that one is in flight.
            // loadNextPage clears it before posting, so scroll events during a request start no
            // second call. For example, 6 rows visible from item 10 of 20 gives 16 >= 15, which
            // triggers a load.
            if (endHasBeenReached && isLoadingMore()) {
                loadNextPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_list);
        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
            parentId = getIntent().getExtras().getString("parent_id");
        } else {
            parentId = "17";
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            categoryId = ShareHelper.getDefaultShayariCategoryId(getActivityRef());
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            selectMode = getIntent().getExtras().getBoolean("is_select", false);
        }
        Logger.debug(logTag, "parent_id:" + parentId);
        Logger.debug(logTag, "category_id:" + categoryId);
        shayariDao = new AppDatabaseHelper(getActivityRef());
        emptyView = (TextView) findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.list_shayari);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new ShayariAdapter(getActivityRef());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((index, view) -> onItemAction(index, view));
        // Category "-999" holds the favourites
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyView.setText(getString(R.string.no_data_found));
        }
        loadShayaris();
        loadNativeBannerAd();
        loadInterstitialAd();

    }

    private void onItemAction(int index, View view) {
        // Each clickable view carries its ShayariData as its tag. A view without one is ignored.
        ShayariData shayariData = (ShayariData) view.getTag();
        if (shayariData != null) {
            if (view.getId() == R.id.img_share) {
                if (Build.VERSION.SDK_INT >= 24) {
                    // The empty-state TextView is used to turn the HTML title into plain text. The
                    // one-argument fromHtml is the form available below API 24.
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                shareCaption(emptyView.getText().toString(), "");
            } else if (view.getId() == R.id.img_share_whatup) {
                if (Build.VERSION.SDK_INT >= 24) {
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                if (AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp")) {
                    shareCaption(emptyView.getText().toString(), "com.whatsapp");
                } else {
                    AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_install_application_first));
                }
            } else if (view.getId() == R.id.img_edit_shayari) {
                try {
                    processDirectAd(() -> returnEditedShayari(shayariData));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view.getId() == R.id.img_favourite) {
                if (shayariDao.isShayariFavouriteExists(shayariData)) {
                    shayariData.is_favourite = false;
                    shayariDao.removeShayariFavourite(shayariData);
                    // favouriteIds is kept in step with the database so rows merged by later loads
                    // get the right mark. The contains check keeps ids from being duplicated.
                    if (favouriteIds.size() > 0 && favouriteIds.contains(shayariData.story_id)) {
                        favouriteIds.remove(shayariData.story_id);
                    }
                } else {
                    shayariData.is_favourite = true;
                    shayariDao.saveShayariFavourite(shayariData);
                    if (!favouriteIds.contains(shayariData.story_id)) {
                        favouriteIds.add(shayariData.story_id);
                    }
                }
                // index is the adapter position, so it must line up with shayariList for set to
                // replace the right entry.
                shayariList.set(index, shayariData);
                adapter.updateShayari(index, shayariData);
            } else if (view.getId() == R.id.img_copy_to_clipboard) {
                if (Build.VERSION.SDK_INT >= 24) {
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", emptyView.getText().toString());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(getActivityRef(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view.getId() == R.id.lay_my_shayari) {
                try {
                    // In select mode a tap returns the title to the caller. Otherwise it opens the
                    // details screen at this position.
                    if (selectMode) {
                        processDirectAd(() -> returnSelectedShayari(shayariData));
                    } else {
                        processDirectAd(() -> openShayariDetails(index));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    private void returnEditedShayari(ShayariData shayariData) {
        if (Build.VERSION.SDK_INT >= 24) {
            emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            emptyView.setText(Html.fromHtml(shayariData.title));
        }
        Intent resultIntent = new Intent();
        // The result extra named shayari_path holds the plain-text title, not a file path.
        resultIntent.putExtra("shayari_path", emptyView.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void returnSelectedShayari(ShayariData shayariData) {
        if (Build.VERSION.SDK_INT >= 24) {
            emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            emptyView.setText(Html.fromHtml(shayariData.title));
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("shayari_path", emptyView.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void openShayariDetails(int index) {
        Intent intent = new Intent(getActivityRef(), MyShayariDetailsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("status_position", index);
        startActivityForResult(intent, 888);
    }

    public void loadShayaris() {
        try {
            shayariList.clear();
            new LocalShayariLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cacheShayaris(Context context, ArrayList<ShayariData> shayariList) {
        try {
            // A ClassCastException, raised when the application object is not MyApplication, is
            // caught and logged.
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setShayariList(shayariList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the list contents with the list held by the application.
     */
    public void restoreCachedShayaris(Context context) {
        try {
            MyApplication adsApplication = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(adsApplication.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void refreshList() {
        try {
            // The empty view shows exactly when the list has no rows.
            if (shayariList != null && shayariList.size() > 0) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            adapter.setShayaris(shayariList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void shareCaption(String caption, String packageName) {
        // Sharing stops here when offline, before any ad or intent.
        if (!AppUtils.isNetworkAvailable(getActivityRef())) {
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // Example: "Dil" becomes "Dil From:\n" followed by ShareHelper.appName.
        String textToShare = caption + " From:\n" + ShareHelper.appName;
        shareCaptionAsync(getActivityRef(), textToShare, packageName);
    }

    public void shareCaptionAsync(Activity activity, String text, String packageName) {
        processDirectAd(() -> shareToPackage(packageName, activity, text));
    }

    private void shareToPackage(String packageName, Activity activity, String text) {
        try {
            // Any target but WhatsApp also gets the share text on the clipboard, so it can be
            // pasted by long press. This includes the chooser case, which passes an empty package.
            if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), ShareHelper.getShareText(activity));
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // A named package goes straight to that app, and if it cannot be started the exception
            // is logged. A null or empty name opens the chooser.
            if (packageName != null && packageName.length() != 0) {
                shareIntent.setPackage(packageName);
                startActivityForResult(shareIntent, RequestCodes.SHARE);
            } else {
                startActivityForResult(Intent.createChooser(shareIntent, "Share On..."), RequestCodes.SHARE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showLoadingDialog(boolean isLoading) {
        try {
            if (isLoading) {
                // The dialog is built once and reused for every load. The user cannot dismiss it.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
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
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void startLoadingMore() {
        loadingMore = true;
    }

    public void stopLoadingMore() {
        loadingMore = false;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private void loadNextPage() {
        if (AppUtils.isNetworkAvailable(getActivityRef())) {
            try {
                // The current row count goes to the request builder as a string, for example "40"
                // after two full pages.
                RequestParams requestParams = ApiConfig.buildShayariParams(getActivityRef(), categoryId, String.valueOf(adapter.getItemCount()));
                // Cleared before the request so onScrolled cannot start another one. The load task
                // sets it again from the page size.
                stopLoadingMore();
                if (httpClient != null) {
                    // Only one request runs at a time: any earlier one is cancelled before a new
                    // client replaces it.
                    httpClient.cancelRequests(getActivityRef(), true);
                }
                httpClient = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), httpClient, true);
                httpClient.post(getActivityRef(), ApiConfig.buildShayariListUrl(), requestParams, new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 matches openShayariDetails. A non-empty text chosen there is passed on to this
        // screen's caller, and this screen closes.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("shayari_path")) {
                    String shayariPath = data.getStringExtra("shayari_path");
                    if (shayariPath != null && shayariPath.length() != 0) {
                        try {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("shayari_path", shayariPath);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            responseJson = null;
            responseType = null;
            responseData = null;
            // Cancels in-flight requests so their handlers do not touch this destroyed screen.
            // Dismissing the dialog keeps its window from leaking.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivityRef(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so it runs even when cleanup throws.
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class LocalShayariLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // Favourite ids are read first so the category rows below can be marked.
                favouriteIds.addAll(shayariDao.getShayariFavouriteIds());
                Logger.debug(logTag, "shayariDataFavouriteIdsArrayList size:" + favouriteIds.size());
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    shayariList.addAll(shayariDao.getShayariFavourites());
                    for (int i = 0; i < shayariList.size(); i++) {
                        loadedStoryIds.add(shayariList.get(i).story_id);
                    }
                } else {
                    shayariList.addAll(shayariDao.getShayaris(categoryId, parentId));
                    Logger.debug(logTag, "shayariDatas:" + shayariList.size());
                    if (shayariList.size() > 0) {
                        for (int i = 0; i < shayariList.size(); i++) {
                            loadedStoryIds.add(shayariList.get(i).story_id);
                            if (favouriteIds.size() > 0 && favouriteIds.contains(shayariList.get(i).story_id)) {
                                shayariList.get(i).is_favourite = true;
                            }
                        }
                    }
                }
                cacheShayaris(getActivityRef(), shayariList);
                restoreCachedShayaris(getActivityRef());
                // Favourites come only from the database and never page. Any other category may
                // fetch more from the server.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isMoreAvailable) {
            onLoadFinished(isMoreAvailable);
        }

        protected void onLoadFinished(Boolean isMoreAvailable) {
            super.onPostExecute(isMoreAvailable);
            showLoadingDialog(false);
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    refreshList();
                    stopLoadingMore();
                } else {
                    if (shayariList.size() > 0) {
                        refreshList();
                        // Posted rather than run now, so paging turns on only after the adapter
                        // update above has been handled. The flag stays off while the new rows are
                        // laid out and scrolled.
                        recyclerView.post(() -> updateLoadingMore(isMoreAvailable));
                    } else {
                        // Nothing is stored locally for this category, so the first page comes
                        // from the server.
                        loadNextPage();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        private void updateLoadingMore(Boolean isMoreAvailable) {
            if (!isMoreAvailable) {
                stopLoadingMore();
            } else {
                startLoadingMore();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RemoteShayariLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.debug(logTag, "onPreExecute:Call");
            showLoadingDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    responseType = new TypeToken<ShayariDataList>() {
                    }.getType();
                    responseData = new Gson().fromJson(responseJson, responseType);
                    // statuscode 0 means no data and 1 carries items. Any other value, or an empty
                    // or unparsable body, stops paging.
                    if (responseData != null && responseData.statuscode == 0) {
                        return false;
                    } else if (responseData != null && responseData.statuscode == 1) {
                        if (responseData.shayariDatas != null && !responseData.shayariDatas.isEmpty()) {
                            for (int i = 0; i < responseData.shayariDatas.size(); i++) {
                                // story_id is the dedupe key across pages and the local rows. Only
                                // unseen stories are saved under this category and parent, then
                                // appended.
                                if (!loadedStoryIds.contains(responseData.shayariDatas.get(i).story_id)) {
                                    shayariDao.saveShayari(responseData.shayariDatas.get(i), categoryId, parentId);
                                    loadedStoryIds.add(responseData.shayariDatas.get(i).story_id);
                                    shayariList.add(responseData.shayariDatas.get(i));
                                }
                                // This marks the same object appended above, so the list entry
                                // shows the favourite too.
                                if (favouriteIds.size() > 0 && favouriteIds.contains(responseData.shayariDatas.get(i).story_id)) {
                                    responseData.shayariDatas.get(i).is_favourite = true;
                                }
                            }
                            cacheShayaris(getActivityRef(), shayariList);
                            restoreCachedShayaris(getActivityRef());
                        } else {
                            return false;
                        }
                        // A full page is taken as 20 items, so a shorter page ends paging: 20
                        // keeps loading on, 13 stops it. The count includes items skipped as
                        // already loaded.
                        return responseData.shayariDatas.size() >= 20;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isMoreAvailable) {
            onLoadFinished(isMoreAvailable);
        }

        protected void onLoadFinished(Boolean isMoreAvailable) {
            super.onPostExecute(isMoreAvailable);
            showLoadingDialog(false);
            refreshList();
            recyclerView.post(() -> updateLoadingMore(isMoreAvailable));
        }

        private void updateLoadingMore(Boolean isMoreAvailable) {
            if (!isMoreAvailable) {
                stopLoadingMore();
            } else {
                startLoadingMore();
            }
        }
    }

    /**
     * Handles one page request. Success only keeps the body, and onFinish hands it to
     * RemoteShayariLoadTask.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showLoadingDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // This only stores the raw body. Parsing happens off the main thread in
            // RemoteShayariLoadTask, which onFinish starts.
            try {
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.debug(logTag, "ShayariResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.debug(logTag, "onFinish:Call");
            // onFinish follows both success and failure. loadNextPage cleared the flag, so this
            // normally parses the stored body. If the flag was set again meanwhile, only the
            // dialog closes.
            if (!isLoadingMore()) {
                new RemoteShayariLoadTask().execute();
            } else {
                showLoadingDialog(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            try {
                Logger.debug(logTag, "error:" + e.getMessage());
                // responseJson is a field shared across requests. Clearing it keeps onFinish from
                // parsing the previous page again after a failed request.
                responseJson = null;
                showLoadingDialog(false);
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }
}
