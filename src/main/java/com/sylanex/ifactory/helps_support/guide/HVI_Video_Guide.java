/*
 * Holds one help-video record that Gson fills from the JSON keys id, title, language, url, image,
 * app_name and sort_order. Every field is a String, so any numeric value arrives as text and
 * callers must parse it themselves.
 */
package com.sylanex.ifactory.helps_support.guide;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped help video.
 */
public class HVI_Video_Guide {
    /**
     * The JSON key is "id" while the field and its accessors use the mId spelling; the annotation
     * keeps the mapping if the field is renamed.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String title;
    @SerializedName("language")
    private String language;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    @SerializedName("app_name")
    private String app_name;
    /**
     * Sort order is kept as text, so comparing two values directly puts "10" before "9"; numeric
     * ordering needs a parse first.
     */
    @SerializedName("sort_order")
    private String sort_order;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
