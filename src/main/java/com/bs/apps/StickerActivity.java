/*
 * Lets the user choose a sticker and returns it to the calling activity as the "sticker_path"
 * result extra. Categories and the default sticker list come from a JSON string cached in the
 * "meta_data" preference. A category's stickers are read from the local database; when none are
 * stored, they are fetched by an HTTP POST whose JSON answer is parsed and saved, in the order
 * CategoryStickerTask, then download, then StickerListTask. These steps share the response text,
 * the sticker list and one progress dialog through fields. The user can instead pick a gallery
 * image, which passes through crop and eraser screens before its erased file is returned the same
 * way.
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
import com.android.objects.StickerCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.UriPathUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.StickerAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.StickerCategoryAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Screen state is kept in fields so the HTTP handler and the inner task classes can read and
 * refill the same sticker list and drive the same dialog.
 */
public class StickerActivity extends LocalBaseActivity
{
	private String logTag = this.getClass().getSimpleName();
	ImageLoader imageLoader;
	private AppDatabaseHelper stickerDatabase;

	private RecyclerView stickerGrid;
	private StickerAdapter stickerAdapter;
	private RecyclerView categoryList;
	private StickerCategoryAdapter categoryAdapter;
	/**
	 * Holds the JSON text to parse next: the cached meta data after loadCategories or
	 * loadStickers, or the body of the latest download for StickerListTask; it is null after a
	 * failed download.
	 */
	private String responceStr;
	private Type returnType;
	private MetaDataCategory metaDataCategory;
	private Dialog progressBar;
	/**
	 * Backing list for the sticker grid, one sticker path string per entry.
	 */
	private ArrayList<String> stickers = new ArrayList<String>();
	private ArrayList<StickerCategoryData> stickerCategories = new ArrayList<StickerCategoryData>();

	/**
	 * Kept so a new download can cancel the previous one and onDestroy can cancel any that is
	 * pending.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * The gallery image picked by the user, or null when its URI could not be resolved to a file
	 * path.
	 */
	private File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		attachActivity(StickerActivity.this);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		stickerDatabase = new AppDatabaseHelper(this.getActivityRef());
		
		// Must run before the sticker adapter is built below, because that adapter receives
		// imageLoader.
		initCacheManager();
		
		// Fills stickerCategories before the category adapter receives the list, so the first
		// category can be opened at the end of onCreate.
		loadCategories();
		
		categoryList = (RecyclerView) findViewById(R.id.list_sticker_category);
		categoryList.setLayoutManager(new LinearLayoutManager(this.getActivityRef(),LinearLayoutManager.HORIZONTAL,false));
		
		categoryAdapter = new StickerCategoryAdapter(this.getActivityRef());
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setItems(stickerCategories);
		categoryList.setHasFixedSize(true);
		categoryAdapter.setOnItemClickListener((index, view) -> onCategoryClick(index, view));
		
		stickerGrid = (RecyclerView) findViewById(R.id.list_sticker);
		stickerGrid.setLayoutManager(new GridLayoutManager(this.getActivityRef(),2));
		
		// Built before the loadCategory or loadStickers call below, since both end by handing
		// items to this adapter.
		stickerAdapter = new StickerAdapter(imageLoader);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid.setHasFixedSize(true);
		stickerAdapter.setOnItemClickListener((index, view) -> onStickerClick(index, view));
		// With categories, the first one from the meta data is opened, not the Default entry that
		// loadCategories appends last; e.g. categories A and B give the list A, B, Default, and A
		// is shown. Without categories the bar is hidden and the cached default stickers fill the
		// grid.
		if (stickerCategories.size() != 0)
		{
			categoryList.setVisibility(View.VISIBLE);
			loadCategory(stickerCategories.get(0));
		}
		else
		{
			categoryList.setVisibility(View.GONE);
			loadStickers();
		}
		((ImageView) findViewById(R.id.img_add_phoho)).setOnClickListener(onAddClickListener);
		((ImageView)findViewById(R.id.img_cancel)).setOnClickListener((v) -> onCancelClick(v));
		
		loadNativeBannerAd();
		loadInterstitialAd();
	}

	private void onCategoryClick(int position,View view)
	{
		// The clicked item view carries its StickerCategoryData as tag; the position argument is
		// not used.
		StickerCategoryData stickerCategoryData = (StickerCategoryData) view.getTag();
		if (stickerCategoryData != null)
		{
			Logger.logDebug(logTag, "stickerCategoryData category_id:" + stickerCategoryData.category_id);
			Logger.logDebug(logTag, "stickerCategoryData category_name:" + stickerCategoryData.category_name);
			loadCategory(stickerCategoryData);
		}
	}
	
	private void onStickerClick(int position,View view)
	{
		final String stickerPath = (String) view.getTag();
		// A null or empty tag is ignored; otherwise returning the sticker is handed to
		// processDirectAd as a callback rather than called directly.
		if(stickerPath!=null && stickerPath.length()!=0)
			processDirectAd(() -> returnSticker(stickerPath));		
	}

	/**
	 * Ends the screen with RESULT_OK and the path under "sticker_path", the same key the eraser
	 * branch of onActivityResult uses.
	 */
	private void returnSticker(String sticker_path)
	{
		Intent intent = new Intent();
		intent.putExtra("sticker_path", sticker_path);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onCancelClick(View v)
	{
		onBackPressed();
	}
	
	
	/**
	 * Any back navigation, including the cancel button, reports RESULT_CANCELED to the caller.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	/**
	 * The id "sticker_default" marks the Default entry, whose stickers come straight from the
	 * cached meta data; any other category starts from an empty list that CategoryStickerTask
	 * fills from the database.
	 */
	private void loadCategory(StickerCategoryData stickerCategoryData)
	{
		try
		{
			if (stickerCategoryData.category_id.equalsIgnoreCase("sticker_default"))
			{
				loadStickers();
			}
			else
			{
				// Cleared here on the main thread because CategoryStickerTask only appends to it
				// in the background.
				stickers.clear();
				new CategoryStickerTask(stickerCategoryData).execute();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the cached meta data and appends its categories; a missing or empty preference leaves
	 * the list empty, which makes onCreate hide the category bar.
	 */
	private void loadCategories()
	{
		this.responceStr = AppUtils.loadStringPref(this.getActivityRef(), "meta_data", "");
		if (responceStr != null && responceStr.length() > 0)
		{
			Logger.logDebug(logTag, "response:" + responceStr);
			returnType = new TypeToken<MetaDataCategory>()
			{
			}.getType();
			metaDataCategory = new Gson().fromJson(responceStr, returnType);
			if (metaDataCategory != null && metaDataCategory.stickers_categoryDatas != null && !metaDataCategory.stickers_categoryDatas.isEmpty())
			{
				Logger.logDebug(logTag, "stickers_categoryDatas:" + metaDataCategory.stickers_categoryDatas.size());
				stickerCategories.addAll(metaDataCategory.stickers_categoryDatas);
			}
			// The "Default" entry shows the stickers listed in the cached meta data
			if(stickerCategories.size()>0)
			{
				StickerCategoryData stickerCategoryData = new StickerCategoryData();
				stickerCategoryData.category_id="sticker_default";
				stickerCategoryData.category_name="Default";
				stickerCategories.add(stickerCategoryData);
			}
		}
	}
	
	/**
	 * Rebuilds the grid from the stickersDatas array of the cached meta data; unlike the
	 * background tasks, it hands the list to the adapter even when it is empty.
	 */
	private void loadStickers()
	{
		stickers.clear();
		this.responceStr = AppUtils.loadStringPref(this.getActivityRef(), "meta_data", "");
		if (responceStr != null && responceStr.length() > 0)
		{
			Logger.logDebug(logTag, "response:" + responceStr);
			returnType = new TypeToken<MetaDataCategory>()
			{
			}.getType();
			metaDataCategory = new Gson().fromJson(responceStr, returnType);
			if (metaDataCategory != null && metaDataCategory.stickersDatas != null && !metaDataCategory.stickersDatas.isEmpty())
			{
				Logger.logDebug(logTag, "stickersArrayList:" + metaDataCategory.stickersDatas.size());
				stickers.addAll(metaDataCategory.stickersDatas);				
			}
		}
		stickerAdapter.setItems(stickers);
	}
	
	/**
	 * Without network only an alert is shown and the grid keeps its state. The request names the
	 * category by dir_path followed directly by category_id, or by the id alone when dir_path is
	 * empty; e.g. dir_path "packs/" and id "cats" give "packs/cats".
	 */
	private void downloadCategory(StickerCategoryData stickerCategoryData)
	{
		if (AppUtils.isNetworkAvailable(this.getActivityRef()))
		{
			try
			{
				String _fileName = "";
				if (stickerCategoryData.dir_path != null && stickerCategoryData.dir_path.length() != 0)
					_fileName = stickerCategoryData.dir_path + stickerCategoryData.category_id;
				else
					_fileName = stickerCategoryData.category_id;
				RequestParams params = ApiConfig.buildBasicParams(_fileName);
				// Requests this context started on the earlier client are cancelled before a fresh
				// client replaces it.
				if (httpClient != null)
				{
					httpClient.cancelRequests(StickerActivity.this.getActivityRef(), true);
				}
				httpClient = new AsyncHttpClient();
				AppUtils.configureHttpRequest(StickerActivity.this.getActivityRef(), httpClient, true);
				httpClient.post(StickerActivity.this.getActivityRef(), ApiConfig.buildDirListUrl(), params, new StickerResponseHandler(stickerCategoryData));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			AlertHelper.showAlert(this.getActivityRef(), (getString(R.string.title_connection)), (getString(R.string.msg_connection_not_available)), false);
		}
	}
	
	/**
	 * Click handler for the add-photo button, attached in onCreate.
	 */
	View.OnClickListener onAddClickListener = (v) -> onAddPhotoClicked(v);

	private void onAddPhotoClicked(View v)
	{
		try
		{
			checkPermissionAndPick();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Opens the picker at once when storage access is granted; otherwise it asks for access with
	 * RequestCodes.STICKER_STORAGE_PERMISSION, the code matched in onRequestPermissionsResult.
	 */
	private void checkPermissionAndPick()
	{
		if (hasStoragePermissions())
			openImagePicker();
		else
			requestStoragePermission(RequestCodes.STICKER_STORAGE_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// A grant re-enters checkPermissionAndPick, which now opens the picker; a denial or any
		// other request code does nothing.
		if (requestCode == RequestCodes.STICKER_STORAGE_PERMISSION)
		{
			if (hasStoragePermissions())
			{
				checkPermissionAndPick();
			}
		}
	}

	/**
	 * The picked image arrives in onActivityResult under request code 292.
	 */
	public void openImagePicker()
	{
		try
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, 292);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Requires a resolved file that still exists on disk before the crop screen is started through
	 * processDirectAd.
	 */
	public void onImageSelected()
	{
		if (imageFile != null && imageFile.exists())
		{
			processDirectAd(() -> startCropActivity());			
		}
		else
		{
			AlertHelper.showMessage(this.getActivityRef(), (getString(R.string.msg_picture_not_exist_in_memory_card)));
		}
	}
	
	/**
	 * The crop screen's answer arrives under request code 393 with "crop_path" and "image_path".
	 */
	private void startCropActivity()
	{
		String file_path = imageFile.getAbsolutePath();
		Logger.logDebug(logTag, "file_path::" + file_path);
		Intent intent = new Intent(getActivityRef(), CropActivity.class);
		intent.putExtra("image_uri", file_path);
		startActivityForResult(intent, 393);
	}
	
	/**
	 * Called with the cropped file path; an empty path shows the no-images message instead of
	 * opening the eraser.
	 */
	public void openEraserForImage(final String file_path)
	{
		if (file_path != null && file_path.length() != 0)
		{
			processDirectAd(() -> startEraserActivity(file_path));
		}
		else
		{
			AlertHelper.showMessage(this.getActivityRef(), (getString(R.string.msg_no_images_found)));
		}
	}
	
	/**
	 * The eraser's answer arrives under request code 219 with "erase_path".
	 */
	private void startEraserActivity(String file_path)
	{
		Logger.logDebug(logTag, "file_path::" + file_path);
		Intent intent = new Intent(getActivityRef(), EraserActivity.class);
		intent.putExtra("image_uri", file_path);
		startActivityForResult(intent, 219);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 292)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Reset first, so an unresolvable URI makes onImageSelected report a missing
				// picture instead of reusing an earlier file.
				imageFile = null;
				if (data != null && data.getData() != null)
				{
					Uri tmp_fileUri = data.getData();
					Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
					// UriPathUtils turns the returned URI into a file system path; a null or empty
					// path leaves imageFile null.
					String path = UriPathUtils.getPath(getActivityRef(), tmp_fileUri);
					if (path != null && path.length() != 0)
					{
						Logger.logDebug(logTag, "selectedImagePath : " + path);
						imageFile = new File(path);
						Logger.logDebug(logTag, "fileUri : " + imageFile.getAbsolutePath());
					}
				}
				onImageSelected();
			}
		}
		else if (requestCode == 393)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Both extras must be present and non-empty, but only crop_path goes on to the
				// eraser; image_path is only logged.
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
				{
					final String crop_path = data.getStringExtra("crop_path");
					String image_path = data.getStringExtra("image_path");
					if (crop_path != null && crop_path.length() != 0 && image_path != null && image_path.length() != 0)
					{
						Logger.logDebug(logTag, "crop_path::" + crop_path);
						Logger.logDebug(logTag, "image_path::" + image_path);
						try
						{
							openEraserForImage(crop_path);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		else if (requestCode == 219)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path"))
				{
					String erase_path = data.getStringExtra("erase_path");
					if (erase_path != null && erase_path.length() != 0)
					{
						Logger.logDebug(logTag, "erase_path::" + erase_path);
						Intent resultIntent = new Intent();
						resultIntent.putExtra("sticker_path", "file:///" + erase_path);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}
			}
		}
		
	}
	
	/**
	 * Passes the downloaded body to StickerListTask through the shared responceStr field rather
	 * than as an argument.
	 */
	private class StickerResponseHandler extends AsyncHttpResponseHandler
	{
		StickerCategoryData category;

		StickerResponseHandler(StickerCategoryData category)
		{
			this.category = category;
		}

		@Override
		public void onStart()
		{
			super.onStart();
			// Shows the dialog as the request starts; StickerListTask hides it after parsing.
			showProgressDialog(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			try
			{
				// Bytes are decoded with the charset named by the lbl_utf8 string resource; a
				// decode error is only logged and leaves responceStr unchanged.
				responceStr = new String(responseBody, getString(R.string.lbl_utf8));
				if (responceStr.length() > 0)
					Logger.logDebug(logTag, "StickerResponceHandler response:" + responceStr);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// Runs after success and after failure alike, so a list task always follows the
			// request and closes the dialog in its onPostExecute.
			new StickerListTask(category).execute();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			responceStr = null; // onFinish then parses no earlier answer or meta data
			try
			{
				Logger.logDebug(logTag, "error:" + error.getMessage());
				// The dialog is hidden here, then shown and hidden again by the StickerListTask
				// that onFinish starts.
				showProgressDialog(false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	}

	/**
	 * Parses responceStr as a JSON array of strings and saves each entry under the category id
	 * through saveDirectoryWall, the same id CategoryStickerTask later reads through
	 * getDirectoryWallPaths.
	 */
	@SuppressLint("StaticFieldLeak")
	private class StickerListTask extends AsyncTask<Void, Void, Void>
	{
		StickerCategoryData loadStickerList;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		StickerListTask(StickerCategoryData loadStickerList)
		{
			this.loadStickerList = loadStickerList;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				if (responceStr != null && responceStr.length() > 0)
				{
					Logger.logDebug(logTag, "response:" + responceStr);
					returnType = new TypeToken<ArrayList<String>>()
					{
					}.getType();
					ArrayList<String> stickerArrayList = new Gson().fromJson(responceStr, returnType);
					if (stickerArrayList != null && !stickerArrayList.isEmpty())
					{
						Logger.logDebug(logTag, "stickerArrayList:" + stickerArrayList.size());
						// The list is replaced only when the answer holds at least one sticker;
						// otherwise it stays as loadCategory left it.
						stickers.clear();
						for (int i = 0; i < stickerArrayList.size(); i++)
						{
							stickerDatabase.saveDirectoryWall(loadStickerList.category_id, stickerArrayList.get(i));
							stickers.add(stickerArrayList.get(i));
						}						
					}
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			showProgressDialog(false);
			// An empty result leaves the grid unchanged.
			if (stickers.size() > 0)
				stickerAdapter.setItems(stickers);
		}
	}
	
	/**
	 * Looks up stored sticker paths for the category off the main thread and starts a download
	 * only when none come back.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CategoryStickerTask extends AsyncTask<Void, Void, StickerCategoryData>
	{
		StickerCategoryData category;

		CategoryStickerTask(StickerCategoryData category)
		{
			this.category = category;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected StickerCategoryData doInBackground(Void... params)
		{
			try
			{
				// Appends to the list that loadCategory cleared; a database error is logged and
				// leaves the list empty, which leads to a download.
				stickers.addAll(stickerDatabase.getDirectoryWallPaths(category.category_id));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return category;
		}

		@Override
		protected void onPostExecute(StickerCategoryData aVoid)
		{
			super.onPostExecute(aVoid);
			showProgressDialog(false);
			// E.g. a category with three saved paths shows them at once, while one with none
			// triggers downloadCategory.
			if (stickers.size() > 0)
				stickerAdapter.setItems(stickers);
			else
				downloadCategory(aVoid);
		}
	}
	
	
	/**
	 * Builds one dialog lazily, not cancelable and with a transparent window, and reuses it on
	 * every later call; hiding keeps the object for the next show.
	 */
	private void showProgressDialog(boolean shouldShowLoading)
	{
		try
		{
			if (shouldShowLoading)
			{
				if (progressBar == null)
				{
					progressBar = new Dialog(this.getActivityRef());
					progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressBar.setContentView(R.layout.custom_dialog_progress);
					progressBar.setCancelable(false);
					Window window = progressBar.getWindow();
					if (window != null)
					{
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						TextView tv = (TextView) window.findViewById(R.id.txt_message);
						tv.setText(getString(R.string.loading));
						ProgressBar pb = (ProgressBar) window.findViewById(R.id.custom_progress);
						pb.setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				// Checked so repeated show calls from the handler and the tasks do not show it
				// twice.
				if (!progressBar.isShowing())
					progressBar.show();
			}
			else
			{
				if (progressBar != null)
				{
					progressBar.cancel();
					progressBar.hide();
				}
			}
		}
		catch (Exception e)
		{
			try
			{
				Logger.logException(e);
			}
			catch (Exception e1)
			{
				Logger.logException(e1);
			}
		}
	}
	
	/**
	 * Takes the shared ImageLoader instance; a failure is logged and leaves imageLoader null for
	 * the adapter.
	 */
	private void initCacheManager()
	{
		try
		{
			imageLoader = ImageLoader.getInstance();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}
	
	/**
	 * Nulls the parse state, cancels pending requests, dismisses the dialog and detaches both
	 * adapters. An exception at any step is printed and skips the remaining steps, but
	 * super.onDestroy still runs.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			responceStr = null;
			returnType = null;
			metaDataCategory = null;
			if (httpClient != null)
			{
				httpClient.cancelRequests(getActivityRef(), true);
			}
			if (progressBar != null)
			{
				progressBar.dismiss();
			}
			stickers.clear();
			stickerCategories.clear();
			categoryAdapter.clearItems();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
			stickerAdapter.clearItems();
			stickerGrid.removeAllViewsInLayout();
			stickerGrid.setAdapter(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
