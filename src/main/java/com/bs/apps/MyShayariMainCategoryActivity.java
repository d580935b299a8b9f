/*
 * Shows a two-column grid of shayari categories and sends each tap to the screen that fits the
 * chosen entry. The grid holds the categories parsed from JSON saved in the "meta_data"
 * preference, followed by two fixed entries. onCreate reads the "is_select" flag, builds the list
 * in loadMetaData and only then hands it to the adapter. The favourites list, the custom keyboard
 * and the sub-category screen are each started for a result. When one of them returns a non-empty
 * path, it is passed back to this screen's caller under "shayari_path" and this screen finishes,
 * so a chain of open screens closes back to whoever started it.
 */
package com.bs.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.ShayariCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyShayariMainCategoryActivity extends LocalBaseActivity {
	
	private String logTag = getClass().getSimpleName();
	private RecyclerView categoryList;
	private String metaDataJson;
	private MetaDataCategory metaData;
	private Type metaDataType;
	private ShayariCategoryAdapter categoryAdapter;
	/**
	 * Filled once by loadMetaData and given to the adapter by setupCategoryList. Server categories
	 * come first, then the favourites and custom-text entries.
	 */
	private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
	/**
	 * Taken from the launching intent and passed unchanged to every screen opened from here; stays
	 * false when the extra is absent.
	 */
	private boolean isSelect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_type);
		
		attachActivity(MyShayariMainCategoryActivity.this);
		
		if (this.getSupportActionBar() != null){
			this.getSupportActionBar().hide();
		}
		
		if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("is_select")){
			isSelect = this.getIntent().getExtras().getBoolean("is_select", false);
		}
		
		// Must run before setupCategoryList, because the adapter is given the categories list as
		// it stands at that point.
		loadMetaData();
		
		setupCategoryList();
		loadNativeAd();
		loadInterstitialAd();
	}
	
	private void setupCategoryList() {
		
		categoryList = findViewById(R.id.list_category);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivityRef(), 2);
		categoryList.setLayoutManager(mLayoutManager);
		
		categoryAdapter = new ShayariCategoryAdapter(getActivityRef());
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setCategories(categories);
		categoryAdapter.setOnItemClickListener((position, view) -> {
			onCategoryClicked(position, view);
		});
	}
	
	private void onCategoryClicked(int position, View view) {
		
		// The tapped category is read from the view's tag, not looked up by position; a view
		// without a tag is ignored.
		final ShayariCategoryData shayaryCategoryData = (ShayariCategoryData) view.getTag();
		if (shayaryCategoryData != null){
			try {
				Logger.debug(logTag, "shayariCategoryData.id:" + shayaryCategoryData.id);
				// "-999" opens the list screen with that id as category_id, "-888" opens the
				// custom keyboard, and any other id opens the sub-category screen with the id as
				// parent_id. In each case the navigation is handed to processDirectAd as a
				// callback, and exceptions are only logged.
				switch (shayaryCategoryData.id) {
					case "-999": {
						processDirectAd(() -> {
							openShayariList(shayaryCategoryData);
						});
						break;
					}
					case "-888": {
						processDirectAd(() -> {
							openCustomKeyboard();
						});
						break;
					}
					default: {
						processDirectAd(() -> {
							openSubCategory(shayaryCategoryData);
						});
						break;
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	private void openShayariList(final ShayariCategoryData shayaryCategoryData) {
		
		final Intent intent = new Intent(getActivityRef(), MyShayariListActivity.class);
		intent.putExtra("category_id", shayaryCategoryData.id);
		intent.putExtra("is_select", isSelect);
		// Request code 888 is shared with openSubCategory, so results from both screens go through
		// the same branch of onActivityResult.
		startActivityForResult(intent, 888);
	}
	
	private void openCustomKeyboard() {
		
		final Intent intent = new Intent(getActivityRef(), CustomKeyboardActivity.class);
		intent.putExtra("is_select", isSelect);
		// A separate request code is needed because the keyboard returns its text under
		// "edit_text_path" rather than "shayari_path".
		startActivityForResult(intent, 777);
	}
	
	void openSubCategory(ShayariCategoryData shayaryCategoryData) {
		
		logCustomEvent("category_action", "button_click", shayaryCategoryData.name);
		final Intent intent = new Intent(getActivityRef(), MyShayariSubCategoryActivity.class);
		intent.putExtra("parent_id", shayaryCategoryData.id);
		intent.putExtra("is_select", isSelect);
		startActivityForResult(intent, 888);
	}
	
	private void loadMetaData() {
		
		// The "" default means a missing preference skips parsing, and the grid then holds only
		// the two fixed entries.
		metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			
			Logger.debug(logTag, "response:" + metaDataJson);
			metaDataType = new TypeToken<MetaDataCategory>() {}.getType();
			metaData = new Gson().fromJson(metaDataJson, metaDataType);
				// Only a parsed object with a non-empty category list adds anything; null or empty
				// data leaves the list as it was.
				if (metaData != null && metaData.shayari_categoryDatas != null && !metaData.shayari_categoryDatas.isEmpty()) {
					Logger.debug(logTag, "shayari_categoryDatas:" + metaData.shayari_categoryDatas.size());
					categories.addAll(metaData.shayari_categoryDatas);
				}
		}
		// Built-in entries: favourites and custom text
		ShayariCategoryData shayaryCategoryData = new ShayariCategoryData();
		// This id and "-888" below are the values onCategoryClicked switches on.
		shayaryCategoryData.id = "-999";
		shayaryCategoryData.name = getString(R.string.title_favourite);
		categories.add(shayaryCategoryData);
		
		shayaryCategoryData = new ShayariCategoryData();
		shayaryCategoryData.id = "-888";
		shayaryCategoryData.name = getString(R.string.title_add_text);
		categories.add(shayaryCategoryData);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A result is forwarded only if it is RESULT_OK and carries a non-empty "shayari_path".
		// Cancelled results and missing or empty paths leave this screen open.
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
		} else if (requestCode == 777) {
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					if (intent.getExtras() != null) {
						if (intent.getExtras().containsKey("edit_text_path")) {
							
							// The keyboard's path is stored under "shayari_path" in the forwarded
							// result, so the caller reads a single key for both kinds of result.
							final String shayariPath = intent.getStringExtra("edit_text_path");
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
		
		// Any failure during cleanup only prints a stack trace, so super.onDestroy below still
		// runs.
		try {
			
			metaDataJson = null;
			metaDataType = null;
			metaData = null;
			categories.clear();
			categoryAdapter.clear();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
