package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;

public class ShayariCategoryData implements Serializable {

    @JsonKey(value = "id")
    public String id;

    @JsonKey(value = "name")
    public String name;

    @JsonKey(value = "parent_id")
    public String parent_id;

}
