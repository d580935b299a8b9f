package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

public class MoreAppData {

    @JsonKey(value = "app_name")
    public String app_name;

    @JsonKey(value = "app_icon_url")
    public String app_icon_url;

    @JsonKey(value = "banner_url")
    public String banner_url;

    @JsonKey(value = "package_name")
    public String package_name;

}
