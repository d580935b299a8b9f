/*
 * Gson target for one shayari item, with id, title, descriptions and image read from annotated
 * keys.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariData implements Serializable {

    @SerializedName(value = "story_id")
    public String story_id;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "short_description")
    public String short_description;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "image")
    public String image;

    /**
     * These two fields lack annotations, so Gson matches them by field name. They keep these
     * defaults when absent.
     */
    public boolean is_favourite = false;

    public String shayari_category = "";

}
