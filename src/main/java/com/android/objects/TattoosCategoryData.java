/*
 * Gson target for one tattoo category entry. Its category_id, category_name and dir_path are
 * strings, and the class is Serializable.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TattoosCategoryData implements Serializable {

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "category_name")
    public String category_name;

    @SerializedName(value = "dir_path")
    public String dir_path;

}
