package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {

    @JsonKey(value = "statuscode")
    public int statuscode;

    @JsonKey(value = "token")
    public String token;

    @JsonKey(value = "msg")
    public String message;

    @JsonKey(value = "is_update")
    public int update_app;

    @JsonKey(value = "current_app_version")
    public int current_version_code;

    @JsonKey(value = "update_app_url")
    public String update_url;

    @JsonKey(value = "set_cancelable")
    public int set_cancelable = 1;

    @JsonKey(value = "show_progress")
    public int show_progress = 0;

    @JsonKey(value = "facebook_ad")
    public int facebook_ad = 0;

    @JsonKey(value = "google_app_id")
    public String google_app_id;

    @JsonKey(value = "google_banner_id")
    public String google_banner_id;

    @JsonKey(value = "google_interstitial_id")
    public String google_interstitial_id;

    @JsonKey(value = "google_reward_video_id")
    public String google_reward_video_id;

    @JsonKey(value = "google_native_id")
    public String google_native_id;

    @JsonKey(value = "google_native_banner_id")
    public String google_native_banner_id;

    @JsonKey(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    @JsonKey(value = "facebook_banner_id")
    public String facebook_banner_id;

    @JsonKey(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;

    @JsonKey(value = "facebook_native_id")
    public String facebook_native_id;

    @JsonKey(value = "rotate_data")
    public int rotate_data = 0;

    @JsonKey(value = "ad_data")
    public int add_data = 0;

    @JsonKey(value = "meta_data")
    public String meta_data;

    @JsonKey(value = "direct_position")
    public int direct_position = 0;

    @JsonKey(value = "shayari_category_id")
    public String shayari_category_id;

    @JsonKey(value = "category_id")
    public String category_id;

    @JsonKey(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<MoreAppData>();

}
