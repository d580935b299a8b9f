/*
 * Gson target for one related-app entry. Its name, icon URL, banner URL and package name are each
 * a string read from its annotated key.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

public class MoreAppData {

    @SerializedName(value = "app_name")
    public String app_name;

    @SerializedName(value = "app_icon_url")
    public String app_icon_url;

    @SerializedName(value = "banner_url")
    public String banner_url;

    @SerializedName(value = "package_name")
    public String package_name;

}
