/*
 * Lists the sub-categories of the parent id passed as "parent_id", reading the local database
 * first and asking the server only when nothing is stored. The data passes through a chain of
 * stages. SubCategoryLoader reads the database in the background, and its onPostExecute either
 * shows the rows or calls fetchSubCategories. ResponseHandler keeps the raw reply in responseText
 * and, in onFinish, starts ShayariListLoader, which parses the reply, saves each entry under
 * parentId, replaces subCategories and refreshes the grid. subCategories and responseText are
 * shared between these background stages and the UI thread, and each stage shows or hides the
 * single loading dialog in turn. Tapping an entry opens the list screen, and a path returned from
 * it is passed back to this screen's caller.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.ShayariCategoryAdapter;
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

public class MyShayariSubCategoryActivity extends LocalBaseActivity {
	
	private String logTag = getClass().getSimpleName();
	/**
	 * Cleared before the first load, filled from the database or replaced wholesale after a
	 * successful server reply.
	 */
	private ArrayList<ShayariCategoryData> subCategories = new ArrayList<>();
	/**
	 * Kept so that a newer fetch and onDestroy can cancel the requests still running on it.
	 */
	private AsyncHttpClient connection;
	private RecyclerView categoryList;
	private AppDatabaseHelper dataSource;
	/**
	 * Written by ResponseHandler.onSuccess on reply and read by ShayariListLoader on a background
	 * thread.
	 */
	private String responseText;
	private Type responseType;
	private ShayariCategoryDataList responseData;
	private String parentId;
	private ShayariCategoryAdapter categoryAdapter;
	private TextView emptyView;
	private boolean isSelect = false;
	/**
	 * Built on first use and reused afterwards, so repeated show/hide calls act on a single
	 * dialog.
	 */
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_category);
		
		attachActivity(MyShayariSubCategoryActivity.this);
		
		if (this.getSupportActionBar() != null){
			this.getSupportActionBar().hide();
		}
		
		// Without a parent id the screen is asked to finish, and parentId stays null.
		if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("parent_id")){
			parentId = this.getIntent().getExtras().getString("parent_id");
		} else {
			finish();
		}
		
		if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("is_select")){
			isSelect = this.getIntent().getExtras().getBoolean("is_select", false);
		}
		
		dataSource = new AppDatabaseHelper(getActivityRef());
		
		emptyView = findViewById(R.id.imgNoMedia);
		emptyView.setVisibility(View.GONE);
		
		categoryList = findViewById(R.id.list_category);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivityRef(), 2);
		categoryList.setLayoutManager(mLayoutManager);
		
		categoryAdapter = new ShayariCategoryAdapter(getActivityRef());
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setOnItemClickListener((position, view) -> {
			onCategoryClicked(position, view);
		});
		
		try {
			// Cleared before the loader appends the database rows, so rows are not duplicated in
			// the list.
			subCategories.clear();
			new SubCategoryLoader().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadBannerAd();
		loadInterstitialAd();
	}
	
	private void onCategoryClicked(int position, View view) {
		
		final ShayariCategoryData shayaryCategoryData = (ShayariCategoryData) view.getTag();
		if (shayaryCategoryData != null){
				processDirectAd(() -> {
					openShayariList(shayaryCategoryData);
				});
		}
	}
	
	private void openShayariList(final ShayariCategoryData shayaryCategoryData) {
		
		logCustomEvent("sub_category_action", "button_click", shayaryCategoryData.name);
		final Intent intent = new Intent(getActivityRef(), MyShayariListActivity.class);
		intent.putExtra("category_id", shayaryCategoryData.id);
		// The parent id is forwarded along with the chosen category id.
		intent.putExtra("parent_id", parentId);
		intent.putExtra("is_select", isSelect);
		startActivityForResult(intent, 888);
	}
	
	/**
	 * With show true, the dialog is built once (no title, not cancelable, transparent background,
	 * loading text, custom progress drawable) and shown unless it is already showing. With show
	 * false, an existing dialog is cancelled and hidden. Any exception is only logged.
	 */
	private void showLoadingDialog(boolean show) {
		
		try {
			if(show){
				if(progressDialog==null){
					progressDialog = new Dialog(getActivityRef());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);
					final Window dialogWindow = progressDialog.getWindow();
					if(dialogWindow!=null) {
						
						dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						final TextView txtMessage = dialogWindow.findViewById(R.id.txt_message);
						txtMessage.setText(getString(R.string.loading));
						final ProgressBar progressBar = dialogWindow.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				// Both onStart and onPreExecute request the dialog during a fetch, and this check
				// keeps the second request from showing it again.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				
			} else {
				if(progressDialog!=null) {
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
	
	@SuppressLint("StaticFieldLeak")
	private class SubCategoryLoader extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// The database read runs off the UI thread. A failure is only logged, which leaves
				// the list empty and so leads to a server fetch.
				subCategories.addAll(dataSource.getShayariCategories(parentId));
			} catch (Exception e) {
				Logger.logException(e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			
			// The dialog is hidden before branching; on the fetch path, ResponseHandler.onStart
			// shows it again.
			showLoadingDialog(false);
			// Nothing stored locally yet: fetch from the server
			if (subCategories.size() > 0) {
				showCategories();
			} else {
				fetchSubCategories();
			}
		}
	}
	
	private void fetchSubCategories() {
		
		// When offline, an alert is shown and showCategories is not called, so the empty view
		// stays hidden as onCreate set it.
		if(AppUtils.isNetworkAvailable(getActivityRef())) {
			try {
				RequestParams requestParams = ApiConfig.buildTaggedParams(parentId);
				
				// Requests on the earlier client are cancelled before it is replaced, so an older
				// reply cannot write into the shared fields after a new fetch starts.
				if (connection != null) {
					connection.cancelRequests(getActivityRef(), true);
				}
				
				connection = new AsyncHttpClient();
				AppUtils.configureHttpRequest(getActivityRef(), connection, true);
				ResponseHandler responseHandler = new ResponseHandler();
				connection.post(getActivityRef(), ApiConfig.buildShayariCategoriesUrl(), requestParams, responseHandler);
				
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}
	
	private void showCategories() {
		
		// The empty view is shown only when there are no rows. The adapter receives the list in
		// both cases.
		if (subCategories != null && subCategories.size() > 0) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			if (emptyView.getVisibility() == View.GONE) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		categoryAdapter.setCategories(subCategories);
	}
	
	private class ResponseHandler extends AsyncHttpResponseHandler {
		
		@Override
		public void onStart() {
			super.onStart();
			showLoadingDialog(true);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			
			try {
				
				// The bytes are decoded with the charset whose name is stored in a string
				// resource; a decoding failure is logged and responseText keeps its previous
				// value.
				responseText = new String(response, getString(R.string.lbl_utf8));
				if (responseText.length() > 0) {
					Logger.debug(logTag, "ShayariResponceHandler response:" + responseText);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		/**
		 * The library calls onFinish after either onSuccess or onFailure, so parsing runs in both
		 * cases. After a failure on the first fetch, responseText is still null, and the loader
		 * ends by showing the empty view.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			
			new ShayariListLoader().execute();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			try {
				Logger.debug(logTag, "error:" + error.getMessage());
				showLoadingDialog(false);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class ShayariListLoader extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// A null or empty reply changes nothing, and onPostExecute redisplays the current
				// list.
				if (responseText != null && responseText.length() > 0) {
					
					Logger.debug(logTag, "response:" + responseText);
					responseType = new TypeToken<ShayariCategoryDataList>() {}.getType();
					responseData = new Gson().fromJson(responseText, responseType);
					if (responseData != null) {
						// Only status code 1 with a non-empty list replaces the rows; any other
						// reply leaves subCategories untouched.
						if (responseData.statuscode == 1) {
							if (responseData.shayariCategoryDatas != null && !responseData.shayariCategoryDatas.isEmpty()) {
								// Each entry is saved under parentId and added to the list, so the
								// next visit finds the rows locally. For example, a reply with 3
								// entries makes 3 database saves and leaves a list of size 3.
								subCategories.clear();
								for (int pos = 0; pos < responseData.shayariCategoryDatas.size(); pos++) {
									dataSource.saveShayariCategory(responseData.shayariCategoryDatas.get(pos), parentId);
									subCategories.add(responseData.shayariCategoryDatas.get(pos));
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				Logger.logException(e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			
			showLoadingDialog(false);
			showCategories();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Same forwarding as the main category screen: a non-empty path from the list screen is
		// returned as RESULT_OK, and this screen finishes.
		if (requestCode == 888) {
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					if (intent.getExtras() != null) {
						if (intent.getExtras().containsKey("shayari_path")) {
							
							final String shayariPath = intent.getStringExtra("shayari_path");
							if (shayariPath != null && shayariPath.length() != 0) {
								
								try {
									Intent resultIntent = new Intent();
									resultIntent.putExtra("shayari_path", shayariPath);
									setResult(Activity.RESULT_OK, resultIntent);
									this.finish();
								} catch (Exception e) {
									Logger.logException(e);
								}
								
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		
		try {
			
			responseText = null;
			responseType = null;
			responseData = null;
			// Cancelling the pending requests here keeps a late reply from starting
			// ShayariListLoader after this screen is gone.
			if (connection != null) {
				connection.cancelRequests(getActivityRef(), true);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			subCategories.clear();
			categoryAdapter.clear();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
}
