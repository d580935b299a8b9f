/*
 * Gson target for a settings object. Each annotated field is filled from the JSON key named in its
 * annotation. The class has an implicit no-argument constructor, so Gson runs the field
 * initializers first, and any key missing from the payload keeps the default written here. Scalar
 * settings come first, then lists of id strings. Next come pairs of a string list and a category
 * list for backgrounds, borders, stickers, tattoos, textures and the shayari gallery. The shayari
 * and ideas category lists come last.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no explicit serialVersionUID, so Java serialization derives one from the class shape;
 * adding or removing fields makes previously serialized instances unreadable.
 */
public class MetaDataCategory implements Serializable {

    /**
     * Interval values are long, so JSON numbers beyond int range are accepted; a fractional JSON
     * number makes Gson's long parsing fail.
     */
    @SerializedName(value = "impressions_interval")
    public long impressions_interval = 0;

    @SerializedName(value = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    /**
     * The remaining numeric settings are int. A default of 0 looks the same as a payload that sent
     * 0 explicitly.
     */
    @SerializedName(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @SerializedName(value = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @SerializedName(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @SerializedName(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    /**
     * Unlike its zero-default neighbours, an absent key here yields 7.
     */
    @SerializedName(value = "clear_data_count")
    public int clear_data_count = 7;

    @SerializedName(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    @SerializedName(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    @SerializedName(value = "show_process_ad")
    public int show_process_ad = 0;

    /**
     * These three percentages default to 2 when the payload omits them.
     */
    @SerializedName(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @SerializedName(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @SerializedName(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    /**
     * These four default to 1 when absent, unlike the zero defaults above.
     */
    @SerializedName(value = "send_daily_notification")
    public int send_daily_notification = 1;

    @SerializedName(value = "daily_notification_interval")
    public int daily_notification_interval = 1;

    @SerializedName(value = "set_dashboard_next_previous")
    public int set_dashboard_next_previous = 1;

    @SerializedName(value = "set_shayari_next_previous")
    public int set_shayari_next_previous = 1;

    /**
     * Id lists start empty rather than null, so callers can iterate or call size() even when the
     * key is missing; an explicit JSON null still replaces the list with null.
     */
    @SerializedName(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<String>();

    @SerializedName(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<String>();

    @SerializedName(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<String>();

    @SerializedName(value = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<String>();

    @SerializedName(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<String>();

    @SerializedName(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<String>();

    @SerializedName(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<String>();

    @SerializedName(value = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<String>();

    @SerializedName(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<String>();

    /**
     * Each content type has a flat string list under its plain key and a category list under its
     * _category key. The two are parsed independently, and nothing here links a string entry to
     * its category.
     */
    @SerializedName(value = "background")
    public ArrayList<String> backgroundsDatas = new ArrayList<String>();

    /**
     * Elements come from JSON objects with the category_id, category_name and dir_path keys mapped
     * in BackgroundCategoryData.
     */
    @SerializedName(value = "background_category")
    public ArrayList<BackgroundCategoryData> background_categoryDatas = new ArrayList<BackgroundCategoryData>();

    @SerializedName(value = "border")
    public ArrayList<String> bordersDatas = new ArrayList<String>();

    @SerializedName(value = "border_category")
    public ArrayList<BorderCategoryData> border_categoryDatas = new ArrayList<BorderCategoryData>();

    @SerializedName(value = "stickers")
    public ArrayList<String> stickersDatas = new ArrayList<String>();

    @SerializedName(value = "stickers_category")
    public ArrayList<StickerCategoryData> stickers_categoryDatas = new ArrayList<StickerCategoryData>();

    @SerializedName(value = "tattoos")
    public ArrayList<String> tattoosDatas = new ArrayList<String>();

    @SerializedName(value = "tattoos_category")
    public ArrayList<TattoosCategoryData> tattoos_categoryDatas = new ArrayList<TattoosCategoryData>();

    @SerializedName(value = "texture")
    public ArrayList<String> textureDatas = new ArrayList<String>();

    @SerializedName(value = "texture_category")
    public ArrayList<TextureCategoryData> texture_categoryDatas = new ArrayList<TextureCategoryData>();

    @SerializedName(value = "shayari_gallery")
    public ArrayList<String> shayari_galleryDatas = new ArrayList<String>();

    @SerializedName(value = "shayari_gallery_category")
    public ArrayList<ShayariGalleryCategoryData> shayari_gallery_categoryDatas = new ArrayList<ShayariGalleryCategoryData>();

    /**
     * Parsed into ShayariCategoryData, whose keys are id, name and parent_id rather than the
     * category_id form used by the other category lists.
     */
    @SerializedName(value = "shayari_category")
    public ArrayList<ShayariCategoryData> shayari_categoryDatas = new ArrayList<ShayariCategoryData>();

    /**
     * Ideas entries carry category_slug in place of dir_path.
     */
    @SerializedName(value = "ideas_category")
    public ArrayList<IdeasCategoryData> ideas_categoryDatas = new ArrayList<IdeasCategoryData>();

}
