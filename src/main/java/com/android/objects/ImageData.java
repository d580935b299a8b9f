package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;

public class ImageData implements Serializable {

    @JsonKey(value = "id")
    public String id;

    @JsonKey(value = "name")
    public String name;

    @JsonKey(value = "hash")
    public String hash;

    @JsonKey(value = "width")
    public String width;

    @JsonKey(value = "height")
    public String height;

    public boolean is_favourite = false;

}
