/*
 * Gson target for one shayari category. Its id, name and parent_id are all stored as strings.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariCategoryData implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "parent_id")
    public String parent_id;

}
