/*
 * Gson wrapper for a shayari category response. It holds statuscode, msg, and the data array
 * parsed into ShayariCategoryData.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariCategoryDataList implements Serializable {

    @SerializedName(value = "statuscode")
    public int statuscode;

    @SerializedName(value = "msg")
    public String msg;

    /**
     * Starts empty, so an absent data key leaves an empty list rather than null.
     */
    @SerializedName(value = "data")
    public ArrayList<ShayariCategoryData> shayariCategoryDatas = new ArrayList<ShayariCategoryData>();

}
