/*
 * Shows a two-column grid of top-level idea categories read from the cached "meta_data"
 * preference. If nothing usable is cached, two fixed categories are used instead, and a favourites
 * entry is always appended. onCreate fills the shared categories list before setupCategoryList
 * hands it to the adapter. A tap goes through processDirectAd and then opens either the ideas list
 * (favourites) or the sub-category screen, both under RequestCodes.IDEAS_REQUEST. When that child
 * returns crop and image paths, they are passed back as this activity's own result and the
 * activity finishes.
 */
package com.bs.apps;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters.IdeasCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class MyIdeasMainCategoryActivity extends LocalBaseActivity
{
    private String logTag = getClass().getSimpleName();
    private MetaDataCategory metaData ;
    private String metaDataJson;
    private Type responseType;
    private RecyclerView categoryList ;
    private IdeasCategoryAdapter categoryAdapter ;
    /**
     * Shared list that loadCategories fills and the adapter displays; onDestroy clears it.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ideas_type);
        attachActivity(this);

        ActionBar toolbar = getSupportActionBar() ;
        if(toolbar!=null) toolbar.hide();

        // Must run before setupCategoryList, because that method passes the already filled list to
        // the adapter.
        loadCategories();

        setupCategoryList();

        loadNativeAd();

        loadInterstitialAd();
    }

    private void setupCategoryList()
    {
        categoryList = (RecyclerView) findViewById(R.id.list_my_ideas_category);
        categoryList.setLayoutManager(new GridLayoutManager(getActivityRef(), 2));
        categoryAdapter = new IdeasCategoryAdapter(getActivityRef()) ;
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        // onCategoryClicked reads the category from the clicked view's tag rather than looking it
        // up by index.
        categoryAdapter.setOnItemClickListener((index, view) -> onCategoryClicked(index, view));
    }

    private void onCategoryClicked(int index, View view)
    {
        // Views without an IdeasCategoryData tag are ignored.
        final IdeasCategoryData data = (IdeasCategoryData) view.getTag();
        if(data!=null)
        {
            // The favourites entry ("-999") opens the ideas list directly
            if(data.category_id!=null && data.category_id.equalsIgnoreCase("-999"))
            {
                // Both branches pass the navigation to processDirectAd as a callback instead of
                // starting it directly.
                processDirectAd(() -> openIdeasList(data));
            }
            else
            {
                processDirectAd(() -> openSubCategories(data));
            }
        }
    }

    private void openIdeasList(IdeasCategoryData data)
    {
        Intent intent = new Intent(getActivityRef(), MyIdeasListActivity.class);
        intent.putExtra("category_id",data.category_id);
        // For favourites, category_id and parent_id are both "-999", so the list screen receives
        // the favourites id in both extras.
        intent.putExtra("parent_id",data.category_id);
        startActivityForResult(intent, RequestCodes.IDEAS_REQUEST);
    }

    private void openSubCategories(IdeasCategoryData data)
    {
        // Logs a click event named after the category; only parent_id is passed, and the
        // sub-category screen uses it to pick its list.
        logCustomEvent("category_action","button_click",data.category_name);
        Intent intent = new Intent(getActivityRef(), MyIdeasSubCategoryActivity.class);
        intent.putExtra("parent_id",data.category_id);
        startActivityForResult(intent, RequestCodes.IDEAS_REQUEST);
    }

    private void loadCategories()
    {
        // Clearing first keeps a repeat call from duplicating entries.
        categories.clear();

        metaDataJson = AppUtils.loadStringPref(getActivityRef(), "meta_data", "");
        // A missing or empty stored string skips parsing and goes straight to the fallback pair.
        if (metaDataJson!=null && metaDataJson.length() > 0)
        {
            Logger.d(logTag, "response:" + metaDataJson);
            responseType = new TypeToken<MetaDataCategory>() {}.getType();
            Gson parser = new Gson();
            metaData = parser.fromJson(metaDataJson, responseType);
            // Null metadata, a null list or an empty list all leave categories empty, so the
            // fallback below applies.
            if(metaData!=null && metaData.ideas_categoryDatas!=null && !metaData.ideas_categoryDatas.isEmpty())
            {
                Logger.d(logTag, "ideas_categoryDatas:" + metaData.ideas_categoryDatas.size());
                categories.addAll(metaData.ideas_categoryDatas);
            }
        }
        // With no "meta_data" preference, the grid ends up with Shayari, Quotes and the favourites
        // tile: three entries.
        if(categories.size() <= 0)
        {
            IdeasCategoryData shayariCategory = new IdeasCategoryData();
            shayariCategory.category_id = "159";
            shayariCategory.category_name = "Shayari";
            shayariCategory.category_slug = "shayari";
            categories.add(shayariCategory);

            IdeasCategoryData quotesCategory = new IdeasCategoryData();
            quotesCategory.category_id = "192";
            quotesCategory.category_name = "Quotes";
            quotesCategory.category_slug = "quotes";
            categories.add(quotesCategory);
        }


        // Added unconditionally, so favourites is always the last tile and the grid always holds
        // at least two.
        IdeasCategoryData favouriteCategory = new IdeasCategoryData();
        favouriteCategory.category_id = "-999";
        favouriteCategory.category_name = getString(R.string.title_favourite);
        favouriteCategory.category_slug = getString(R.string.title_favourite);
        categories.add(favouriteCategory);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Relays only an OK result that carries both crop_path and image_path extras.
        if(requestCode==RequestCodes.IDEAS_REQUEST && resultCode==RESULT_OK && data!=null && data.getExtras()!=null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
        {
            String cropPath = data.getStringExtra("crop_path");
            String imagePath = data.getStringExtra("image_path");

            // A null or empty path drops the result without finishing this screen.
            if(cropPath == null || cropPath.length()==0 || imagePath == null || imagePath.length()==0) return;

            Logger.d(logTag, "crop_path::"+cropPath);
            Logger.d(logTag, "image_path::"+imagePath);

            try
            {
                Intent intent = new Intent();
                intent.putExtra("image_path", imagePath);
                intent.putExtra("crop_path", cropPath);
                // Passes the same two paths up to whoever started this screen, then closes it.
                setResult(RESULT_OK, intent);
                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Any exception during cleanup is printed and swallowed, so super.onDestroy still runs.
        try
        {
            metaDataJson = null ;
            responseType = null ;
            metaData = null ;
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        }
        catch (Exception e) {e.printStackTrace();}
        super.onDestroy();
    }
}
