package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

// A page of idea pictures from the server
public class Category implements Serializable {

    /**
     * Not read or checked in this class; a page is taken as it arrives, whatever its status code.
     */
    @SerializedName(value = "statuscode")
    public int statuscode;

    /**
     * Starts empty, so a response without "data" still gives a list. An explicit null in the JSON
     * makes the field null.
     */
    @SerializedName(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<ImageData>();

}
