package com.android.objects;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariDataList implements Serializable {

    @JsonKey(value = "statuscode")
    public int statuscode;

    @JsonKey(value = "msg")
    public String msg;

    @JsonKey(value = "data")
    public ArrayList<ShayariData> shayariDatas = new ArrayList<ShayariData>();

}
