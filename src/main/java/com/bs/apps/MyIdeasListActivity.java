/*
 * Shows a vertical list of idea images for one category and lets the user share, download,
 * favourite, edit or set each image as wallpaper. On start, LoadIdeasTask reads cached images and
 * favourite ids from the local database in the background. If nothing is cached, it posts to the
 * images URL at once; otherwise paging starts when the list nears its end. ImagesResponseHandler
 * stores each server reply in the response field, and LoadMoreImagesTask parses it, saves unseen
 * images and uses the loadingMore flag to decide whether another page may be requested. An action
 * on an image not yet on disk reloads its bitmap, saves it with DownloadImageTask and then routes
 * it by a share type code.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ScrollMetrics;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.AppListAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.IdeasImageAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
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
import java.util.List;

public class MyIdeasListActivity extends LocalBaseActivity {
	private String logTag = getClass().getSimpleName();
	private RecyclerView recyclerView;
	private IdeasImageAdapter ideasAdapter;
	private ImageLoader imageLoader;
	private TextView noMediaText;
	/**
	 * Both ids fall back to the same default category id from ShareHelper when the launching
	 * intent lacks the matching extra; both are passed to the database lookups and saves.
	 */
	private String categoryId, parentId;
	private Dialog progressDialog;
	/**
	 * Raw body of the last successful page request, written by ImagesResponseHandler and read by
	 * LoadMoreImagesTask; set to null on failure so the task then reports no more pages.
	 */
	private String response;
	private Type responseType;
	private Category category;
	private AsyncHttpClient httpClient;
	private AppDatabaseHelper imageDatabase;
	/**
	 * Triggers the next page when the user scrolls near the end of the list.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			ScrollMetrics scrollMetrics = ScrollMetrics.of(recyclerView);
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = scrollMetrics.getTotalItemCount();
			int firstVisibleItemPosition = scrollMetrics.getFirstVisibleItem();
			// Fires within five items of the end. Example: 4 children shown, first visible
			// position 12, 20 items in total gives 16 >= 15, so loadMore is true.
			boolean loadMore = ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5));
			Logger.logDebug(logTag, "loadMore:" + loadMore);
			if (loadMore) {
				// The loadingMore flag is true only after a page reported that more may follow.
				// loadMoreImages clears it before posting, so repeated scroll events during one
				// request cannot start a second one.
				if (isLoadingMore()) {
					loadMoreImages();
				}
			}
		}
	};
	/**
	 * Ids of favourited images, filled from the database and kept in step with favourite toggles;
	 * used to mark is_favourite on loaded images.
	 */
	private ArrayList<String> favouriteIds = new ArrayList<String>();
	/**
	 * Ids already in the list. A server image whose id is here is neither saved again nor
	 * appended, so overlapping pages do not create duplicates.
	 */
	private ArrayList<String> loadedIds = new ArrayList<String>();
	private ArrayList<ImageData> ideasImages = new ArrayList<>();
	/**
	 * Gate read by the scroll listener: true means the last load allowed another page and no
	 * request is running.
	 */
	private boolean loadingMore = false;

	@Override protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ideas);
		attachActivity(this);
		initImageLoader();

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
			categoryId = getIntent().getExtras().getString("category_id");
		} else {
			// The default id is used when the caller supplied none; a caller that passes only
			// parent_id still gets this default as its category.
			categoryId = ShareHelper.getDefaultIdeasCategoryId(getActivityRef());
		}
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
			parentId = getIntent().getExtras().getString("parent_id");
		} else {
			parentId = ShareHelper.getDefaultIdeasCategoryId(getActivityRef());
		}
		imageDatabase = new AppDatabaseHelper(getActivityRef());
		recyclerView = findViewById(R.id.list_my_ideas);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivityRef(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The listener is attached before the first load, but it does nothing until a load task
		// sets loadingMore.
		recyclerView.addOnScrollListener(scrollListener);
		ideasAdapter = new IdeasImageAdapter(getActivityRef(), imageLoader);
		recyclerView.setAdapter(ideasAdapter);
		recyclerView.setHasFixedSize(true);
		// Every click inside a row arrives here with the adapter position and the clicked child
		// view.
		ideasAdapter.setOnItemClickListener(this::handleItemClick);
		noMediaText = ((TextView) findViewById(R.id.imgNoMedia));
		noMediaText.setVisibility(View.GONE);
		// Starts the background read of cached images; the first network page, if any, is
		// requested from that task's completion.
		loadIdeas();
		loadNativeBannerAd();
		loadInterstitialAd();
	}

	/**
	 * Reads the ImageData stored as the clicked view's tag and dispatches on the view id; a click
	 * on a view without a tag does nothing.
	 */
	private void handleItemClick(int pos, View view) {
		ImageData photo = (ImageData) view.getTag();
		if (photo != null) {
			if (view.getId() == R.id.img_share) {
				shareImage(photo);
			} else if (view.getId() == R.id.img_share_whatup) {
				// WhatsApp sharing is offered only when that package is installed; otherwise a
				// toast asks the user to install it.
				boolean isInstalled = AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp");
				if (isInstalled) {
					logCustomEvent("share_action", "button_click", "whatsapp_share");
					shareToWhatsapp(photo);
				} else {
					permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
				}
			} else if (view.getId() == R.id.img_edit_image) {
				try {
					// The edit action returns the image URL to the caller and closes this screen,
					// after whatever processDirectAd runs first.
					processDirectAd(() -> finishWithImage(photo));
				} catch (Exception e) {
					Logger.logError(e);
				}
			} else if (view.getId() == R.id.img_download) {
				// Download is skipped with a toast when AppUtils already finds the photo saved.
				boolean savedPhoto = AppUtils.isPhotoSaved(getActivityRef(), photo);
				if (savedPhoto) {
					permissionHelper.showToast(getActivityRef(), getString(R.string.msg_picture_exist_in_memory_card));
				} else {
					downloadImage(photo);
				}
			} else if (view.getId() == R.id.img_setimageas) {
				setAsWallpaper(photo);
			} else if (view.getId() == R.id.lay_my_ideas) {
				processDirectAd(() -> openDetails(pos));
			} else if (view.getId() == R.id.img_favourite) {
				// Toggles favourite state from the database record rather than from the photo's
				// is_favourite field, then mirrors the result in favouriteIds, the local list and
				// the adapter row.
				boolean isFound = imageDatabase.isImageFavouriteExists(photo);
				if (isFound) {
					photo.is_favourite = false;
					imageDatabase.removeImageFavourite(photo);
					if (favouriteIds.size() > 0 && favouriteIds.contains(photo.id)) {
						favouriteIds.remove(photo.id);
					}
				} else {
					photo.is_favourite = true;
					imageDatabase.saveImageFavourite(photo);
					if (!favouriteIds.contains(photo.id)) {
						favouriteIds.add(photo.id);
					}
				}
				// Assumes pos is a valid index into ideasImages, which holds when the list and the
				// adapter show the same items.
				ideasImages.set(pos, photo);
				ideasAdapter.updateImage(pos, photo);
			}

		}
	}

	/**
	 * Sends the same sized image URL back under both image_path and crop_path with RESULT_OK.
	 */
	private void finishWithImage(ImageData photo) {
		String crop_path = ApiConfig.buildImageUrlBySize(photo);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("image_path", crop_path);
		returnIntent.putExtra("crop_path", crop_path);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	private void openDetails(int pos) {
		Intent detailsIntent = new Intent(getActivityRef(), MyIdeasDetailsActivity.class);
		detailsIntent.putExtra("category_id", categoryId);
		detailsIntent.putExtra("image_position", pos);
		// The details screen may return edit paths, which onActivityResult forwards to this
		// screen's caller.
		startActivityForResult(detailsIntent, RequestCodes.DETAILS_REQUEST);
	}

	/**
	 * Empties the list before the task refills it. favouriteIds and loadedIds are not cleared
	 * here, so ids from an earlier call stay in them.
	 */
	public void loadIdeas() {
		try {
			ideasImages.clear();
			LoadIdeasTask taskRunner = new LoadIdeasTask();
			taskRunner.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Online only. A photo already saved goes straight to the share dialog; otherwise it is
	 * fetched and saved with share type 2, and the dialog opens after the save.
	 */
	public void shareImage(ImageData photo) {
		boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
		if (!isConnected) {
			permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		boolean isFound = AppUtils.isPhotoSaved(getActivityRef(), photo);
		if (isFound) {
			String filePath = AppUtils.findSavedPhoto(photo);
			if (filePath != null && filePath.length() > 0) {
				showShareDialog(getActivityRef(), filePath);
			}
		} else {
			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.share_type = 2;
			try {
				// prepareShare runs only when a pictures directory path can be obtained; an empty
				// or null path makes the action silently do nothing.
				String appDirectory = AppUtils.getPicturesDirectory(getActivityRef(), true);
				if (appDirectory != null && appDirectory.length() != 0) {
					prepareShare(queue);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * Same flow as shareImage but targets the WhatsApp package, and uses share type 3 when the
	 * photo must be fetched first.
	 */
	public void shareToWhatsapp(ImageData photo) {
		boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
		if (!isConnected) {
			permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		boolean isFound = AppUtils.isPhotoSaved(getActivityRef(), photo);
		if (isFound) {
			String filePath = AppUtils.findSavedPhoto(photo);
			if (filePath != null && filePath.length() > 0) {
				shareWithPackage(getActivityRef(), filePath, "com.whatsapp");
			}
		} else {
			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.share_type = 3;
			try {
				String appDirectory = AppUtils.getPicturesDirectory(getActivityRef(), true);
				if (appDirectory != null && appDirectory.length() != 0) {
					prepareShare(queue);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * Uses the pseudo package name set_wallpaper, which launchShareIntent turns into a set-as
	 * chooser; share type 1 is used when the photo must be fetched first.
	 */
	private void setAsWallpaper(ImageData photo) {
		boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
		if (!isConnected) {
			permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		boolean isFound = AppUtils.isPhotoSaved(getActivityRef(), photo);
		if (isFound) {
			String filePath = AppUtils.findSavedPhoto(photo);
			if (filePath != null && filePath.length() > 0) {
				shareWithPackage(getActivityRef(), filePath, "set_wallpaper");
			}
		} else {
			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.share_type = 1;
			try {
				String appDirectory = AppUtils.getPicturesDirectory(getActivityRef(), true);
				if (appDirectory != null && appDirectory.length() != 0) {
					prepareShare(queue);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * Always fetches and saves again, even if called for an existing photo; share type 0 ends with
	 * a success toast instead of opening another app.
	 */
	private void downloadImage(ImageData photo) {
		boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
		if (!isConnected) {
			permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		MyQueue queue = new MyQueue();
		queue.photo = photo;
		queue.share_type = 0;
		try {
			String appDirectory = AppUtils.getPicturesDirectory(getActivityRef(), true);
			if (appDirectory != null && appDirectory.length() != 0) {
				prepareShare(queue);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Removes the sized image URL from the image loader's memory and disk caches so loadImage
	 * fetches it again, then saves the bitmap in the background.
	 */
	public void prepareShare(MyQueue share) {
		String url_path = ApiConfig.buildImageUrlBySize(share.photo);
		Logger.logDebug(logTag, "url_path:" + url_path);
		MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
		imageLoader.loadImage(url_path, new ImageLoadingListener() {

			@Override public void onLoadingStarted(String imageUri, View view) {
				// The loading dialog opened here stays up on success until DownloadImageTask
				// finishes; the failure, cancel and null-bitmap paths close it.
				showLoadingDialog(true);
			}

			@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showLoadingDialog(false);
				permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
			}

			@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					new DownloadImageTask(share, loadedImage).execute();
				} else {
					showLoadingDialog(false);
					permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
				}
			}

			@Override public void onLoadingCancelled(String imageUri, View view) {
				showLoadingDialog(false);
			}
		});
	}

	/**
	 * Resolves the saved file through AppUtils.findSavedPhoto rather than the path the save
	 * returned, then dispatches on share_type: 1 wallpaper, 2 app list dialog, 3 WhatsApp, 4
	 * Instagram, any other value a success toast.
	 */
	public void shareDownloadedImage(MyQueue share) {
		String filePath = AppUtils.findSavedPhoto(share.photo);
		if (filePath != null && filePath.length() > 0) {
			Logger.logDebug(logTag, "sdcardPath:" + filePath);
			File file = new File(filePath);
			AppUtils.removeMediaFile(getActivityRef(), file);
			if (share.share_type == 1) {
				shareWithPackage(getActivityRef(), filePath, "set_wallpaper");
			} else if (share.share_type == 2) {
				showShareDialog(getActivityRef(), filePath);
			} else if (share.share_type == 3) {
				shareWithPackage(getActivityRef(), filePath, "com.whatsapp");
			} else if (share.share_type == 4) {
				shareWithPackage(getActivityRef(), filePath, "com.instagram.android");
			} else {
				permissionHelper.showToast(getActivityRef(), getString(R.string.msg_downloaded_successfully));
			}
		}
	}

	/**
	 * Lists every activity that accepts ACTION_SEND for this file's image type and shows them in a
	 * dialog; choosing one shares the file with that package and closes the dialog.
	 */
	public void showShareDialog(Activity activity, String filePath) {
		// The path must contain a dot, or substring throws. Example: a path ending in photo.jpg
		// gives .jpg, then jpg, so the type is image/jpg.
		String extension = filePath.substring(filePath.lastIndexOf(".")).replace(".", "");
		Log.e(logTag, "picUri extension : " + extension);
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(filePath);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.setType("image/" + extension);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		PackageManager pManager = activity.getPackageManager();
		ArrayList<AppDetails> appList = new ArrayList<AppDetails>();
		List<ResolveInfo> resInfo = pManager.queryIntentActivities(intent, 0);
		for (int j = 0; j < resInfo.size(); j++) {
			AppDetails app = new AppDetails();
			app.packagename = resInfo.get(j).activityInfo.packageName;
			// Casting the label to String assumes loadLabel returns a String and not another
			// CharSequence type.
			app.app_name = (String) resInfo.get(j).loadLabel(activity.getPackageManager());
			app.drawable = resInfo.get(j).loadIcon(activity.getPackageManager());
			appList.add(app);
		}
		final Dialog shareDialog = new Dialog(activity);
		Window window = shareDialog.getWindow();
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is built and shown only when it has a window; otherwise the method ends with
		// nothing shown.
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			shareDialog.setContentView(R.layout.list_default_share_apps);
			TextView txtTitle = (TextView) window.findViewById(R.id.dialogtitle);
			txtTitle.setText(R.string.lbl_share_image_via);
			final RecyclerView grdCategories = (RecyclerView) window.findViewById(R.id.list_share_apps);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			grdCategories.setLayoutManager(layoutManager);
			grdCategories.setHasFixedSize(true);
			final AppListAdapter categoryAdapter = new AppListAdapter();
			grdCategories.setAdapter(categoryAdapter);
			categoryAdapter.setItems(appList);
			categoryAdapter.setOnItemClickListener(appDetails -> shareViaApp(activity, filePath, shareDialog, appDetails));
			// On dismiss, the app list, adapter and RecyclerView are emptied so the dialog keeps
			// no rows alive.
			shareDialog.setOnDismissListener(dialog -> clearShareDialog(appList, categoryAdapter, grdCategories, dialog));
			shareDialog.show();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			// The size is set after show(), using the window's current attributes as a base.
			// Example: a 1080 by 1920 pixel display gives a 972 by 1728 dialog.
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = (int) (width * 0.9f);
			layoutParams.height = (int) (height * 0.9f);
			window.setAttributes(layoutParams);
		}
	}

	private void shareViaApp(Activity activity, String filePath, Dialog shareDialog, AppDetails appDetails) {
		shareWithPackage(activity, filePath, appDetails.packagename);
		shareDialog.dismiss();
	}

	private static void clearShareDialog(ArrayList<AppDetails> appList, AppListAdapter categoryAdapter, RecyclerView grdCategories, DialogInterface dialog) {
		try {
			appList.clear();
			categoryAdapter.clear();
			grdCategories.removeAllViews();
			grdCategories.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every share route passes through here. It checks the network, then runs the media scan and
	 * launch inside processDirectAd.
	 */
	public void shareWithPackage(Activity activity, String filePath, String packageName) {
		boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
		if (!isConnected) {
			permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		processDirectAd(() -> scanAndShare(filePath, activity, packageName));
	}

	private void scanAndShare(String filePath, Activity activity, String packageName) {
		try {
			File media = new File(filePath);
			// Only an existing regular file is scanned; for a missing path nothing happens and no
			// message is shown.
			if (media.isFile()) {
				// The scan gives the content Uri used in the share intents instead of the plain
				// file path.
				MediaScannerConnection.scanFile(activity, new String[]{media.toString()}, null, (path, picUri) -> shareAfterScan(activity, packageName, path, picUri));
			}
		} catch (Exception ex) {
			Logger.logError(ex);
			permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
		}
	}

	private void shareAfterScan(Activity activity, String packageName, String path, Uri picUri) {
		try {
			// The scan completion callback is not assumed to run on the main thread, so the intent
			// is started through runOnUiThread.
			activity.runOnUiThread(() -> launchShareIntent(picUri, path, packageName, activity));
		} catch (Exception e) {
			Logger.logError(e);
			permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
		}
	}

	/**
	 * Chooses the intent from packageName. set_wallpaper opens an attach-data chooser, a
	 * com.facebook prefix sends the image as a one-item multiple send, and any other non-empty
	 * package gets a single send with share text. A null or empty name opens a plain image viewer.
	 */
	private void launchShareIntent(Uri picUri, String picPath, String packageName, Activity activity) {
		Logger.logDebug(logTag, "picUri : " + picUri);
		Logger.logDebug(logTag, "picPath : " + picPath);
		String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
		Logger.logDebug(logTag, "picUri extension : " + extension);
		if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
			try {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(picUri, "image/" + extension);
				intent.putExtra("mimeType", "image/" + extension);
				Intent chooser = Intent.createChooser(intent, "Set as:");
				// The chooser is started only if some activity handles ACTION_ATTACH_DATA for this
				// type; if none does, a view intent for the image is started instead.
				List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfoList.size() > 0) {
					activity.startActivityForResult(chooser, RequestCodes.SHARE_REQUEST);
				} else {
					Intent viewIntent = new Intent();
					viewIntent.setAction(Intent.ACTION_VIEW);
					viewIntent.setDataAndType(picUri, "image/" + extension);
					activity.startActivityForResult(viewIntent, RequestCodes.SHARE_REQUEST);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// For every named target except WhatsApp, the share text is also copied to the
				// clipboard with a toast. Targets may drop EXTRA_TEXT, so the user can paste it.
				if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), ShareHelper.getShareText(activity));
					assert clipboard != null;
					clipboard.setPrimaryClip(clip);
					permissionHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
			if (packageName != null && packageName.length() != 0) {
				if (packageName.startsWith("com.facebook")) {
					try {
						ArrayList<Uri> imageUris = new ArrayList<Uri>();
						imageUris.add(picUri);
						Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
						intent.setType("image/" + extension);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// setPackage limits the intent to the chosen app. If that app has no
						// matching activity, startActivityForResult throws and the catch only
						// prints it.
						intent.setPackage(packageName);
						activity.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, picUri);
						intent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(activity));
						intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
						intent.setType("image/" + extension);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setPackage(packageName);
						activity.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(picUri, "image/" + extension);
					activity.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initImageLoader() {
		try {
			// Reuses the process-wide singleton; it must already be set up elsewhere before images
			// can load.
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	/**
	 * Called after a page or cached load reports that more items may exist; re-enables the scroll
	 * trigger.
	 */
	public void startLoadingMore() {
		loadingMore = true;
	}

	public void stopLoadingMore() {
		loadingMore = false;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * Requests the next page from the server, using the adapter's current item count as the
	 * offset. Example: with 40 items shown, the request carries 40.
	 */
	public void loadMoreImages() {
		try {
			boolean isConnected = AppUtils.isNetworkAvailable(getActivityRef());
			if (isConnected) {
				RequestParams params = ApiConfig.buildImageParams(getActivityRef(), categoryId, String.valueOf(ideasAdapter.getItemCount()));
				Logger.logDebug(logTag, "params:" + params);
				// The flag is cleared before the request, so the handler's onFinish sees it false
				// and parses the reply. Scrolling cannot start another request meanwhile.
				stopLoadingMore();
				if (httpClient != null) {
					// Cancels any request still running from an earlier client before a new client
					// replaces it.
					httpClient.cancelRequests(getActivityRef(), true);
				}
				httpClient = new AsyncHttpClient();
				AppUtils.configureHttpRequest(getActivityRef(), httpClient, true);
				httpClient.post(getActivityRef(), ApiConfig.buildIdeasImagesUrl(), params, new ImagesResponseHandler());

			} else {
				// Offline, no request is made and loadingMore stays as it was, so a later scroll
				// near the end tries again.
				permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Hands the current list to the application object, where the details screen may read it; a
	 * context whose application is not MyApplication only logs the cast error.
	 */
	public void saveImagesToApp(Context context, ArrayList<ImageData> imageList) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			application.setImageList(imageList);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Replaces the local list with the application's copy, so both hold the same items after a
	 * load.
	 */
	public void restoreImagesFromApp(Context context) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			ideasImages.clear();
			ideasImages.addAll(application.getImageList());
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	/**
	 * Shows the empty text only when the list has no items, then gives the adapter the whole list
	 * each time.
	 */
	private void refreshView() {
		if (ideasImages != null && ideasImages.size() > 0) {
			if (noMediaText.getVisibility() == View.VISIBLE) {
				noMediaText.setVisibility(View.GONE);
			}
		} else {    //empty records
			if (noMediaText.getVisibility() == View.GONE) {
				noMediaText.setVisibility(View.VISIBLE);
			}
		}
		ideasAdapter.setImages(ideasImages);
	}
	/**
	 * Handles one page request. onSuccess keeps the body, onFailure drops it, and onFinish, which
	 * the library calls after either, either parses the body or just closes the dialog.
	 */
	private class ImagesResponseHandler extends AsyncHttpResponseHandler {
		@Override public void onStart() {
			super.onStart();
			showLoadingDialog(true);
		}

		@Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				// The charset name comes from a string resource. An unsupported name throws here
				// and leaves response at its previous value.
				MyIdeasListActivity.this.response = new String(response, getString(R.string.lbl_utf8));
				if (MyIdeasListActivity.this.response.length() > 0) {
					Logger.logDebug(logTag, "getImages response:" + MyIdeasListActivity.this.response);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// loadMoreImages has just cleared the flag, so this branch normally runs the parse
			// task, which hides the dialog when done.
			if (!isLoadingMore()) {
				new LoadMoreImagesTask().execute();
			} else {
				showLoadingDialog(false);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				Logger.logDebug(logTag, "error:" + error.getMessage());
				MyIdeasListActivity.this.response = null;
				showLoadingDialog(false);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadIdeasTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}

		@Override protected Boolean doInBackground(Void... params) {
			try {
				// addAll appends, so a second run adds the same favourite ids again; contains
				// checks still work with repeats.
				favouriteIds.addAll(imageDatabase.getImageFavouriteIds());
				Logger.logDebug(logTag, "imageDataFavouriteIdsArrayList size:" + favouriteIds.size());
				// "-999" is the favourites category, loaded only from the local database
				if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
					ideasImages.addAll(imageDatabase.getImageFavourites());
					for (int i = 0; i < ideasImages.size(); i++) {
						loadedIds.add(ideasImages.get(i).id);
					}
				} else {
					// Cached images for this category and parent are read first and marked
					// favourite when their id is in favouriteIds. Their ids go into loadedIds so
					// later pages skip them.
					ideasImages.addAll(imageDatabase.getIdeasImages(categoryId,parentId));
					if (ideasImages.size() > 0) {
						for (int i = 0; i < ideasImages.size(); i++) {
							loadedIds.add(ideasImages.get(i).id);
							if (favouriteIds.size() > 0 && favouriteIds.contains(ideasImages.get(i).id)) {
								ideasImages.get(i).is_favourite = true;
							}
						}
					}
				}
				saveImagesToApp(getActivityRef(), ideasImages);
				restoreImagesFromApp(getActivityRef());
				Logger.logDebug(logTag, "ideasImageDatas size:" + ideasImages.size());
				// True for a normal category, so paging may continue; false for the favourites
				// category, which never pages.
				return (!(categoryId != null && categoryId.equalsIgnoreCase("-999")));
			} catch (Exception e) {
				Logger.logError(e);
				return false;
			}
		}

		@Override protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showLoadingDialog(false);
			Logger.logDebug(logTag, "result :" + result);
			try {
				if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
					refreshView();
					stopLoadingMore();
				} else {
					// With cached items the list is shown at once and paging is enabled after
					// layout; with none, the first page is requested straight away.
					if (ideasImages.size() > 0) {
						refreshView();
						// Posting to the RecyclerView delays enabling the scroll trigger until
						// after the queued layout, so the refresh's own layout pass does not
						// request a page early.
						recyclerView.post(() -> updateLoadMore(result));
					} else {
						loadMoreImages();
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		private void updateLoadMore(Boolean result) {
			if (!result) {
				stopLoadingMore();
			} else {
				startLoadingMore();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadMoreImagesTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}

		@Override protected Boolean doInBackground(Void... params) {
			try {
				if (response != null && response.length() > 0) {
					Logger.logDebug(logTag, "response:" + response);
					responseType = new TypeToken<Category>() {
					}.getType();
					category = new Gson().fromJson(response, responseType);
					// A status code of 0 means no more pages. Only status code 1 with a non-empty
					// image list changes anything; any other result falls through to false.
					if (category != null && category.statuscode == 0) {
						return false;
					} else if (category != null && category.statuscode == 1 &&
							category.imageData != null && !category.imageData.isEmpty()) {
						for (int i = 0; i < category.imageData.size(); i++) {
							if (!loadedIds.contains(category.imageData.get(i).id)) {
								// New images are stored in the database under the current category
								// and parent ids, so the next visit shows them before any network
								// call.
								imageDatabase.saveIdeasImage(category.imageData.get(i), categoryId,parentId);
								loadedIds.add(category.imageData.get(i).id);
								ideasImages.add(category.imageData.get(i));
							}
							if (favouriteIds.size() > 0 && favouriteIds.contains(category.imageData.get(i).id)) {
								// The favourite mark is set after the image may already be in
								// ideasImages; as the list holds the same object, the row still
								// shows it.
								category.imageData.get(i).is_favourite = true;
							}
						}
						saveImagesToApp(getActivityRef(), ideasImages);
						restoreImagesFromApp(getActivityRef());
						// A full page of 20 or more images allows another request. Example: 20
						// returned gives true, and 12 returned gives false, which ends paging.
						return (category.imageData.size() >= 20);
					}
				}
				return false;
			} catch (Exception e) {
				Logger.logError(e);
				return false;
			}
		}

		@Override protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showLoadingDialog(false);
			Logger.logDebug(logTag, "result:" + result);
			refreshView();
			// Paging is re-enabled or kept off only after the refreshed list has been laid out.
			recyclerView.post(() -> updateLoadMore(result));
		}
		private void updateLoadMore(Boolean result) {
			if (!result) {
				stopLoadingMore();
			} else {
				startLoadingMore();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class DownloadImageTask extends AsyncTask<String, Void, String> {
		private MyQueue queue;
		private Bitmap bitmap;
		private int quality = 100;
		private String format = "jpg";
		private String fileName = "";

		DownloadImageTask(MyQueue queue, Bitmap bitmap) {
			this.queue = queue;
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override protected String doInBackground(String... urls) {
			String filePath = null;
			try {
				// The file name joins a fixed prefix with the photo's id and name, which gives
				// each photo its own name.
				fileName = "Status On My Photo_" + queue.photo.id + "_" + queue.photo.name;
				if (bitmap != null) {
					try {
						// Saves at full quality 100 as jpg; any error leaves filePath null, which
						// onPostExecute reports as a failed save.
						filePath = AppUtils.saveBitmap(getActivityRef(), bitmap, fileName, quality, format);
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				showLoadingDialog(false);
				if (result != null && result.length() != 0) {
					Logger.logDebug(logTag, "Wallpaper has been download successfully.");
					File file = new File(result);
					// The returned path is checked on disk before sharing. If the file is absent,
					// it is removed from downloads and a no-images toast is shown.
					if (file.exists()) {
						shareDownloadedImage(queue);
					} else {
						AppUtils.removeFromDownloads(getActivityRef(), file);
						permissionHelper.showToast(getActivityRef(), getString(R.string.msg_no_images_found));
					}
				} else {
					permissionHelper.showToast(getActivityRef(), getString(R.string.msg_failed_to_save_image));
				}
			} catch (Exception e) {
				permissionHelper.showToast(getActivityRef(), getString(R.string.msg_failed_to_save_image));
				Logger.logError(e);
			}
		}

	}

	/**
	 * Keeps one lazily built, non-cancelable progress dialog for the activity. Showing twice does
	 * not stack, and hiding keeps the dialog for reuse.
	 */
	private void showLoadingDialog(boolean show) {
		try {
			if (show) {
				try {
					if (progressDialog == null) {
						progressDialog = new Dialog(getActivityRef());
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(R.layout.custom_dialog_progress);
						progressDialog.setCancelable(false);
						Window window = progressDialog.getWindow();
						if (window != null) {
							window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
							((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
						}
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			} else {
				try {
					if (progressDialog != null) {
						// cancel() followed by hide() closes the dialog, and the field is kept so
						// the next show reuses the same instance.
						progressDialog.cancel();
						progressDialog.hide();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the details screen with both edit paths non-empty is
		// forwarded to this screen's caller, ending this screen as finishWithImage does.
		if (requestCode == RequestCodes.DETAILS_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
				String crop_path = data.getStringExtra("crop_path");
				String image_path = data.getStringExtra("image_path");
				if (crop_path != null && crop_path.length() != 0 && image_path != null && image_path.length() != 0) {
					Logger.logDebug(logTag, "crop_path::" + crop_path);
					Logger.logDebug(logTag, "image_path::" + image_path);
					try {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("image_path", image_path);
						returnIntent.putExtra("crop_path", crop_path);
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops the stored response and parsed data and detaches the adapter before the base class
		// is destroyed; any error here is printed so super.onDestroy still runs.
		try {
			response = null;
			responseType = null;
			category = null;
			ideasImages.clear();
			ideasAdapter.clear();
			recyclerView.removeAllViewsInLayout();
			recyclerView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
