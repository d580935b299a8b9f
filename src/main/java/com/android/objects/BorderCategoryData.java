package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

public class BorderCategoryData {

    @JsonKey(value = "category_id")
    public String category_id;

    @JsonKey(value = "category_name")
    public String category_name;

    @JsonKey(value = "dir_path")
    public String dir_path;

}
