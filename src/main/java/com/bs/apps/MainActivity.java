/*
 * Runs the main photo editing screen, where a background picture sits in a frame and the user
 * layers text, image stickers, a magic brush drawing, a border foreground and a snap-text banner
 * over it, then saves the whole frame as one image. Toolbar clicks first turn off the brush and
 * the edit panels, then open a picker screen under a fixed request code. onActivityResult turns
 * each returned path into a new background, layer or text change. The field currentView holds the
 * selected layer: touches, long presses and double taps set it, updateEditPanels shows the panel
 * that matches it, and hideEditPanels hides the panels and clears it. contentDirty is set by edits
 * and decides whether back asks to save; images load through ImageLoader callbacks that share one
 * progress dialog.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.magicBrushView.BrushLibrary;
import com.android.magicBrushView.MagicBrushView;
import com.android.multitouch.TouchCallback;
import com.android.objects.MetaDataCategory;
import com.android.snapTextView.SnapTextListener;
import com.android.snapTextView.SnapTextView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.BrushAdapter;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.FontAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.ColorPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;
import com.google.gson.Gson;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.StickerView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.TextEntityView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui.ProgressDrawable;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.utils.FontProvider;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.UriPathUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers such as getActivityRef, processDirectAd, attachActivity, hasStoragePermissions,
 * requestStoragePermission and the ad loaders are not defined in this class, so they come from
 * LocalBaseActivity or its ancestors; onCreate calls attachActivity(this) before any of them is
 * used.
 */
public class MainActivity extends LocalBaseActivity {
	private String logTag = getClass().getSimpleName();
	/**
	 * Set by initImageLoader; stays null if getInstance threw, and every brush thumbnail, border,
	 * sticker, texture and background load goes through it.
	 */
	private ImageLoader imageLoader;
	private DialogHelper dialogHelper = new DialogHelper();
	private FrameLayout mainFrame;
	private ImageView backgroundImage;

	private BrushLibrary brushResProvider;
	private MagicBrushView magicBrushView;
	private ImageView brushDeleteButton;
	private ImageView brushUndoButton;
	private ImageView closeBrushButton;
	private LinearLayout brushLayout;
	private LinearLayout magicBrushEditPanel;
	private ImageView stickerDeleteButton;
	private ImageView stickerVisibleButton;
	private ImageView closeStickerButton;
	private LinearLayout stickerEditPanel;
	private SnapTextView snapTextView;
	private Dialog progressDialog;
	/**
	 * Set by every edit path (brush selection, new layers, background changes, panel updates) and
	 * never reset; onBackPressed reads it to choose between the save dialog and leaving at once.
	 */
	private boolean contentDirty = false;
	private BrushAdapter brushAdapter;
	/**
	 * Asset URIs for the brush thumbnails; the index of each entry is the position later handed to
	 * BrushLibrary.getBrush.
	 */
	private ArrayList<String> brushPaths = new ArrayList<String>();
	/**
	 * Makes loadBrushThumbnails run only on the first magic brush click.
	 */
	private boolean brushesLoaded = false;
	/**
	 * The one alert dialog this screen tracks; dismissAlertDialog closes and nulls it before any
	 * new delete or save dialog is built, so two of them never stack.
	 */
	private AlertDialog alertDialog;

	protected FrameLayout stickerContainer;
	protected View textEditPanel;
	protected View imageEditPanel;
	protected SeekBar opacitySeekBar;
	private SeekBar alphaSeekBar;
	protected FontProvider fontProvider;
	/**
	 * The layer being edited, or null when nothing is selected; it may be a TextEntityView, a
	 * StickerView or the SnapTextView, and every panel button checks its type before acting.
	 */
	protected View currentView;

	/**
	 * The last full-size background bitmap, kept so createCroppedBitmap can scale it to the frame;
	 * colour backgrounds are stored here too.
	 */
	private Bitmap originalBitmap;
	private Bitmap scaledBitmap;
	/**
	 * Frame size cached from the first non-zero measurement of mainFrame; see createCroppedBitmap
	 * for why it is not read again later.
	 */
	private int frameHeight;
	private int frameWidth;
	/**
	 * File chosen in the system picker under request 292; onImagePicked reads it.
	 */
	private File selectedFile;

	/**
	 * Local path or http(s) URL of the source picture; loadInitialImage uses cropPath only when
	 * both this and cropPath are non-empty.
	 */
	private String imagePath;
	private String cropPath;
	/**
	 * Text handed in at launch; bindViews adds it as a text layer once the screen has had time to
	 * lay out.
	 */
	private String textPath;

	/**
	 * Reads the three optional launch extras, then sets up the loader, views and ads in that
	 * order: bindViews builds the BrushAdapter with imageLoader and calls loadInitialImage, so the
	 * loader has to exist first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		attachActivity(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Each extra is read on its own; a missing key leaves the matching field null, which later
		// falls back to the default background or to no initial text.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
			imagePath = getIntent().getExtras().getString("image_path");
			Logger.debug(logTag, "image_path::" + imagePath);
		}

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
			cropPath = getIntent().getExtras().getString("crop_path");
			Logger.debug(logTag, "crop_path::" + cropPath);
		}

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_path")) {
			textPath = getIntent().getExtras().getString("text_path");
			Logger.debug(logTag, "text_path::" + textPath);
		}

		initImageLoader();
		bindViews();
		loadNativeBannerAd();
		loadInterstitialAd();
	}

	/**
	 * ImageLoader.getInstance returns the shared loader; an exception is only logged, leaving
	 * imageLoader null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Finds every control, wires its listener and puts the brush, sticker and brush-edit panels
	 * into their hidden start state, then starts the first background load and schedules any
	 * launch text.
	 */
	private void bindViews() {
		ImageView imageSave = (ImageView) findViewById(R.id.imagesave);
		imageSave.setOnClickListener(saveClickListener);
		findViewById(R.id.img_add_text).setOnClickListener(addTextClickListener);
		findViewById(R.id.img_add_phoho).setOnClickListener(addPhotoClickListener);
		findViewById(R.id.img_add_sticker).setOnClickListener(stickerClickListener);
		findViewById(R.id.img_add_tattoos).setOnClickListener(tattoosClickListener);
		findViewById(R.id.img_main_photo_snap_text).setOnClickListener(snapTextClickListener);
		findViewById(R.id.img_add_border).setOnClickListener(borderClickListener);
		findViewById(R.id.img_add_bg_background).setOnClickListener(bgClickListener);
		findViewById(R.id.img_main_magic_brush).setOnClickListener(magicBrushClickListener);

		findViewById(R.id.img_add_bg_color).setOnClickListener(bgColorClickListener);

		brushDeleteButton = (ImageView) findViewById(R.id.img_brush_delete);
		brushDeleteButton.setOnClickListener(brushControlListener);
		brushUndoButton = (ImageView) findViewById(R.id.img_brush_undo);
		brushUndoButton.setOnClickListener(brushControlListener);
		closeBrushButton = (ImageView) findViewById(R.id.img_close_brush);
		closeBrushButton.setOnClickListener(brushControlListener);
		brushLayout = (LinearLayout) findViewById(R.id.layout_brush);
		brushLayout.setVisibility(View.GONE);
		RecyclerView brushList = (RecyclerView) findViewById(R.id.list_brush);
		// Thumbnails scroll in one horizontal row.
		brushList.setLayoutManager(new LinearLayoutManager(getActivityRef(), LinearLayoutManager.HORIZONTAL, false));
		brushAdapter = new BrushAdapter(imageLoader);
		brushList.setAdapter(brushAdapter);
		// The adapter reports the clicked position together with the item view, whose tag
		// onBrushSelected checks.
		brushAdapter.setOnItemClickListener((position, view) -> onBrushSelected(position, view));

		fontProvider = new FontProvider(getResources());
		stickerContainer = (FrameLayout) findViewById(R.id.main_sticker_view);
		textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
		imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);
		opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seek);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
		alphaSeekBar = (SeekBar) findViewById(R.id.sb_alpha);
		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		bindTextEntityButtons();

		mainFrame = (FrameLayout) findViewById(R.id.frm_main);
		backgroundImage = (ImageView) findViewById(R.id.img_bg);
		// Brush resources come from this shared library, indexed by the same positions as
		// brushPaths.
		brushResProvider = BrushLibrary.getInstance(getActivityRef());
		magicBrushView = (MagicBrushView) findViewById(R.id.magic_brush_view);
		snapTextView = (SnapTextView) findViewById(R.id.drag_snap_txt_view);
		// The snap banner starts empty and invisible; it only appears after the text editor
		// returns under request 555.
		snapTextView.setSnapText("");
		snapTextView.setVisibility(View.INVISIBLE);
		snapTextView.setSnapListener(snapTextCallback);

		stickerDeleteButton = (ImageView) findViewById(R.id.img_sticker_delete);
		stickerDeleteButton.setOnClickListener(stickerControlListener);
		stickerVisibleButton = (ImageView) findViewById(R.id.img_sticker_visible);
		stickerVisibleButton.setOnClickListener(stickerControlListener);
		closeStickerButton = (ImageView) findViewById(R.id.img_close_sticker);
		closeStickerButton.setOnClickListener(stickerControlListener);
		magicBrushEditPanel = (LinearLayout) findViewById(R.id.lay_edit_magic_brush);
		magicBrushEditPanel.setVisibility(View.GONE);
		stickerEditPanel = (LinearLayout) findViewById(R.id.lay_edit_sticker);
		stickerEditPanel.setVisibility(View.GONE);

		// Called after all views are found, because the load callbacks resize mainFrame,
		// stickerContainer and backgroundImage.
		loadInitialImage();

		try {
			if (textPath != null && textPath.length() != 0) {
				try {
					Logger.debug(logTag, "text_path::" + textPath);
					// The 1.5 second delay gives the background time to load and scale before the
					// text layer is added; addTextStickerLater then posts once more to the
					// container's queue.
					new Handler().postDelayed(() -> applyPendingText(), 1500);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores items whose view tag is null or empty; otherwise the brush for this position is set
	 * half a second later.
	 */
	private void onBrushSelected(int position, View view) {
		String path = (String) view.getTag();
		if (path != null && path.length() != 0) {
			new Handler().postDelayed(() -> showMagicBrush(position), 500);
		}
	}

	/**
	 * Show magic brush.
	 */
	private void showMagicBrush(int position) {
		// Turning brushDisabled off is what lets the brush view draw; every path that closes the
		// brush panel sets it back to true.
		contentDirty = true;
		magicBrushView.setMagicBrushRes(brushResProvider.getBrush(getActivityRef(), position));
		magicBrushView.brushDisabled = false;
	}

	private void applyPendingText() {
		addTextStickerLater(textPath);
	}

	private void loadInitialImage() {
		if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
			Logger.debug(logTag, "crop_path::" + cropPath);
			Logger.debug(logTag, "image_path::" + imagePath);
			try {
				if (!cropPath.startsWith("https://") && !cropPath.startsWith("http://")) {
					loadBackgroundImage("file:///" + cropPath);
				} else {
					loadBackgroundImage(cropPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadBackgroundImage("drawable://" + R.drawable.default_bg);
		}
	}

	/**
	 * One dialog is built on first use and reused by every loader callback; it cannot be cancelled
	 * by the user, so only a later showProgressDialog(false) closes it.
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
						((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
						((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				// Several callbacks may ask to show it in a row, and this check keeps a second
				// show call off a dialog that is already up.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} else {
				// Closing before the dialog was ever built is a no-op.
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
	 * Fills the list with 25 fixed asset thumbnails, icon_brush1 to icon_brush25, so list position
	 * 0 maps to icon_brush1 and position 24 to icon_brush25; clear() runs first, so the list never
	 * holds duplicates.
	 */
	private void loadBrushThumbnails() {
		try {
			brushPaths.clear();
			brushPaths.add("assets://MagicBrushThumb/icon_brush1.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush2.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush3.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush4.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush5.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush6.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush7.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush8.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush9.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush10.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush11.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush12.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush13.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush14.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush15.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush16.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush17.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush18.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush19.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush20.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush21.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush22.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush23.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush24.png");
			brushPaths.add("assets://MagicBrushThumb/icon_brush25.png");
			brushAdapter.setBrushPaths(brushPaths);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Add border option click handler.
	 */
	private void onAddBorderClicked(View v) {
		try {
			// The brush is switched off and the selection dropped before the border picker opens,
			// and the same order is used by the other toolbar handlers.
			hideAllViews(null);
			hideEditPanels();

			processDirectAd(() -> openBorderPicker());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open border picker.
	 */
	private void openBorderPicker() {
		Intent borderPickerIntent = new Intent(getActivityRef(), BorderActivity.class);
		// Request code 312; onActivityResult reads border_path from the result and passes it to
		// loadBorderImage.
		startActivityForResult(borderPickerIntent, 312);
	}

	/**
	 * Load border image.
	 */
	private void loadBorderImage(String file_path) {
		// Loads the border without a target size and hands the bitmap to setForegroundBitmap; the
		// progress dialog is shown on start and closed on failure, cancel or completion.
		Logger.debug(logTag, "file_path:" + file_path);
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Logger.debug(logTag, "onLoadingStarted");
				showProgressDialog(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.debug(logTag, "onLoadingFailed");
				showProgressDialog(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Logger.debug(logTag, "Image Loaded");
				showProgressDialog(false);
				setForegroundBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Logger.debug(logTag, "onLoadingCancelled");
				showProgressDialog(false);
			}
		};

		imageLoader.loadImage(file_path, imageLoadingListener);
	}

	/**
	 * Set foreground drawable.
	 */
	private void setForegroundBitmap(Bitmap loadedImage) {
		// A null bitmap leaves the current foreground in place.
		if (loadedImage != null) {
			try {
				BitmapDrawable otherDrawable = new BitmapDrawable(getResources(), loadedImage);
				// A FrameLayout foreground is drawn over all its children, so the border covers
				// the background, the stickers and the brush drawing.
				mainFrame.setForeground(otherDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Build alert dialog to delete SnapTextView.
	 */
	public void showDeleteSnapTextDialog() {
		// Builds a two-button confirmation for clearing the snap banner; any earlier tracked
		// dialog is closed first.
		try {
			// Dismiss Dialog
			dismissAlertDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef()));
			builder.setMessage(R.string.msg_delete_snap_text_view);
			// Not cancelable, so only the delete or cancel button closes it.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.btn_del, (dialog, which) -> confirmDeleteSnapText(dialog, which));
			builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> cancelSnapTextDelete(dialog, which));

			alertDialog = builder.create();
			alertDialog.show();
			// The buttons are coloured after show() because AlertDialog.getButton returns null
			// until the dialog has been shown.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Confirm delete SnapTextView.
	 */
	private void confirmDeleteSnapText(DialogInterface dialog, int which) {
		// Confirming empties the banner and hides it rather than removing the view, since the
		// banner belongs to the inflated layout and is reused by the next 555 result; currentView
		// is left unchanged here.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}

			Toast.makeText(getActivityRef(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
			snapTextView.setTextAndAddView("");
			if (snapTextView.getVisibility() == View.VISIBLE) {
				snapTextView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Dismiss delete SnapTextView dialog.
	 */
	private static void cancelSnapTextDelete(DialogInterface dialog, int which) {
		// Only dismisses; the banner keeps its text.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Add text option click handler.
	 */
	private void onAddTextClicked(View v) {
		// Opens the text picker through processDirectAd after turning off the brush and the edit
		// panels.
		try {
			hideAllViews(null);
			hideEditPanels();

			processDirectAd(() -> openShayariPicker());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open shayari picker.
	 */
	private void openShayariPicker() {
		Intent shayariPickerIntent = new Intent(getActivityRef(), MyShayariMainCategoryActivity.class);
		shayariPickerIntent.putExtra("is_select", true);
		// is_select asks the picker to return a choice; the result comes back under 888 as
		// shayari_path and becomes a text layer.
		startActivityForResult(shayariPickerIntent, 888);
	}

	private void onAddPhotoClicked(View v) {
		// Unlike the other toolbar buttons, this one does not call processDirectAd itself;
		// openShayariOrPicker decides which screen opens and whether processDirectAd is used.
		try {
			hideAllViews(null);
			hideEditPanels();

			openShayariOrPicker();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Dismiss Alert Dialog.
	 */
	private void dismissAlertDialog() {
		// Closes the tracked dialog if it is showing and then always cancels and forgets it, so
		// the next builder starts with no dialog on record.
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}

				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Open shayari gallery pic picker.
	 */
	public void openShayariOrPicker() {
		// Chooses where a new background comes from. Without storage permission it only asks for
		// it; with cached meta_data and a network connection it opens the gallery screen when the
		// cached JSON has a non-null shayari_gallery entry and the parsed list is non-empty; in
		// every other case it opens the system image picker.
		if (!hasStoragePermissions()) {
			requestStoragePermission(RequestCodes.REQUEST_PERMISSION_STORAGE);
		} else if (AppUtils.loadStringPref(getActivityRef(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivityRef())) {
			String meta_data_json = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
			Logger.debug(logTag, "meta_data:" + meta_data_json);

			try {
				JSONObject jsonObject = new JSONObject(meta_data_json);
				// The raw JSON is checked for the key first, and Gson parses the whole string into
				// MetaDataCategory only when the key is present.
				if (!jsonObject.isNull("shayari_gallery")) {
					Type type = new TypeToken<MetaDataCategory>() {
					}.getType();

					MetaDataCategory metaData = new Gson().fromJson(meta_data_json, type);

					if (metaData != null && metaData.shayari_galleryDatas != null && !metaData.shayari_galleryDatas.isEmpty()) {
						processDirectAd(() -> openShayariGalleryScreen());
					} else {
						openImagePicker();
					}
				} else {
					openImagePicker();
				}
			} catch (Exception e) {
				// A parse error is only logged, so in that case neither the gallery nor the picker
				// opens.
				Logger.error(e);
			}
		} else {
			openImagePicker();
		}
	}

	/**
	 * Open shayari gallery screen.
	 */
	private void openShayariGalleryScreen() {
		// Hands the current image and crop paths on when they are non-empty; the result under 315
		// replaces the background.
		Intent shayariGalleryIntent = new Intent(getActivityRef(), ShayariGalleryActivity.class);
		if (imagePath != null && imagePath.length() != 0) {
			shayariGalleryIntent.putExtra("image_path", imagePath);
		}

		if (cropPath != null && cropPath.length() != 0) {
			shayariGalleryIntent.putExtra("crop_path", cropPath);
		}

		startActivityForResult(shayariGalleryIntent, 315);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// After the storage grant it goes straight to the system picker and does not recheck the
		// gallery route.
		if (requestCode == RequestCodes.REQUEST_PERMISSION_STORAGE) {
			if (hasStoragePermissions()) {
				openImagePicker();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer of UI at a time: first the open brush panel, then an open sticker
		// panel, then, if anything was edited, the save dialog; only an untouched screen finishes
		// with RESULT_CANCELED.
		if (brushLayout.getVisibility() == View.VISIBLE) {
			brushLayout.setVisibility(View.GONE);
			stickerEditPanel.setVisibility(View.GONE);
			magicBrushEditPanel.setVisibility(View.GONE);

			if (magicBrushView != null) {
				magicBrushView.brushDisabled = true;
			}
		} else if (stickerEditPanel.getVisibility() == View.VISIBLE) {
			hideEditPanels();

			if (magicBrushView != null) {
				magicBrushView.brushDisabled = true;
			}
		} else if (contentDirty) {
			hideEditPanels();
			showSaveChangesDialog();
		} else {
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * Build Save Changes Dialog.
	 */
	public void showSaveChangesDialog() {
		// Unlike the delete dialogs this one is cancelable, so back or an outside tap closes it
		// and leaves the editor open with its changes.
		try {
			dismissAlertDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.save, (dialog, which) -> saveChanges(dialog, which));
			builder.setNegativeButton(R.string.discard, (dialog, which) -> discardChanges(dialog, which));

			alertDialog = builder.create();
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityRef(), R.color.bg_theme_system));
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Save current changes.
	 */
	private void saveChanges(DialogInterface dialog, int which) {
		// Saving here starts the same SaveImageTask as the save button; if the share screen later
		// returns RESULT_OK under 666, the activity finishes.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}

			new SaveImageTask().execute(mainFrame);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Discard current changes.
	 */
	private void discardChanges(DialogInterface dialog, int which) {
		// Discard closes the activity without saving anything.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}

			getActivityRef().finish();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Add background color option click handler.
	 */
	private void onBgColorClicked(View v) {
		// The colour picker opens directly, without processDirectAd.
		try {
			hideAllViews(null);
			hideEditPanels();
			showColorPicker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showColorPicker() {
		try {
			// The wheel starts at the last chosen background colour; the live listener
			// onColorChosen does nothing, so only the OK button applies a colour.
			ColorPickerDialogBuilder.with(getActivityRef()).setTitle(R.string.title_choose_color).initialColor(backgroundColor).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(5).setOnColorSelectedListener(selectedColor -> onColorChosen(selectedColor)).setPositiveButton(R.string.btn_ok, (dialog, which, allColors) -> onBackgroundColorSelected(dialog, which, allColors)).setNegativeButton(R.string.btn_cancel, (dialog, which) -> dismissColorDialog(dialog, which)).build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The second parameter carries the chosen colour. It is stored in backgroundColor so the
	 * picker reopens at it, then turned into a plain bitmap that goes through the same delayed
	 * scaling path as a photo background.
	 */
	private void onBackgroundColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
		dialog.dismiss();
		backgroundColor = selectedColor;
		Logger.debug("check", "in textcolor text" + backgroundColor);

		try {
			contentDirty = true;
			onBackgroundPhotoLoaded(AppUtils.createColorBitmap(backgroundColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void dismissColorDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public void hideAllViews(View selection) {
		// Both branches switch the brush off. With a selection, the brush panel is only hidden
		// when it is not the selection itself, which lets the magic brush click toggle the panel
		// after this call; with null it is always hidden.
		if (selection != null) {
			if (magicBrushView != null) {
				magicBrushView.brushDisabled = true;
			}

			if (selection != brushLayout && brushLayout.getVisibility() == View.VISIBLE) {
				brushLayout.setVisibility(View.GONE);
			}
		} else {
			if (magicBrushView != null) {
				magicBrushView.brushDisabled = true;
			}

			if (brushLayout.getVisibility() == View.VISIBLE) {
				brushLayout.setVisibility(View.GONE);
			}
		}
	}

	private void onAddTattoosClicked(View view) {
		// Same steps as the other toolbar handlers, with the two hide calls in the opposite order;
		// both end with the brush off and no selection.
		try {
			hideEditPanels();
			hideAllViews(null);

			processDirectAd(() -> openTattoosPicker());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openTattoosPicker() {
		Intent tattooPickerIntent = new Intent(getActivityRef(), TattoosActivity.class);
		// Request code 316; the returned tattoos_path is added through addStickerFromPath, exactly
		// like a sticker.
		startActivityForResult(tattooPickerIntent, 316);
	}

	/**
	 * Add sticker option click handler.
	 */
	private void onAddStickerClicked(View v) {
		try {
			hideAllViews(null);
			hideEditPanels();

			processDirectAd(() -> openStickerPicker());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open sticker picker.
	 */
	private void openStickerPicker() {
		Intent stickerPickerIntent = new Intent(getActivityRef(), StickerActivity.class);
		// Request code 311; the returned sticker_path is added as an image layer.
		startActivityForResult(stickerPickerIntent, 311);
	}

	/**
	 * Build alert dialog to delete Sticker.
	 */
	public void showDeleteStickerDialog(Activity activity) {
		// Same pattern as the snap-text dialog, but the theme and button colours come from the
		// activity passed in.
		try {
			// Dismiss Dialog
			dismissAlertDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemeWrapper(activity));
			builder.setMessage(R.string.msg_delete_sticker_text_view);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.btn_del, (dialog, which) -> confirmDeleteSticker(dialog, which));
			builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> cancelStickerDelete(dialog, which));

			alertDialog = builder.create();
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Confirm delete sticker.
	 */
	private void confirmDeleteSticker(DialogInterface dialog, int which) {
		// Removes the selected layer from stickerContainer and clears currentView before
		// hideEditPanels runs, so hideEditPanels takes its null branch and only hides the panels.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}

			Toast.makeText(getActivityRef(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
			if (currentView != null) {
				stickerContainer.removeView(currentView);
				currentView = null;
			}
			hideEditPanels();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Dismiss delete sticker dialog.
	 */
	private static void cancelStickerDelete(DialogInterface dialog, int which) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Post Bitmap for Sticker.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void postBitmapSticker(Bitmap path) {
		// contentDirty is set at once, while the view is created later from the container's
		// message queue.
		contentDirty = true;
		stickerContainer.post(() -> addImageStickerView(path));
	}

	/**
	 * Draw Sticker on Screen.
	 */
	private void addImageStickerView(Bitmap path) {
		// Each image layer is centred in the container at its natural size, and its touch listener
		// wraps touchListener so that touching it selects it.
		final StickerView layerView = new StickerView(getActivityRef());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layerView.setLayoutParams(layoutParams);
		layerView.setImageBitmap(path);
		layerView.setOnTouchListener(layerView.createTouchListener(touchListener));
		stickerContainer.addView(layerView);
	}

	/**
	 * Add a TextEntityView at the center of the sticker container.
	 */
	@SuppressLint("ClickableViewAccessibility")
	protected void addTextStickerLater(final String text) {
		// Null or empty text adds nothing and leaves contentDirty unchanged.
		if (text != null && text.length() != 0) {
			contentDirty = true;
			stickerContainer.post(() -> addTextView(text));
		}
	}

	private void addTextView(String text) {
		// Each value is first stored in the layer's own font fields and then applied to the view
		// from those fields, so what is stored and what is drawn start out equal; the size is 20
		// dip and the padding 5 pixels on each side.
		final TextEntityView layerView = new TextEntityView(getActivityRef());

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		layerView.setLayoutParams(layoutParams);
		layerView.setFontText(text);
		layerView.setText(layerView.getFontText());
		layerView.setPadding(5, 5, 5, 5);
		layerView.setFontColor(ContextCompat.getColor(getActivityRef(), R.color.txt_clr_splash));
		layerView.setTextColor(layerView.getFontColor());
		layerView.setFontSize(20);
		layerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layerView.getFontSize());
		layerView.setFontTypeface(fontProvider.getDefaultFontName());
		layerView.setTypeface(fontProvider.getTypeface(layerView.getFontTypeface()));

		// setup onTouchListener
		layerView.setOnTouchListener(layerView.createTouchListener(touchListener));
		stickerContainer.addView(layerView);
	}

	private void updateEditPanels() {
		// Marks the screen edited and turns off the brush before showing panels for currentView. A
		// text layer or the snap banner shows the text panel and drives opacitySeekBar; an image
		// sticker shows the image panel and drives alphaSeekBar. The eye icon shows whether the
		// layer's stored visibility is GONE, any other view type clears the selection, and null
		// hides all three panels.
		contentDirty = true;
		hideAllViews(null);
		if (magicBrushEditPanel.getVisibility() == View.VISIBLE) {
			magicBrushEditPanel.setVisibility(View.GONE);
		}
		if (currentView != null) {
			if (currentView instanceof TextEntityView) {
				final TextEntityView textStickerView = (TextEntityView) currentView;
				if (textStickerView.getViewVisibility() == View.GONE) {
					textEditPanel.setVisibility(View.GONE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
				} else {
					textEditPanel.setVisibility(View.VISIBLE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
				}
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.GONE) {
					stickerEditPanel.setVisibility(View.VISIBLE);
				}
				// setProgress here is not from the user, so seekBarListener does not write the
				// value back to the layer.
				opacitySeekBar.setProgress(textStickerView.getLayerAlpha());
			} else if (currentView instanceof StickerView) {
				final StickerView stickerView = (StickerView) currentView;
				if (stickerView.getViewVisibility() == View.GONE) {
					imageEditPanel.setVisibility(View.GONE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
				} else {
					imageEditPanel.setVisibility(View.VISIBLE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
				}
				if (textEditPanel.getVisibility() == View.VISIBLE) {
					textEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.GONE) {
					stickerEditPanel.setVisibility(View.VISIBLE);
				}
				alphaSeekBar.setProgress(stickerView.getLayerAlpha());
			} else if (currentView instanceof SnapTextView) {
				final SnapTextView textStickerView = (SnapTextView) currentView;
				if (textStickerView.getViewVisibility() == View.GONE) {
					textEditPanel.setVisibility(View.GONE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
				} else {
					textEditPanel.setVisibility(View.VISIBLE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
				}
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.GONE) {
					stickerEditPanel.setVisibility(View.VISIBLE);
				}
				opacitySeekBar.setProgress(textStickerView.getLayerAlpha());
			} else {
				// A view of any other type is not an editable layer, so the selection is dropped.
				currentView = null;
				stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
				if (textEditPanel.getVisibility() == View.VISIBLE) {
					textEditPanel.setVisibility(View.GONE);
				}
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.VISIBLE) {
					stickerEditPanel.setVisibility(View.GONE);
				}
			}
		} else {
			stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
			if (textEditPanel.getVisibility() == View.VISIBLE) {
				textEditPanel.setVisibility(View.GONE);
			}
			if (imageEditPanel.getVisibility() == View.VISIBLE) {
				imageEditPanel.setVisibility(View.GONE);
			}
			if (stickerEditPanel.getVisibility() == View.VISIBLE) {
				stickerEditPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Long press and double tap on the banner both select it and show its panels.
	 */
	SnapTextListener snapTextCallback = new SnapTextListener() {
		@Override
		public void onSnapLongPress(SnapTextView view) {
			currentView = view;
			updateEditPanels();
		}

		@Override
		public void onSnapDoubleTap(SnapTextView view) {
			currentView = view;
			updateEditPanels();
		}
	};

	View.OnClickListener snapTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideAllViews(null);
				hideEditPanels();

				// Opens the editor through processDirectAd after turning off the brush and panels.
				processDirectAd(() -> openSnapTextEditor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void openSnapTextEditor() {
			Intent intent = new Intent(getActivityRef(), CustomKeyboardActivity.class);
			// The editor starts with the banner's current text; the result returns under 555.
			intent.putExtra("editor_text_arg", snapTextView.getSnapText());
			startActivityForResult(intent, 555);
		}
	};

	/**
	 * Toolbar listeners that forward to the matching on...Clicked methods above.
	 */
	View.OnClickListener borderClickListener = this::onAddBorderClicked;

	View.OnClickListener addTextClickListener = this::onAddTextClicked;

	View.OnClickListener addPhotoClickListener = this::onAddPhotoClicked;

	View.OnClickListener stickerClickListener = this::onAddStickerClicked;

	View.OnClickListener tattoosClickListener = this::onAddTattoosClicked;

	View.OnClickListener bgColorClickListener = this::onBgColorClicked;

	/**
	 * Starting colour for the background picker; the same constant is the fallback in the text
	 * colour pickers and the colour resetImageColor stores.
	 */
	private int backgroundColor = 0x80FFA86F;

	View.OnClickListener bgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideAllViews(null);
				hideEditPanels();

				processDirectAd(() -> openBackgrounds());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void openBackgrounds() {
			// Request code 313, with the current paths passed on; the returned background_path is
			// loaded as the new background.
			Intent intent = new Intent(getActivityRef(), BackgroundActivity.class);
			if (imagePath != null && imagePath.length() != 0) {
				intent.putExtra("image_path", imagePath);
			}

			if (cropPath != null && cropPath.length() != 0) {
				intent.putExtra("crop_path", cropPath);
			}

			startActivityForResult(intent, 313);
		}
	};

	View.OnClickListener magicBrushClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Thumbnails load on the first click only. hideAllViews(brushLayout) leaves the brush
			// panel's visibility alone so the check below can toggle it: a visible panel closes
			// along with the brush edit panel, a hidden one opens with it, and the sticker panel
			// closes either way.
			try {
				if (!brushesLoaded) {
					loadBrushThumbnails();
					brushesLoaded = true;
				}

				hideAllViews(brushLayout);
				hideEditPanels();

				if (brushLayout.getVisibility() == View.VISIBLE) {
					brushLayout.setVisibility(View.GONE);
					stickerEditPanel.setVisibility(View.GONE);
					magicBrushEditPanel.setVisibility(View.GONE);
				} else {
					brushLayout.setVisibility(View.VISIBLE);
					stickerEditPanel.setVisibility(View.GONE);
					magicBrushEditPanel.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	View.OnClickListener brushControlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Delete clears the whole drawing and undo steps back one action in the brush view;
			// close turns drawing off and hides the brush panels but keeps what was drawn.
			if (v == brushDeleteButton) {
				if (magicBrushView != null) {
					magicBrushView.clear();
				}
			} else if (v == brushUndoButton) {
				if (magicBrushView != null) {
					magicBrushView.undo();
				}
			} else if (v == closeBrushButton) {
				if (magicBrushView != null) {
					magicBrushView.brushDisabled = true;
				}

				if (brushLayout.getVisibility() == View.VISIBLE) {
					brushLayout.setVisibility(View.GONE);
				}

				stickerEditPanel.setVisibility(View.GONE);
				magicBrushEditPanel.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turns off the brush and clears the selection, then captures mainFrame on the
			// background task.
			try {
				hideAllViews(null);
				hideEditPanels();

				new SaveImageTask().execute(mainFrame);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	View.OnClickListener stickerControlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button asks a different question for the snap banner, which is emptied,
			// than for other layers, which are removed; with nothing selected it does nothing.
			if (v == stickerDeleteButton) {
				if (currentView instanceof SnapTextView) {
					showDeleteSnapTextDialog();
				} else if (currentView != null) {
					showDeleteStickerDialog(getActivityRef());
				}
			} else if (v == stickerVisibleButton) {
				// The eye button toggles the selected layer: a showing panel is hidden, the icon
				// set to invisible and the layer's stored visibility set to GONE, and the reverse
				// otherwise; the other layer type's panel is closed, and no selection just hides
				// the panels.
				if (currentView != null) {
					if (currentView instanceof TextEntityView) {
						final TextEntityView textStickerView = (TextEntityView) currentView;
						if (textEditPanel.getVisibility() == View.VISIBLE) {
							textEditPanel.setVisibility(View.GONE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
							textStickerView.setViewVisibility(View.GONE);
						} else {
							textEditPanel.setVisibility(View.VISIBLE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
							textStickerView.setViewVisibility(View.VISIBLE);
						}
						if (imageEditPanel.getVisibility() == View.VISIBLE) {
							imageEditPanel.setVisibility(View.GONE);
						}
					} else if (currentView instanceof StickerView) {
						final StickerView stickerView = (StickerView) currentView;
						if (imageEditPanel.getVisibility() == View.VISIBLE) {
							imageEditPanel.setVisibility(View.GONE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
							stickerView.setViewVisibility(View.GONE);
						} else {
							imageEditPanel.setVisibility(View.VISIBLE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
							stickerView.setViewVisibility(View.VISIBLE);
						}
						if (textEditPanel.getVisibility() == View.VISIBLE) {
							textEditPanel.setVisibility(View.GONE);
						}
					} else if (currentView instanceof SnapTextView) {
						final SnapTextView textStickerView = (SnapTextView) currentView;
						if (textEditPanel.getVisibility() == View.VISIBLE) {
							textEditPanel.setVisibility(View.GONE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
							textStickerView.setViewVisibility(View.GONE);
						} else {
							textEditPanel.setVisibility(View.VISIBLE);
							stickerVisibleButton.setImageResource(R.drawable.ico_menu_visible);
							textStickerView.setViewVisibility(View.VISIBLE);
						}
						if (imageEditPanel.getVisibility() == View.VISIBLE) {
							imageEditPanel.setVisibility(View.GONE);
						}
					} else {
						hideEditPanels();
					}
				} else {
					hideEditPanels();
				}
			} else if (v == closeStickerButton) {
				hideEditPanels();
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are applied, so the setProgress calls in updateEditPanels do not
			// feed back. opacity_seek is for text layers and the banner, sb_alpha for image
			// stickers. Progress is stored as the layer alpha and divided by 255 for the view, so
			// 255 gives 1.0 and 128 gives about 0.502.
			switch (seekBar.getId()) {
				case R.id.opacity_seek:
					if (fromUser) {
						if (currentView instanceof TextEntityView) {
							final TextEntityView textStickerView = (TextEntityView) currentView;
							textStickerView.setLayerAlpha(progress);
							textStickerView.setAlpha(textStickerView.getLayerAlpha() / 255F);
						} else if (currentView instanceof SnapTextView) {
							final SnapTextView textStickerView = (SnapTextView) currentView;
							textStickerView.setLayerAlpha(progress);
							textStickerView.setAlpha(textStickerView.getLayerAlpha() / 255F);
						}
					}
					break;
				case R.id.sb_alpha:
					if (fromUser) {
						if (currentView instanceof StickerView) {
							final StickerView stickerView = (StickerView) currentView;
							stickerView.setLayerAlpha(progress);
							stickerView.setAlpha(stickerView.getLayerAlpha() / 255F);
						}
					}
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	TouchCallback touchListener = new TouchCallback() {
		@Override
		public void onTouch(View view, MotionEvent event) {
			// Every touch event selects the view it reached, but only a press refreshes the
			// panels, so dragging or pinching does not rebuild them on each move.
			Logger.debug(logTag, "::myTouchListener :: " + event.getAction());

			currentView = view;
			switch (event.getAction() & event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					updateEditPanels();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Wires the text and image panel buttons to small handlers that act on currentView.
	 */
	private void bindTextEntityButtons() {
		findViewById(R.id.text_entity_font_size_increase).setOnClickListener(view -> onIncreaseFontSize(view));
		findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(view -> onDecreaseFontSize(view));
		findViewById(R.id.text_entity_color_change).setOnClickListener(view -> onTextColorClicked(view));
		findViewById(R.id.text_entity_font_change).setOnClickListener(view -> onFontClicked(view));
		findViewById(R.id.text_entity_edit).setOnClickListener(view -> onEditTextClicked(view));
		findViewById(R.id.text_entity_font_texture).setOnClickListener(view -> onTextureClickedText(view));
		findViewById(R.id.text_entity_bring_front).setOnClickListener(view -> onBringTextToFrontClicked(view));
		findViewById(R.id.image_entity_color_change).setOnClickListener(view -> onImageColorClicked(view));
		findViewById(R.id.image_entity_bring_front).setOnClickListener(view -> onBringImageToFrontClicked(view));
		findViewById(R.id.image_entity_color_reset).setOnClickListener(view -> onResetImageColorClicked(view));
	}

	private void onIncreaseFontSize(View view) {
		increaseTextSize();
	}

	private void onDecreaseFontSize(View view) {
		decreaseTextSize();
	}

	private void onTextColorClicked(View view) {
		showTextColorPicker();
	}

	private void onFontClicked(View view) {
		showFontPicker();
	}

	private void onEditTextClicked(View view) {
		editTextEntity();
	}

	private void onTextureClickedText(View view) {
		showTextTexturePicker();
	}

	private void onBringTextToFrontClicked(View view) {
		bringTextToFront();
	}

	private void onImageColorClicked(View view) {
		showImageColorPicker();
	}

	private void onBringImageToFrontClicked(View view) {
		bringImageToFront();
	}

	private void onResetImageColorClicked(View view) {
		resetImageColor();
	}

	/**
	 * Grows the stored font size by 2 and applies it in dip, so 20 becomes 22; the banner uses its
	 * own setter. Other layer types are ignored.
	 */
	private void increaseTextSize() {
		if (currentView instanceof TextEntityView) {
			final TextEntityView textStickerView = (TextEntityView) currentView;
			textStickerView.increaseFontSize(2);
			textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
			Logger.debug(logTag, "TextSize::" + textStickerView.getTextSize());
		} else if (currentView instanceof SnapTextView) {
			final SnapTextView textStickerView = (SnapTextView) currentView;
			textStickerView.increaseFontSize(2);
			textStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
			Logger.debug(logTag, "TextSize::" + textStickerView.getSnapTextSize());
		}
	}

	/**
	 * Shrinks the stored font size by 2 in the same way, so 22 becomes 20; there is no lower bound
	 * in this method.
	 */
	private void decreaseTextSize() {
		if (currentView instanceof TextEntityView) {
			final TextEntityView textStickerView = (TextEntityView) currentView;
			textStickerView.decreaseFontSize(2);
			textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
			Logger.debug(logTag, "TextSize::" + textStickerView.getTextSize());
		} else if (currentView instanceof SnapTextView) {
			final SnapTextView textStickerView = (SnapTextView) currentView;
			textStickerView.decreaseFontSize(2);
			textStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
			Logger.debug(logTag, "TextSize::" + textStickerView.getSnapTextSize());
		}
	}

	private void showTextColorPicker() {
		// The picker opens at the layer's current text colour, or at the default constant when the
		// selection is not a text layer.
		try {
			int selectedColor = 0x80FFA86F;
			if (currentView instanceof TextEntityView) {
				selectedColor = ((TextEntityView) currentView).getFontColor();
			} else if (currentView instanceof SnapTextView) {
				selectedColor = ((SnapTextView) currentView).getSnapTextColor();
			}
			ColorPickerDialogBuilder.with(getActivityRef()).setTitle(R.string.select_color).initialColor(selectedColor).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(5).setPositiveButton(R.string.btn_ok, (dialog, newSelectedColor, allColors) -> onTextColorPicked(dialog, newSelectedColor, allColors)).setNegativeButton(R.string.btn_cancel, (dialog, which) -> cancelTextColorPick(dialog, which)).build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onTextColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
		// The chosen colour is stored and then drawn as a one-colour bitmap through
		// applyTextureShader, so picking a colour replaces any texture on the text.
		try {
			if (currentView instanceof TextEntityView) {
				final TextEntityView textStickerView = (TextEntityView) currentView;
				textStickerView.setFontColor(color);
				applyTextureShader(AppUtils.createColorBitmap(textStickerView.getFontColor()));
			} else if (currentView instanceof SnapTextView) {
				final SnapTextView textStickerView = (SnapTextView) currentView;
				textStickerView.setSnapTextColor(color);
				applyTextureShader(AppUtils.createColorBitmap(textStickerView.getSnapTextColor()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel does nothing, so the colour stays unchanged.
	 */
	private static void cancelTextColorPick(DialogInterface dialog, int which) {
	}

	private void showFontPicker() {
		// The same font name list goes to the adapter and to onFontSelected, so the clicked
		// position indexes the name that was shown.
		try {
			final List<String> fonts = fontProvider.getFontNames();
			final FontAdapter fontAdapter = new FontAdapter(getActivityRef(), fonts, fontProvider);

			new AlertDialog.Builder(AppUtils.createThemeWrapper(getActivityRef())).setTitle(R.string.select_font).setAdapter(fontAdapter, (dialog, which) -> onFontSelected(fonts, dialog, which)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when {@link FontAdapter} is clicked.
	 */
	private void onFontSelected(final List<String> fonts, final DialogInterface dialog, final int which) {
		// which is the clicked adapter position, used as an index into fonts. For a text layer the
		// name is stored and its typeface looked up through fontProvider; the banner gets the name
		// first and then the typeface looked up from getFontTypeface.
		if (currentView instanceof TextEntityView) {
			final TextEntityView textStickerView = (TextEntityView) currentView;
			textStickerView.setFontTypeface(fonts.get(which));
			textStickerView.setTypeface(fontProvider.getTypeface(textStickerView.getFontTypeface()));
		} else if (currentView instanceof SnapTextView) {
			final SnapTextView textStickerView = (SnapTextView) currentView;
			textStickerView.setSnapTextTypeface(fonts.get(which));
			textStickerView.setSnapTextTypeface(fontProvider.getTypeface(textStickerView.getFontTypeface()));
		}
	}

	private void editTextEntity() {
		// A text layer opens the editor under 777 and the banner under 555, both through
		// processDirectAd; other selections do nothing.
		if (currentView instanceof TextEntityView) {
			processDirectAd(() -> openTextKeyboard());
		} else if (currentView instanceof SnapTextView) {
			processDirectAd(() -> openSnapTextKeyboard());
		}
	}

	private void openTextKeyboard() {
		// Only reached from editTextEntity after its instanceof check, which makes the cast hold.
		final TextEntityView textStickerView = (TextEntityView) currentView;
		Intent intent = new Intent(getActivityRef(), CustomKeyboardActivity.class);
		intent.putExtra("editor_text_arg", textStickerView.getFontText());
		startActivityForResult(intent, 777);
	}

	private void openSnapTextKeyboard() {
		final SnapTextView textStickerView = (SnapTextView) currentView;
		Intent intent = new Intent(getActivityRef(), CustomKeyboardActivity.class);
		intent.putExtra("editor_text_arg", textStickerView.getSnapText());
		startActivityForResult(intent, 555);
	}

	private void showTextTexturePicker() {
		// Both layer types open the same texture screen under 317; loadTextureImage then applies
		// the result to whichever layer is selected at that time.
		if (currentView instanceof TextEntityView) {
			processDirectAd(() -> openTextureEditor());
		} else if (currentView instanceof SnapTextView) {
			processDirectAd(() -> openSnapTextureEditor());
		}
	}

	private void openTextureEditor() {
		Intent intent = new Intent(getActivityRef(), TextureActivity.class);
		startActivityForResult(intent, 317);
	}

	private void openSnapTextureEditor() {
		Intent intent = new Intent(getActivityRef(), TextureActivity.class);
		startActivityForResult(intent, 317);
	}

	private void bringTextToFront() {
		// A text layer is raised above its siblings in stickerContainer; for the banner this
		// button opens the background colour picker instead.
		if (currentView instanceof TextEntityView) {
			final TextEntityView textStickerView = (TextEntityView) currentView;
			textStickerView.bringToFront();
			stickerContainer.invalidate();
		} else if (currentView instanceof SnapTextView) {
			showTextBackgroundColorPicker();
		}
	}

	private void showTextBackgroundColorPicker() {
		// Opens at the banner's current background colour and stores the picked one on the banner;
		// cancel leaves it unchanged.
		try {
			int selectedColor = 0x80FFA86F;
			if (currentView instanceof SnapTextView) {
				selectedColor = ((SnapTextView) currentView).getSnapTextBackgroundColor();
			}
			ColorPickerDialogBuilder.with(getActivityRef()).setTitle(R.string.select_color).initialColor(selectedColor).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(5).setPositiveButton(R.string.btn_ok, (dialog, newSelectedColor, allColors) -> onTextBackgroundColorPicked(dialog, newSelectedColor, allColors)).setNegativeButton(R.string.btn_cancel, (dialog, which) -> cancelTextBackgroundPick(dialog, which)).build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onTextBackgroundColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
		try {
			if (currentView instanceof SnapTextView) {
				final SnapTextView textStickerView = (SnapTextView) currentView;
				textStickerView.setSnapTextBackgroundColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void cancelTextBackgroundPick(DialogInterface dialog, int which) {
	}

	/**
	 * A null or empty path is ignored. A path containing border_00.png is not loaded; it resets
	 * the text to a plain fill of its current colour. Any other path is loaded through ImageLoader
	 * and tiled over the text as a shader.
	 */
	private void loadTextureImage(String texturePath) {
		if (texturePath != null && texturePath.length() != 0) {
			Logger.debug(logTag, "image_path:" + texturePath);

			if (texturePath.contains("border_00.png")) {
				try {
					if (currentView instanceof TextEntityView) {
						Bitmap bitmap = AppUtils.createColorBitmap(((TextEntityView) currentView).getFontColor());
						applyTextureShader(bitmap);
					} else if (currentView instanceof SnapTextView) {
						applyTextureShader(AppUtils.createColorBitmap(((SnapTextView) currentView).getSnapTextColor()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.debug(logTag, "onLoadingStarted");
						showProgressDialog(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Logger.debug(logTag, "onLoadingFailed");
						showProgressDialog(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Logger.debug(logTag, "Image Loaded");
						showProgressDialog(false);
						applyTextureShader(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Logger.debug(logTag, "onLoadingCancelled");
						showProgressDialog(false);
					}
				};

				imageLoader.loadImage(texturePath, imageLoadingListener);
			}
		}
	}

	private void bringImageToFront() {
		// Raises the selected image sticker above its siblings; other selections are ignored.
		if (currentView instanceof StickerView) {
			final StickerView stickerView = (StickerView) currentView;
			stickerView.bringToFront();
			stickerContainer.invalidate();
		}
	}

	private void resetImageColor() {
		// Clears the tint and stores the default constant as the layer colour, so the next image
		// colour picker opens at that constant.
		if (currentView instanceof StickerView) {
			final StickerView stickerView = (StickerView) currentView;
			stickerView.setColorFilter(null);
			stickerView.setLayerColor(0x80FFA86F);
		}
	}

	private void showImageColorPicker() {
		// Opens at the sticker's stored layer colour, so it shows the tint it had last.
		try {
			if (currentView instanceof StickerView) {
				final StickerView stickerView = (StickerView) currentView;
				int selectedColor = stickerView.getLayerColor();
				ColorPickerDialogBuilder.with(getActivityRef()).setTitle(R.string.select_color).initialColor(selectedColor).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(5).setPositiveButton(R.string.btn_ok, (dialog, newSelectedColor, allColors) -> onImageColorPicked(dialog, newSelectedColor, allColors)).setNegativeButton(R.string.btn_cancel, (dialog, which) -> cancelImageColorPick(dialog, which)).build().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onImageColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
		try {
			updateStickerColorFilter(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void cancelImageColorPick(DialogInterface dialog, int which) {
	}

	public void updateStickerColorFilter(int color) {
		// SRC_ATOP paints the colour only where the sticker already has pixels, so its transparent
		// areas stay transparent; the colour is also stored for the next picker.
		try {
			if (currentView != null) {
				Logger.debug(logTag, "updateStickerImageColorFilter currentStickerView != null");
				final StickerView stickerView = (StickerView) currentView;
				stickerView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				stickerView.setLayerColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Live colour changes are ignored; the colour is applied only through the OK button.
	 */
	private static void onColorChosen(int selectedColor) {

	}

	/**
	 * Apply Texture image as Shader to TextEntityView (Canvas).
	 */
	private void applyTextureShader(Bitmap bitmap) {
		// BitmapShader with REPEAT on both axes tiles the bitmap over the glyphs, so a one-colour
		// bitmap gives plain text of that colour. For a text layer the view is switched to a
		// software layer before the shader is set and then redrawn; the banner takes the bitmap
		// through its own setter.
		if (bitmap != null) {
			try {
				if (currentView instanceof TextEntityView) {
					final TextEntityView textStickerView = (TextEntityView) currentView;
					Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					textStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					textStickerView.getPaint().setShader(shader);
					textStickerView.invalidate();
				} else if (currentView instanceof SnapTextView) {
					final SnapTextView textStickerView = (SnapTextView) currentView;
					textStickerView.setSnapTextBitmapShader(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hideEditPanels() {
		// Hides the text, image and sticker panels. When a text or image layer is selected and its
		// panel was open, the eye icon is set to invisible and the layer's stored visibility is
		// set to GONE; otherwise only the icon changes.
		if (currentView != null) {
			if (currentView instanceof TextEntityView) {
				final TextEntityView textStickerView = (TextEntityView) currentView;
				if (textEditPanel.getVisibility() == View.VISIBLE) {
					textEditPanel.setVisibility(View.GONE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
					textStickerView.setViewVisibility(View.GONE);
				}
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.VISIBLE) {
					stickerEditPanel.setVisibility(View.GONE);
				}
			} else if (currentView instanceof StickerView) {
				final StickerView stickerView = (StickerView) currentView;
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
					stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
					stickerView.setViewVisibility(View.GONE);
				}
				if (textEditPanel.getVisibility() == View.VISIBLE) {
					textEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.VISIBLE) {
					stickerEditPanel.setVisibility(View.GONE);
				}
			} else {
				stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
				if (textEditPanel.getVisibility() == View.VISIBLE) {
					textEditPanel.setVisibility(View.GONE);
				}
				if (imageEditPanel.getVisibility() == View.VISIBLE) {
					imageEditPanel.setVisibility(View.GONE);
				}
				if (stickerEditPanel.getVisibility() == View.VISIBLE) {
					stickerEditPanel.setVisibility(View.GONE);
				}
			}
		} else {
			stickerVisibleButton.setImageResource(R.drawable.ico_menu_invisible);
			if (textEditPanel.getVisibility() == View.VISIBLE) {
				textEditPanel.setVisibility(View.GONE);
			}
			if (imageEditPanel.getVisibility() == View.VISIBLE) {
				imageEditPanel.setVisibility(View.GONE);
			}
			if (stickerEditPanel.getVisibility() == View.VISIBLE) {
				stickerEditPanel.setVisibility(View.GONE);
			}
		}
		// The selection is always cleared, so calls after this act as if nothing were selected
		// until a touch selects a layer again.
		currentView = null;
	}

	public void addStickerFromPath(String sticker_path) {
		// Loads a sticker or tattoo image at its natural size and, when the bitmap is not null,
		// adds it as a new layer through postBitmapSticker.
		Logger.debug(logTag, "sticker_path:" + sticker_path);
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showProgressDialog(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showProgressDialog(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				showProgressDialog(false);
				if (loadedImage != null) {
					Logger.debug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
					Logger.debug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
					postBitmapSticker(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showProgressDialog(false);
			}
		};

		imageLoader.loadImage(sticker_path, imageLoadingListener);
	}

	/**
	 * Load background photo from given image path, sized to the screen.
	 */
	private void loadBackgroundImage(String file_path) {
		// The target size is the screen size in pixels, for example 1080 by 2340 on such a
		// display, so ImageLoader can decode a large file at about screen size; the frame is
		// fitted afterwards in createCroppedBitmap.
		Logger.debug(logTag, "file_path:" + file_path);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final float maxHeight = metrics.heightPixels;
		final float maxWidth = metrics.widthPixels;

		Logger.debug(logTag, "maxWidth:" + Math.round(maxWidth));
		Logger.debug(logTag, "maxHeight:" + Math.round(maxHeight));

		ImageSize targetSize = new ImageSize(Math.round(maxWidth), Math.round(maxHeight));

		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Logger.debug(logTag, "onLoadingStarted");
				showProgressDialog(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.debug(logTag, "onLoadingFailed");
				showProgressDialog(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Logger.debug(logTag, "Image Loaded");
				showProgressDialog(false);
				onBackgroundPhotoLoaded(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Logger.debug(logTag, "onLoadingCancelled");
				showProgressDialog(false);
			}
		};

		imageLoader.loadImage(file_path, targetSize, imageLoadingListener);
	}

	/**
	 * Process loaded background photo bitmap.
	 */
	private void onBackgroundPhotoLoaded(Bitmap photoImg) {
		// A null bitmap shows the failure toast. Otherwise the bitmap is kept as originalBitmap
		// and the progress dialog stays up for 1.5 seconds before showLoadedImage scales and shows
		// it.
		if (photoImg != null) {
			try {
				Logger.debug(logTag, "bitmapWidth:" + photoImg.getWidth());
				Logger.debug(logTag, "bitmapHeight:" + photoImg.getHeight());
				contentDirty = true;
				originalBitmap = photoImg;
				showProgressDialog(true);
				new Handler().postDelayed(() -> showLoadedImage(), 1500);
			} catch (Exception e) {
				showProgressDialog(false);
				e.printStackTrace();
				Toast.makeText(getActivityRef(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
			}
		} else {
			showProgressDialog(false);
			Toast.makeText(getActivityRef(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
		}
	}

	private void showLoadedImage() {
		// Falls back to the unscaled bitmap if scaling returned null.
		showProgressDialog(false);
		scaledBitmap = createCroppedBitmap();
		if (scaledBitmap == null) {
			scaledBitmap = originalBitmap;
		}

		// One LayoutParams object sized to the scaled bitmap is shared by the frame, the sticker
		// container and the background view, so all three stay the same size and centred, and
		// stickers line up with the picture.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
		lp.gravity = Gravity.CENTER;
		mainFrame.setLayoutParams(lp);
		stickerContainer.setLayoutParams(lp);
		backgroundImage.setLayoutParams(lp);
		backgroundImage.setImageBitmap(scaledBitmap);
		backgroundImage.startAnimation(AnimationUtils.loadAnimation(getActivityRef(), R.anim.fadeout));
	}

	/*
	 * Scale the original bitmap to fit the Frame Layout, keeping its aspect ratio.
	 */
	public Bitmap createCroppedBitmap() {
		// Fits originalBitmap inside the frame size while keeping its aspect ratio, using integer
		// arithmetic.
		final int originalHeight = originalBitmap.getHeight();
		final int originalWidth = originalBitmap.getWidth();

		// The size is read once and then cached, because showLoadedImage shrinks mainFrame to the
		// picture's size; reading it again would fit the next background into the previous picture
		// rather than the first measured frame. A zero reading is not cached, so a later call
		// measures again.
		if (frameHeight == 0) {
			frameHeight = mainFrame.getHeight();
		}

		if (frameWidth == 0) {
			frameWidth = mainFrame.getWidth();
		}

		int requiredHeight = frameHeight;
		int requiredWidth = frameWidth;

		// Wide or square picture: the width is fitted first. A 4000x3000 picture in a 1080x1500
		// frame gives height 3000*1080/4000 = 810, which fits, so the result is 1080x810. In a
		// 1080x700 frame 810 is too tall, so the width becomes 1080*700/810 = 933 and the result
		// is 933x700.
		if (originalWidth >= originalHeight) {
			int imgHeight = (originalHeight * requiredWidth) / originalWidth;
			if (imgHeight > requiredHeight) {
				requiredWidth = (requiredWidth * requiredHeight) / imgHeight;
			} else {
				requiredHeight = imgHeight;
			}
		} else {
			// Tall picture: the height is fitted first. A 3000x4000 picture in a 1080x1500 frame
			// gives width 3000*1500/4000 = 1125, which is wider than 1080, so the height becomes
			// 1500*1080/1125 = 1440 and the result is 1080x1440.
			int imgWidth = (originalWidth * requiredHeight) / originalHeight;
			if (imgWidth > requiredWidth) {
				requiredHeight = (requiredHeight * requiredWidth) / imgWidth;
			} else {
				requiredWidth = imgWidth;
			}
		}

		// Scaled without bilinear filtering.
		Bitmap croppedBitmap = Bitmap.createScaledBitmap(originalBitmap, requiredWidth, requiredHeight, false);
		return croppedBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code used by each launcher method in this class. Most branches
		// act only on RESULT_OK and a non-empty string extra.
		super.onActivityResult(requestCode, resultCode, data);
		// 666 is the share screen: OK passes RESULT_OK on and finishes this editor; any other
		// result removes the saved file from downloads when its image_uri came back.
		if (requestCode == 666) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				try {
					if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {
						String resultPath = data.getStringExtra("image_uri");
						if (resultPath != null && resultPath.length() != 0) {
							File file = new File(resultPath);
							AppUtils.removeFromDownloads(getActivityRef(), file);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 888) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
					String resultPath = data.getStringExtra("shayari_path");
					if (resultPath != null && resultPath.length() != 0) {
						try {
							Logger.debug(logTag, "shayari_path:" + resultPath);
							addTextStickerLater(resultPath);
						} catch (Exception e) {
							Logger.error(e);
						}
					}
				}
			}
		} else if (requestCode == 777) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
					String resultPath = data.getStringExtra("edit_text_path");
					if (resultPath != null && resultPath.length() != 0) {
						try {
							if (currentView instanceof TextEntityView) {
								TextEntityView textEntityView = (TextEntityView) currentView;
								textEntityView.setFontText(resultPath);
								textEntityView.setText(textEntityView.getFontText());
							}
						} catch (Exception e) {
							Logger.error(e);
						}
					}
				}
			}
		} else if (requestCode == 317) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("texture_path")) {
					String resultPath = data.getStringExtra("texture_path");
					if (resultPath != null && resultPath.length() != 0) {
						Logger.debug(logTag, "texture_path::" + resultPath);
						loadTextureImage(resultPath);
					}
				}
			}
		} else if (requestCode == 292) {
			// 292 is the system picker; the content URI is resolved to a file path through
			// UriPathUtils. onImagePicked runs even when no file was resolved and then shows the
			// not-found toast.
			if (resultCode == Activity.RESULT_OK) {
				selectedFile = null; // no earlier pick stands in for one that can't be read
				if (data != null && data.getData() != null) {
					Uri fileUri = data.getData();
					Logger.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
					String selectedImagePath = UriPathUtils.getPath(getActivityRef(), fileUri);

					if (selectedImagePath != null && selectedImagePath.length() != 0) {
						Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
						selectedFile = new File(selectedImagePath);
						Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
					}
				}
				onImagePicked();
			}
		} else if (requestCode == 393) {
			// 393 is the crop screen; both paths must be present, and they replace the current
			// ones and reload the background.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
					cropPath = data.getStringExtra("crop_path");
					imagePath = data.getStringExtra("image_path");
					loadInitialImage();
				}
			}
		} else if (requestCode == 315) {
			// 315 is the gallery screen. A shayari_gallery_path is used as both image and crop
			// path, so loadInitialImage accepts it; otherwise a crop and image path pair is used
			// as it is from the crop screen.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					if (data.getExtras().containsKey("shayari_gallery_path")) {
						imagePath = data.getStringExtra("shayari_gallery_path");
						cropPath = imagePath;
						loadInitialImage();
					} else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
						cropPath = data.getStringExtra("crop_path");
						imagePath = data.getStringExtra("image_path");
						loadInitialImage();
					}
				}
			}
		} else if (requestCode == 555) {
			// 555 is the banner editor. Non-empty text shows the banner, sets its text, selects it
			// and opens its panels; empty text hides the banner and the panels.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
					String resultPath = data.getStringExtra("edit_text_path");
					try {
						if (resultPath != null && resultPath.length() != 0) {
							Toast.makeText(getActivityRef(), "Long Press to Edit Snap Text.", Toast.LENGTH_SHORT).show();
							if (snapTextView.getVisibility() == View.INVISIBLE) {
								snapTextView.setVisibility(View.VISIBLE);
							}
							if (snapTextView.getChildCount() == 0) {
								snapTextView.setTextAndAddView(""); // the first banner, centred now that the view has the picture's size
							}
							snapTextView.setSnapText(resultPath);
							currentView = snapTextView;
							updateEditPanels();
						} else {
							snapTextView.setVisibility(View.INVISIBLE);
							hideEditPanels();
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			}
		} else if (requestCode == 311) {
			// 311 is the sticker screen and 316 below the tattoo screen; both add the returned
			// image as a movable layer.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("sticker_path")) {
					String resultPath = data.getStringExtra("sticker_path");
					if (resultPath != null && resultPath.length() != 0) {
						Logger.debug(logTag, "sticker_path::" + resultPath);
						addStickerFromPath(resultPath);
					}
				}
			}
		} else if (requestCode == 316) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("tattoos_path")) {
					String resultPath = data.getStringExtra("tattoos_path");
					if (resultPath != null && resultPath.length() != 0) {
						Logger.debug(logTag, "tattoos_path::" + resultPath);
						addStickerFromPath(resultPath);
					}
				}
			}
		} else if (requestCode == 312) {
			// 312 is the border screen; the returned image becomes the frame's foreground.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("border_path")) {
					String resultPath = data.getStringExtra("border_path");
					if (resultPath != null && resultPath.length() != 0) {
						Logger.debug(logTag, "border_path::" + resultPath);
						loadBorderImage(resultPath);
					}
				}
			}
		} else if (requestCode == 313) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("background_path")) {
					String resultPath = data.getStringExtra("background_path");
					if (resultPath != null && resultPath.length() != 0) {
						Logger.debug(logTag, "background_path::" + resultPath);
						loadBackgroundImage(resultPath.startsWith("http") ? resultPath : "file:///" + resultPath);
					}
				}
			}
		}
	}

	/**
	 * Open gallery pic picker.
	 */
	public void openImagePicker() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, 292);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * When an image is picked from disk, open the crop screen.
	 */
	public void onImagePicked() {
		// Needs a file that exists on disk; otherwise it only shows a toast. The path is captured
		// in a final local for the processDirectAd callback.
		if (selectedFile != null && selectedFile.exists()) {
			final String picturePath = selectedFile.getAbsolutePath();
			Logger.debug(logTag, "file_path::" + picturePath);
			try {
				processDirectAd(() -> openCropActivity(picturePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dialogHelper.showToast(getActivityRef(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}

	/**
	 * Opens crop activity.
	 */
	private void openCropActivity(String picturePath) {
		// The picked file's absolute path goes to the crop screen as image_uri, and the crop and
		// image paths come back under 393.
		Intent intent = new Intent(getActivityRef(), CropActivity.class);
		intent.putExtra("image_uri", picturePath);
		startActivityForResult(intent, 393);
	}

	/**
	 * Saves mainFrame as a picture. onPreExecute shows the progress dialog, doInBackground
	 * captures and writes the bitmap, and onPostExecute closes the dialog and opens the share
	 * screen or shows a failure toast.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {
		/**
		 * Quality 100 and the jpg format are passed to AppUtils.saveBitmap together with
		 * outputName.
		 */
		private int quality = 100;
		private String format = "jpg";

		@Override
		protected String doInBackground(FrameLayout... params) {
			return saveLayout(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}

		/**
		 * Returns null when the capture gave no bitmap or when an exception was thrown, which
		 * onPostExecute treats as a failed save.
		 */
		protected String saveLayout(FrameLayout... params) {
			String path = null;
			try {
				Bitmap bitmap = AppUtils.captureLayout(params[0]);
				if (bitmap != null) {
					path = AppUtils.saveBitmap(getActivityRef(), bitmap, outputName, quality, format);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			return path;
		}

		@Override
		protected void onPostExecute(String path) {
			// A non-empty path opens the share screen through processDirectAd; a null or empty
			// path, or an exception here, shows the failed-to-save toast.
			super.onPostExecute(path);

			try {
				showProgressDialog(false);
				if (path != null && path.length() != 0) {
					processDirectAd(() -> openShareScreen(path));
				} else {
					Toast.makeText(getActivityRef(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivityRef(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				Logger.error(e);
			}
		}

		private void openShareScreen(String path) {
			// from_main marks the share screen's origin, and its result returns under 666.
			Intent intent = new Intent(getActivityRef(), ShareActivity.class);
			intent.putExtra("image_uri", path);
			intent.putExtra("from_main", true);
			startActivityForResult(intent, 666);
		}
	}

	/**
	 * Built once when the activity is created from the current time in whole seconds, so
	 * 12,345,678 ms gives a suffix of 12345; every save from the same activity passes the same
	 * name.
	 */
	private String outputName = "Status On My Photo_" + System.currentTimeMillis() / 1000L;
}
