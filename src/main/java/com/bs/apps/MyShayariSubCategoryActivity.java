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
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyShayariSubCategoryActivity extends LocalBaseActivity {
	
	private String logTag13 = getClass().getSimpleName();
	private ArrayList<ShayariCategoryData> subCategories = new ArrayList<>();
	private com.loopj.android.http.AsyncHttpClient connection;
	private RecyclerView categoryList;
	private AppDatabaseHelper dataSource;
	private String responseText;
	private Type responseType;
	private ShayariCategoryDataList responseData;
	private String parentId;
	private ShayariCategoryAdapter categoryAdapter;
	private TextView emptyView;
	private boolean isSelect = false;
	private Dialog progressDialog12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_category);
		
		attachActivity(MyShayariSubCategoryActivity.this);
		
		if (this.getSupportActionBar() != null){
			this.getSupportActionBar().hide();
		}
		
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
		intent.putExtra("parent_id", parentId);
		intent.putExtra("is_select", isSelect);
		startActivityForResult(intent, 888);
	}
	
	private void loadFacebookBannerAd(boolean show) {
		
		try {
			if(show){
				if(progressDialog12==null){
					progressDialog12 = new Dialog(getActivityRef());
					progressDialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog12.setContentView(R.layout.custom_dialog_progress);
					progressDialog12.setCancelable(false);
					final Window dialogWindow = progressDialog12.getWindow();
					if(dialogWindow!=null) {
						
						dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						final TextView txtMessage = dialogWindow.findViewById(R.id.txt_message);
						txtMessage.setText(getString(R.string.loading));
						final ProgressBar progressBar = dialogWindow.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				if (!progressDialog12.isShowing()) {
					progressDialog12.show();
				}
				
			} else {
				if(progressDialog12!=null) {
					progressDialog12.cancel();
					progressDialog12.hide();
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
			loadFacebookBannerAd(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				subCategories.addAll(dataSource.getShayariCategories(parentId));
			} catch (Exception e) {
				Logger.logException(e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			
			loadFacebookBannerAd(false);
			// Nothing stored locally yet: fetch from the server
			if (subCategories.size() > 0) {
				showCategories();
			} else {
				buildAdRequest();
			}
		}
	}
	
	private void buildAdRequest() {
		
		if(AppUtils.isNetworkAvailable(getActivityRef())) {
			try {
				com.loopj.android.http.RequestParams requestParams = ApiConfig.buildTaggedParams(parentId);
				
				if (connection != null) {
					connection.cancelRequests(getActivityRef(), true);
				}
				
				connection = new com.loopj.android.http.AsyncHttpClient();
				AppUtils.configureHttpRequest(getActivityRef(), connection, true);
				ResponseHandler movieSuggestionResponseHandler = new ResponseHandler();
				connection.post(getActivityRef(), ApiConfig.buildShayariCategoriesUrl(), requestParams, movieSuggestionResponseHandler);
				
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}
	
	private void showCategories() {
		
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
	
	private class ResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
		
		@Override
		public void onStart() {
			super.onStart();
			loadFacebookBannerAd(true);
		}
		
		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
			
			try {
				
				responseText = new String(response, getString(R.string.lbl_utf8));
				if (responseText.length() > 0) {
					Logger.debug(logTag13, "ShayariResponceHandler response:" + responseText);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			
			new ShayariListLoader().execute();
		}
		
		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable error) {
			try {
				Logger.debug(logTag13, "error:" + error.getMessage());
				loadFacebookBannerAd(false);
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
			loadFacebookBannerAd(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				if (responseText != null && responseText.length() > 0) {
					
					Logger.debug(logTag13, "response:" + responseText);
					responseType = new com.google.gson.reflect.TypeToken<ShayariCategoryDataList>() {}.getType();
					responseData = new com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonParser().fromJson(responseText, responseType);
					if (responseData != null) {
						if (responseData.statuscode == 1) {
							if (responseData.shayariCategoryDatas != null && !responseData.shayariCategoryDatas.isEmpty()) {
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
			
			loadFacebookBannerAd(false);
			showCategories();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode1, int resultCode1, final Intent intent) {
		super.onActivityResult(requestCode1, resultCode1, intent);
		
		if (requestCode1 == 888) {
			if (resultCode1 == Activity.RESULT_OK) {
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
			if (connection != null) {
				connection.cancelRequests(getActivityRef(), true);
			}
			if (progressDialog12 != null) {
				progressDialog12.dismiss();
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
