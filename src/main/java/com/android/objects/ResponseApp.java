/*
 * Gson target for the top-level app response. It carries a status code, token and message, update
 * details, ad ids and flags, a meta_data string, category ids, and a related-apps list parsed as
 * MoreAppData. Several Java field names differ from their JSON keys, so the annotation value fixes
 * the wire format.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {

    @SerializedName(value = "statuscode")
    public int statuscode;

    @SerializedName(value = "token")
    public String token;

    /**
     * The field name differs from its key msg. Renaming the field is harmless, but changing the
     * annotation value stops it being read.
     */
    @SerializedName(value = "msg")
    public String message;

    @SerializedName(value = "is_update")
    public int update_app;

    @SerializedName(value = "current_app_version")
    public int current_version_code;

    @SerializedName(value = "update_app_url")
    public String update_url;

    /**
     * Defaults to 1 when the key is absent, unlike the zero-default flags below.
     */
    @SerializedName(value = "set_cancelable")
    public int set_cancelable = 1;

    @SerializedName(value = "show_progress")
    public int show_progress = 0;

    @SerializedName(value = "facebook_ad")
    public int facebook_ad = 0;

    @SerializedName(value = "google_app_id")
    public String google_app_id;

    @SerializedName(value = "google_banner_id")
    public String google_banner_id;

    @SerializedName(value = "google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName(value = "google_reward_video_id")
    public String google_reward_video_id;

    @SerializedName(value = "google_native_id")
    public String google_native_id;

    @SerializedName(value = "google_native_banner_id")
    public String google_native_banner_id;

    @SerializedName(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    @SerializedName(value = "facebook_banner_id")
    public String facebook_banner_id;

    @SerializedName(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;

    @SerializedName(value = "facebook_native_id")
    public String facebook_native_id;

    @SerializedName(value = "rotate_data")
    public int rotate_data = 0;

    /**
     * The JSON key is ad_data, although the field is add_data.
     */
    @SerializedName(value = "ad_data")
    public int add_data = 0;

    /**
     * Kept as a String, so Gson expects a JSON string here; a JSON object under this key would
     * fail parsing.
     */
    @SerializedName(value = "meta_data")
    public String meta_data;

    @SerializedName(value = "direct_position")
    public int direct_position = 0;

    @SerializedName(value = "shayari_category_id")
    public String shayari_category_id;

    @SerializedName(value = "category_id")
    public String category_id;

    /**
     * Read from the related key. It starts empty, so a response without it still gives a usable
     * list.
     */
    @SerializedName(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<MoreAppData>();

}
