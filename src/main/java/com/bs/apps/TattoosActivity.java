/*
 * Lets the user choose a tattoo image and hands its path back to the calling activity as the
 * "tattoos_path" result extra. Categories come from a JSON string cached in the "meta_data"
 * preference. Choosing a category first reads that category's paths from the database. Only when
 * none are stored does it post a request to the server, parse the reply on a background task, save
 * each path and show them in a two-column grid. Instead of a tattoo, the user can pick a gallery
 * image, which passes through CropActivity and then EraserActivity before the erased file's path
 * is returned.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.TattoosCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.UriPathUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.TattoosAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.TattoosCategoryAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TattoosActivity extends LocalBaseActivity {
	/**
	 * Used as the log tag for every Logger.debug call in this activity.
	 */
	private String tag = getClass().getSimpleName();

	private TattoosAdapter tattoosAdapter;
	private TattoosCategoryAdapter categoryAdapter;

	private RecyclerView categoryList, tattoosList;

	/**
	 * Holds either the cached meta data JSON or, after a download, the raw server reply;
	 * LoadTattoosTask parses whichever value is current when it runs.
	 */
	private String metaDataResponse;
	private Type responseType;
	private MetaDataCategory metaData;
	private Dialog progressDialog;
	private AsyncHttpClient httpRequest;
	/**
	 * Set from the picker result in onActivityResult and checked by startCrop before cropping.
	 */
	private File selectedFile;

	/**
	 * Shared list that loadTattoos and loadCategory clear, the loaders fill, and
	 * tattoosAdapter.setItems receives.
	 */
	private ArrayList<String> tattoosPaths = new ArrayList<>();
	private ArrayList<TattoosCategoryData> categories = new ArrayList<>();

	private AppDatabaseHelper tattoosDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tattoos);
		attachActivity(this);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// The database and image loader are set up first, because the adapters and loaders below
		// use them.
		tattoosDb = new AppDatabaseHelper(getActivityRef());

		initDataManager();

		// Categories are filled before the adapter receives the list at setItems below.
		loadCategories();

		categoryList = (RecyclerView) findViewById(R.id.list_tattoos_category);
		categoryList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
		categoryAdapter = new TattoosCategoryAdapter(getActivityRef());
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setItems(categories);
		categoryList.setHasFixedSize(true);
		categoryAdapter.setOnItemClickListener((position, view) -> onCategoryClicked(position, view));

		tattoosList = (RecyclerView) findViewById(R.id.list_tattoos);
		tattoosList.setLayoutManager(new GridLayoutManager(getActivityRef(), 2));
		// imageLoader was assigned by initDataManager above; it stays null if getInstance threw.
		tattoosAdapter = new TattoosAdapter(imageLoader);
		tattoosList.setAdapter(tattoosAdapter);
		tattoosList.setHasFixedSize(true);
		tattoosAdapter.setOnItemClickListener((position, view) -> onTattooClicked(position, view));

		/*Load Start*/
		if (categories.size() != 0) {
			// The first entry is always a meta data category, because loadCategories appends
			// "Default" last.
			categoryList.setVisibility(View.VISIBLE);
			loadCategory(categories.get(0));
		} else {
			// With no categories the strip is hidden and only the tattoos listed directly in the
			// meta data are shown.
			categoryList.setVisibility(View.GONE);
			loadTattoos();
		}

		/*Button Clicks*/
		((ImageView) findViewById(R.id.img_add_phoho)).setOnClickListener(addPhotoClickListener);
		findViewById(R.id.img_cancel).setOnClickListener(this::onCancelClicked);
		loadNativeBannerAd();
		loadInterstitialAd();
	}

	private void onCategoryClicked(int position, View view) {
		// The category is read from the clicked view's tag, not from the position; a null tag is
		// ignored.
		TattoosCategoryData tattoosCategoryData = (TattoosCategoryData) view.getTag();
		if (tattoosCategoryData != null) {
			Logger.debug(tag, "tattoosCategoryData category_id:" + tattoosCategoryData.category_id);
			Logger.debug(tag, "tattoosCategoryData category_name:" + tattoosCategoryData.category_name);
			loadCategory(tattoosCategoryData);
		}
	}

	private void onTattooClicked(int position, View view) {
		String path = (String) view.getTag();
		// A null or empty tag is ignored; otherwise returnTattooPath is passed to processDirectAd
		// as the callback to run.
		if (path != null && (path.length() != 0)) {
			processDirectAd(() -> returnTattooPath(path));
		}
	}

	private void returnTattooPath(String path) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("tattoos_path", path);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	private void onCancelClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back and the cancel button both end with RESULT_CANCELED, so the caller receives no
		// path.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/*Data loader*/
	ImageLoader imageLoader;

	private void initDataManager() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Parses the cached JSON as MetaDataCategory and copies its categories. The synthetic
	 * "Default" entry is appended only when at least one real category exists, so three cached
	 * categories give four entries with Default last. loadCategory recognises it by its
	 * "tattoos_default" id.
	 */
	private void loadCategories() {
		metaDataResponse = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
		if (metaDataResponse != null && (metaDataResponse.length() > 0)) {
			Logger.debug(tag, "response:" + metaDataResponse);

			responseType = new TypeToken<MetaDataCategory>() {
			}.getType();
			metaData = new Gson().fromJson(metaDataResponse, responseType);

			if (metaData != null && metaData.tattoos_categoryDatas != null && !metaData.tattoos_categoryDatas.isEmpty()) {
				Logger.debug(tag,
						"tattoos_categoryDatas:" + metaData.tattoos_categoryDatas
								.size());
				categories.addAll(metaData.tattoos_categoryDatas);
			}

			if (categories.size() > 0) {
				TattoosCategoryData dataDefault = new TattoosCategoryData();
				dataDefault.category_id = "tattoos_default";
				dataDefault.category_name = "Default";
				categories.add(dataDefault);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadTattoosTask extends AsyncTask<Void, Void, Void> {
		TattoosCategoryData category;

		LoadTattoosTask(TattoosCategoryData category) {
			this.category = category;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (metaDataResponse != null && (metaDataResponse.length() > 0)) {
					Logger.debug(tag, "response:" + metaDataResponse);

					// The reply is read as a JSON array of strings. If parsing throws, the catch
					// logs it, tattoosPaths is never cleared and no paths are saved.
					responseType = new TypeToken<ArrayList<String>>() {
					}.getType();
					ArrayList<String> tattoossArrayList = new Gson().fromJson(metaDataResponse, responseType);

					if (tattoossArrayList != null && !tattoossArrayList.isEmpty()) {
						Logger.debug(tag, "tattoosArrayList:" + tattoossArrayList.size());
						tattoosPaths.clear();
						for (int i = 0; i < tattoossArrayList.size(); i++) {
							// Each path is stored under the category id, so LoadCategoryTask finds
							// it the next time this category is chosen and no download is needed.
							tattoosDb.saveDirectoryWall(category
											.category_id,
									tattoossArrayList.get(i));
							tattoosPaths.add(tattoossArrayList.get(i));
						}
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showProgressDialog(false);

			// The adapter is updated only when at least one path was parsed.
			if (tattoosPaths.size() > 0) {
				tattoosAdapter.setItems(tattoosPaths);
			}
		}
	}

	/**
	 * Clears the list, re-reads the cached JSON and shows its tattoosDatas. setItems is called
	 * even when nothing was found, so the grid then shows no items.
	 */
	private void loadTattoos() {
		tattoosPaths.clear();
		metaDataResponse = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
		if (metaDataResponse != null && (metaDataResponse.length() > 0)) {
			Logger.debug(tag, "response:" + metaDataResponse);

			responseType = new TypeToken<MetaDataCategory>() {
			}.getType();
			metaData = new Gson().fromJson(metaDataResponse, responseType);

			if (metaData != null && metaData.tattoosDatas != null && !metaData.tattoosDatas.isEmpty()) {
				Logger.debug(tag, "tattoossArrayList:" + metaData.tattoosDatas.size());
				tattoosPaths.addAll(metaData.tattoosDatas);
			}
		}
		tattoosAdapter.setItems(tattoosPaths);
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadCategoryTask extends AsyncTask<Void, Void, TattoosCategoryData> {
		TattoosCategoryData category;

		LoadCategoryTask(TattoosCategoryData category) {
			this.category = category;
		}

		/**
		 * This will be run on the UI thread before running the loading
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected TattoosCategoryData doInBackground(Void... voids) {
			try {
				// Appends rather than replaces; loadCategory cleared the list just before, so only
				// this category's paths end up in it.
				tattoosPaths.addAll(tattoosDb.getDirectoryWallPaths(category.category_id));
			} catch (Exception e) {
				Logger.error(e);
			}
			return category;
		}

		@Override
		protected void onPostExecute(TattoosCategoryData tattoosCategoryData) {
			super.onPostExecute(tattoosCategoryData);
			showProgressDialog(false);
			// A database hit is shown at once; a miss starts downloadCategory, whose handler later
			// runs LoadTattoosTask.
			if (tattoosPaths.size() > 0) {
				tattoosAdapter.setItems(tattoosPaths);
			} else {
				downloadCategory(tattoosCategoryData);
			}
		}
	}

	/**
	 * Callbacks for the category download. The category is kept so the task started in onFinish
	 * saves the paths under the right id.
	 */
	private class TattoosResponseHandler extends AsyncHttpResponseHandler {
		TattoosCategoryData category;

		TattoosResponseHandler(TattoosCategoryData category) {
			this.category = category;
		}

		@Override
		public void onStart() {
			super.onStart();
			showProgressDialog(true);
		}

		@Override
		public void onSuccess(int
						statusCode, Header[] headers, byte[] responseBody) {
			try {
				// The body is decoded with the charset name held in the lbl_utf8 string resource.
				metaDataResponse = new String(responseBody, getString(R.string.lbl_utf8));
				if (metaDataResponse.length() > 0) {
					Logger.debug(tag, "TattoosResponceHandler response:" + metaDataResponse);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows both success and failure, so LoadTattoosTask always runs; its
			// onPreExecute shows the dialog again and its onPostExecute hides it.
			new LoadTattoosTask(category).execute();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
					  byte[] responseBody, Throwable error) {
			metaDataResponse = null; // onFinish then parses no earlier answer or meta data
			try {
				Logger.debug(tag, "error:" + error.getMessage());
				showProgressDialog(false);
			} catch (Exception e) {
				Logger.error(e);
			}
		}

	}

	/**
	 * Builds one non-cancelable dialog on first use and reuses it afterwards. Showing is skipped
	 * when it is already visible, and hiding both cancels and hides it. Errors are logged and
	 * never reach the caller.
	 */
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
						TextView txt = window.findViewById(R.id.txt_message);
						txt.setText(getString(R.string.loading));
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
			Logger.error(e);
		}
	}

	/**
	 * Builds the directory id and posts it to the dir-list URL. A null or empty dir_path gives the
	 * bare category_id; dir_path "art/" with id "rose" gives "art/rose". Any earlier request is
	 * cancelled first, so only the newest category's reply reaches a handler.
	 */
	private void downloadCategory(TattoosCategoryData tattoosCategoryData) {
		if (AppUtils.isNetworkAvailable(getActivityRef())) {
			try {
				/*Sending Request*/
				RequestParams params;
				String dirId;

				if (tattoosCategoryData.dir_path == null || tattoosCategoryData.dir_path.length() == 0) {
					dirId = tattoosCategoryData.category_id;
				} else {
					dirId = tattoosCategoryData.dir_path + tattoosCategoryData.category_id;
				}

				params = ApiConfig.buildBasicParams(dirId);
				if (httpRequest != null) {
					httpRequest.cancelRequests(getActivityRef(), true);
				}
				httpRequest = new AsyncHttpClient();
				AppUtils.configureHttpRequest(getActivityRef(), httpRequest, true);
				httpRequest.post(getActivityRef(), ApiConfig.buildDirListUrl(), params,
						new TattoosResponseHandler(tattoosCategoryData));
			} catch (Exception e) {
				Logger.error(e);
			}
		} else {
			// Without a network only an alert is shown; LoadCategoryTask has already hidden the
			// progress dialog.
			AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
		}
	}

	private void loadCategory(TattoosCategoryData tattoosCategoryData) {
		try {
			// The id is compared ignoring case. A null category_id throws here, the catch swallows
			// it and nothing loads.
			if (tattoosCategoryData.category_id.equalsIgnoreCase("tattoos_default")) {
				loadTattoos();
			} else {
				// Cleared first because LoadCategoryTask appends to this list.
				tattoosPaths.clear();
				new LoadCategoryTask(tattoosCategoryData).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Add Photo
	 */
	private void onAddPhotoClicked(View v) {
		try {
			checkPermissionAndPick();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void checkPermissionAndPick() {
		// The picker opens only with storage permission. Otherwise the request uses
		// RequestCodes.STORAGE_PERMISSION, and onRequestPermissionsResult calls back here once it
		// is granted.
		if (hasStoragePermissions()) {
			openImagePicker();
		} else {
			requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// A denial or any other request code does nothing, so the picker stays closed.
		if (requestCode == RequestCodes.STORAGE_PERMISSION && hasStoragePermissions()) {
			checkPermissionAndPick();
		}
	}

	public void openImagePicker() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// 292 is the code onActivityResult matches to handle the picked image.
			startActivityForResult(intent, 292);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void startCrop() {
		if (selectedFile != null && selectedFile.exists()) {
			// Cropping happens only when the file exists, and launchCropActivity is passed to
			// processDirectAd as its callback.
			processDirectAd(this::launchCropActivity);
		} else {
			AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}

	private void launchCropActivity() {
		String file_path = selectedFile.getAbsolutePath();
		Logger.debug(tag, "file_path::" + file_path);
		Intent intent = new Intent(getActivityRef(), CropActivity.class);
		intent.putExtra("image_uri", file_path);
		// 393 is the code onActivityResult matches to read crop_path.
		startActivityForResult(intent, 393);
	}

	public void onImageCropped(final String path) {
		if (path != null && path.length() != 0) {
			// An empty or null crop path shows a message instead of opening the eraser.
			processDirectAd(() -> openEraser(path));
		} else {
			AlertHelper.showMessage(getActivityRef(), getString(R.string.msg_no_images_found));
		}
	}

	private void openEraser(String path) {
		Logger.debug(tag, "file_path::" + path);
		Intent intent = new Intent(getActivityRef(), EraserActivity.class);
		intent.putExtra("image_uri", path);
		// 219 is the code onActivityResult matches to read erase_path and finish.
		startActivityForResult(intent, 219);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 292) {
			if (resultCode == RESULT_OK) {
				// Reset first, so a URI whose path cannot be resolved makes startCrop show the
				// missing-picture message instead of reusing an earlier file.
				selectedFile = null;
				if (data != null && data.getData() != null) {
					Uri tmp_fileUri = data.getData();
					Logger.debug(tag, "tmp_fileUri : " + tmp_fileUri.getPath());

					String selectedImagePath = UriPathUtils.getPath(getActivityRef(), tmp_fileUri);
					if (selectedImagePath != null && (selectedImagePath.length() != 0)) {

						Logger.debug(tag, "selectedImagePath : " + selectedImagePath);

						selectedFile = new File(selectedImagePath);
						Logger.debug(tag, "fileUri : " + selectedFile.getAbsolutePath());
					}
				}
				// Called even when no path was resolved; startCrop itself checks selectedFile.
				startCrop();
			}
		} else if (requestCode == 393) {
			// Both extras must be present, but only crop_path is passed on.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
				String crop_path = data.getStringExtra("crop_path");
				String image_path = data.getStringExtra("image_path");
				if (crop_path != null && (crop_path.length() != 0) && image_path != null && (image_path.length() != 0)) {

					Logger.debug(tag, "crop_path::" + crop_path);
					Logger.debug(tag, "image_path::" + image_path);
					try {
						onImageCropped(crop_path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 219) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path")) {
				String erase_path = data.getStringExtra("erase_path");
				if (erase_path != null && (erase_path.length() != 0)) {
					Logger.debug(tag, "erase_path::" + erase_path);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("tattoos_path", "file:///" + erase_path);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		}
	}

	/**
	 * Assigned as a field initializer, so it is already set when onCreate attaches it to the
	 * add-photo button.
	 */
	View.OnClickListener addPhotoClickListener = v -> onAddPhotoClicked(v);

	@Override
	public void onDestroy() {
		// Pending HTTP requests are cancelled and the dialog is dismissed before the lists are
		// cleared and the adapters detached. The try block lets super.onDestroy run even if a step
		// throws.
		try {
			metaDataResponse = null;
			responseType = null;
			metaData = null;

			if (httpRequest != null) {
				httpRequest.cancelRequests(getActivityRef(), true);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			tattoosPaths.clear();

			categories.clear();
			categoryAdapter.clearItems();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);

			tattoosAdapter.clearItems();
			tattoosList.removeAllViewsInLayout();
			tattoosList.setAdapter(null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
