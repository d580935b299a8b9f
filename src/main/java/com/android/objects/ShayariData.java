package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;

public class ShayariData implements Serializable {

    @JsonKey(value = "story_id")
    public String story_id;

    @JsonKey(value = "title")
    public String title;

    @JsonKey(value = "short_description")
    public String short_description;

    @JsonKey(value = "description")
    public String description;

    @JsonKey(value = "image")
    public String image;

    public boolean is_favourite = false;

    public String shayari_category = "";

}
