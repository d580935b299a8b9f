package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

// A page of idea pictures from the server
public class Category implements Serializable {

    @JsonKey(value = "statuscode")
    public int statuscode;

    @JsonKey(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<ImageData>();

}
