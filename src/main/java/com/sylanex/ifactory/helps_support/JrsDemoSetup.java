/*
 * Packs one demo request for Gson to send: name, e-mail, contact, app name, date and time, all as
 * strings.
 */
package com.sylanex.ifactory.helps_support;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped sales contact / demo request (online table JrsDemoSetup).
 */
public class JrsDemoSetup {
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("user_email")
    private String user_email;
    @SerializedName("user_contact")
    private String user_contact;
    @SerializedName("app_name")
    private String app_name;
    @SerializedName("date")
    private String date;
    @SerializedName("time")
    private String time;

    /**
     * Only setters exist, so the object is built and serialized but never read back field by
     * field. Date and time stay separate strings in whatever format the caller passes.
     */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_contact(String user_contact) {
        this.user_contact = user_contact;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
