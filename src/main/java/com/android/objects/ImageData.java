/*
 * One idea picture as Gson reads it from the server's JSON; its width and height arrive as
 * strings, not numbers.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageData implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "hash")
    public String hash;

    @SerializedName(value = "width")
    public String width;

    @SerializedName(value = "height")
    public String height;

    public boolean is_favourite = false;

}
