package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    @JsonKey(value = "impressions_interval")
    public long impressions_interval = 0;

    @JsonKey(value = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @JsonKey(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @JsonKey(value = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @JsonKey(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @JsonKey(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @JsonKey(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @JsonKey(value = "check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    @JsonKey(value = "clear_data_count")
    public int clear_data_count = 7;

    @JsonKey(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    @JsonKey(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    @JsonKey(value = "show_process_ad")
    public int show_process_ad = 0;

    @JsonKey(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @JsonKey(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @JsonKey(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    @JsonKey(value = "send_daily_notification")
    public int send_daily_notification = 1;

    @JsonKey(value = "daily_notification_interval")
    public int daily_notification_interval = 1;

    @JsonKey(value = "set_dashboard_next_previous")
    public int set_dashboard_next_previous = 1;

    @JsonKey(value = "set_shayari_next_previous")
    public int set_shayari_next_previous = 1;

    @JsonKey(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<String>();

    @JsonKey(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<String>();

    @JsonKey(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<String>();

    @JsonKey(value = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<String>();

    @JsonKey(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<String>();

    @JsonKey(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<String>();

    @JsonKey(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<String>();

    @JsonKey(value = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<String>();

    @JsonKey(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<String>();

    @JsonKey(value = "background")
    public ArrayList<String> backgroundsDatas = new ArrayList<String>();

    @JsonKey(value = "background_category")
    public ArrayList<BackgroundCategoryData> background_categoryDatas = new ArrayList<BackgroundCategoryData>();

    @JsonKey(value = "border")
    public ArrayList<String> bordersDatas = new ArrayList<String>();

    @JsonKey(value = "border_category")
    public ArrayList<BorderCategoryData> border_categoryDatas = new ArrayList<BorderCategoryData>();

    @JsonKey(value = "stickers")
    public ArrayList<String> stickersDatas = new ArrayList<String>();

    @JsonKey(value = "stickers_category")
    public ArrayList<StickerCategoryData> stickers_categoryDatas = new ArrayList<StickerCategoryData>();

    @JsonKey(value = "tattoos")
    public ArrayList<String> tattoosDatas = new ArrayList<String>();

    @JsonKey(value = "tattoos_category")
    public ArrayList<TattoosCategoryData> tattoos_categoryDatas = new ArrayList<TattoosCategoryData>();

    @JsonKey(value = "texture")
    public ArrayList<String> textureDatas = new ArrayList<String>();

    @JsonKey(value = "texture_category")
    public ArrayList<TextureCategoryData> texture_categoryDatas = new ArrayList<TextureCategoryData>();

    @JsonKey(value = "shayari_gallery")
    public ArrayList<String> shayari_galleryDatas = new ArrayList<String>();

    @JsonKey(value = "shayari_gallery_category")
    public ArrayList<ShayariGalleryCategoryData> shayari_gallery_categoryDatas = new ArrayList<ShayariGalleryCategoryData>();

    @JsonKey(value = "shayari_category")
    public ArrayList<ShayariCategoryData> shayari_categoryDatas = new ArrayList<ShayariCategoryData>();

    @JsonKey(value = "ideas_category")
    public ArrayList<IdeasCategoryData> ideas_categoryDatas = new ArrayList<IdeasCategoryData>();

}
