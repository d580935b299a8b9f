/*
 * Gson target for one ideas category. Its id, display name and slug are each read from the JSON
 * key named in the field's annotation.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdeasCategoryData implements Serializable {

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "category_name")
    public String category_name;

    @SerializedName(value = "category_slug")
    public String category_slug;

}
