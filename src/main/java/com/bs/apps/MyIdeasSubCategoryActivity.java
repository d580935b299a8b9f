/*
 * Shows a two-column grid of sub-categories for the id in the "parent_id" extra, or for a default
 * id from ShareHelper. Categories are first read from the local database on a background
 * AsyncTask. Only when that yields nothing is a POST made to the ideas-categories endpoint; its
 * body is parsed on a second AsyncTask, saved to the database and shown. The shared categories
 * list, responseBody and progressDialog connect these stages, and the loading dialog is shown and
 * hidden around each one. A tap opens the ideas list for that sub-category, and a returned
 * crop/image path pair is relayed to this screen's caller.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.IdeasCategoryAdapter;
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

public class MyIdeasSubCategoryActivity extends LocalBaseActivity
{
    /**
     * Local cache read by LoadCachedCategoriesTask and written item by item by
     * ParseCategoriesTask, both keyed by parentId.
     */
    private AppDatabaseHelper categoryDb;
    private String logTag = getClass().getSimpleName();
    private RecyclerView categoryList ;
    private TextView noMediaView ;
    private IdeasCategoryAdapter categoryAdapter ;
    /**
     * Filled on background threads by both tasks and handed to the adapter on the main thread in
     * showCategories.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>() ;
    private String parentId ;
    private AsyncHttpClient httpClient;
    /**
     * Raw server reply stored by onSuccess and parsed later by ParseCategoriesTask.
     */
    private String responseBody;
    private Type responseType;
    private IdeasCategoryDataList categoryDataList;
    /**
     * Built on first use and reused for every loading stage.
     */
    private Dialog progressDialog ;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ideas_category);
        attachActivity(this);

        ActionBar toolbar = getSupportActionBar() ;
        if(toolbar!=null) toolbar.hide();

        // The extra takes priority; without it, the default ideas category id from ShareHelper
        // becomes the parent.
        if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("parent_id"))
        {
            parentId = getIntent().getExtras().getString("parent_id");
        }
        else parentId = ShareHelper.getDefaultIdeasCategoryId(getActivityRef());

        categoryDb = new AppDatabaseHelper(getActivityRef());

        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.list_ideas_category);
        categoryList.setLayoutManager(new GridLayoutManager(getActivityRef(), 2));
        categoryAdapter = new IdeasCategoryAdapter(getActivityRef()) ;
        categoryList.setAdapter(categoryAdapter);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((index, view) -> onCategoryClicked(index, view));

        try
        {
            // Cleared so the database rows are the only content when the cache check decides
            // whether to fetch.
            categories.clear();
            // Starts the cache-first chain: LoadCachedCategoriesTask runs first, and
            // fetchCategories follows only when the cache is empty.
            new LoadCachedCategoriesTask().execute();
        }
        catch (Exception ex) {ex.printStackTrace();}

        loadBannerAd();
        loadInterstitialAd();
    }

    private void onCategoryClicked(int index, View view)
    {
        final IdeasCategoryData data = (IdeasCategoryData) view.getTag();
        if(data!=null)
        {
            processDirectAd(() -> openIdeasList(data));
        }
    }

    private void openIdeasList(IdeasCategoryData data)
    {
        logCustomEvent("sub_category_action","button_click",data.category_name);

        Intent intent = new Intent(getActivityRef(), MyIdeasListActivity.class);
        intent.putExtra("category_id",data.category_id);
        // Sends this screen's parent id, not the tapped item's, so the list screen receives both
        // the sub-category and its parent.
        intent.putExtra("parent_id",parentId);
        startActivityForResult(intent, RequestCodes.IDEAS_REQUEST);
    }

    private void showLoadingDialog(boolean show)
    {
        // Showing is repeatable: the dialog is built once and shown only if it isn't already
        // visible. Hiding cancels and hides it but keeps the instance for the next show; onDestroy
        // dismisses it.
        if(show)
        {
            try
            {
                if(progressDialog == null)
                {
                    progressDialog = new Dialog(getActivityRef());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // The back key doesn't close it; only showLoadingDialog(false) or onDestroy
                    // does.
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window!=null)
                    {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (progressDialog!=null && !progressDialog.isShowing())
                {
                    progressDialog.show();
                }
            }
            catch (Exception ex)
            {
                // A failure while logging is itself caught, so this method never throws.
                try {Logger.e(ex);} catch (Exception e){Logger.e(e);}
            }
        }
        else
        {
            try
            {
                if(progressDialog!=null)
                {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
            catch (Exception ex)
            {
                try {Logger.e(ex);} catch (Exception e){Logger.e(e);}
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCachedCategoriesTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Appends the stored rows for parentId; a database error leaves the list empty,
                // which then leads to the network fetch.
                categories.addAll(categoryDb.getIdeasCategories(parentId));
            }
            catch (Exception ex)
            {
                Logger.e(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            showLoadingDialog(false);

            // Any cached row skips the network call: five stored rows are shown at once, while
            // zero rows trigger fetchCategories.
            if(categories.size()>0) showCategories();
            else fetchCategories();
        }
    }

    private void fetchCategories()
    {
        // Without a network connection, only an alert is shown and the grid stays as it is.
        if(AppUtils.isNetworkAvailable(getActivityRef()))
        {
            try
            {
                RequestParams params = ApiConfig.buildTaggedParams(parentId);

                // Cancels any request still running on the previous client before replacing it.
                if(httpClient!=null) httpClient.cancelRequests(getActivityRef(), true);

                httpClient = new AsyncHttpClient();
                AppUtils.configureHttpRequest(getActivityRef(), httpClient, true);
                // The parent id goes in the tagged POST parameters; IdeasResponseHandler receives
                // the reply.
                httpClient.post(getActivityRef(), ApiConfig.buildIdeasCategoriesUrl(), params, new IdeasResponseHandler());
            }
            catch (Exception e)
            {
                Logger.e(e);
            }
        }
        else AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection),getString(R.string.msg_connection_not_available), false);
    }

    /**
     * onStart shows the dialog and onSuccess only stores the body; onFinish, which the library
     * calls after success or failure, starts parsing.
     */
    private class IdeasResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onStart()
        {
            super.onStart();
            showLoadingDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
        {
            try
            {
                // Decoded with the charset name held in the lbl_utf8 string resource.
                responseBody = new String(binaryData, getString(R.string.lbl_utf8));
                if(responseBody!=null && responseBody.length()>0) Logger.d(logTag, "IdeasResponceHandler response:"+responseBody);
            }
            catch (Exception e) {Logger.e(e);}
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            // Also runs after a failure; parsing replaces categories only when responseBody holds
            // a valid, non-empty reply.
            new ParseCategoriesTask().execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
        {
            try
            {
                Logger.d(logTag, "error:"+error.getMessage());
                // Hides the dialog; the ParseCategoriesTask started from onFinish then shows and
                // hides it again.
                showLoadingDialog(false);
            }
            catch (Exception e) {Logger.e(e);}
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseCategoriesTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                if (responseBody!=null && responseBody.length() > 0)
                {
                    Logger.d(logTag, "response:" + responseBody);
                    responseType = new TypeToken<IdeasCategoryDataList>() {}.getType();
                    Gson p = new Gson();
                    categoryDataList = p.fromJson(responseBody, responseType);
                    // Only statuscode 1 with a non-empty list replaces categories; otherwise the
                    // list keeps its previous contents.
                    if(categoryDataList!=null && categoryDataList.statuscode==1 && categoryDataList.ideasCategoryDatas != null && !categoryDataList.ideasCategoryDatas.isEmpty())
                    {
                        categories.clear();
                        for (int i = 0; i < categoryDataList.ideasCategoryDatas.size(); i++)
                        {
                            // Each item is saved under parentId, so the next visit finds it in
                            // LoadCachedCategoriesTask and skips the network.
                            categoryDb.saveIdeasCategory(categoryDataList.ideasCategoryDatas.get(i),parentId);
                            categories.add(categoryDataList.ideasCategoryDatas.get(i));
                        }
                    }
                }
            }
            catch (Exception e) {Logger.e(e);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            showLoadingDialog(false);
            // Called even when parsing added nothing, so an empty list shows the no-media text.
            showCategories();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Same relay as on the main category screen: an OK result with both path extras is passed
        // upward.
        if(requestCode==RequestCodes.IDEAS_REQUEST && resultCode==RESULT_OK && data!=null && data.getExtras()!=null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
        {
            String cropPath = data.getStringExtra("crop_path");
            String imagePath = data.getStringExtra("image_path");

            // A null or empty path drops the result and this screen stays open.
            if(cropPath == null || cropPath.length()==0 || imagePath == null || imagePath.length()==0) return;

            Logger.d(logTag, "crop_path::"+cropPath);
            Logger.d(logTag, "image_path::"+imagePath);

            try
            {
                Intent intent = new Intent();
                intent.putExtra("image_path", imagePath);
                intent.putExtra("crop_path", cropPath);
                // Passes the two paths to this screen's caller and closes this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showCategories()
    {
        // Toggles the no-media text against the list size before binding; for example, zero items
        // shows the text above an empty grid.
        if(categories!=null && categories.size()>0)
        {
            if(noMediaView.getVisibility()==View.VISIBLE) noMediaView.setVisibility(View.GONE);
        }
        else if(noMediaView.getVisibility()==View.GONE) noMediaView.setVisibility(View.VISIBLE);
        categoryAdapter.setCategories(categories);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy()
    {
        try
        {
            responseBody = null ;
            responseType = null ;
            categoryDataList = null ;
            // Cancels any pending request and dismisses the dialog before the list and adapter are
            // cleared.
            if(httpClient!=null) httpClient.cancelRequests(getActivityRef(), true);
            if(progressDialog!=null) progressDialog.dismiss();
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        }
        catch (Exception e) {e.printStackTrace();}
        super.onDestroy();
    }
}
