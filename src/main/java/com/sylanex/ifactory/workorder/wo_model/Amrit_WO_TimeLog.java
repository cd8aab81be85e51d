/*
 * Plain Gson-mapped record of one time entry on a work order, which ties a user, by id and name,
 * to the order through wo_id. Each field is read from and written to the JSON key named in its
 * annotation.
 */
package com.sylanex.ifactory.workorder.wo_model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped time log of a work order: when work started and stopped.
 */
public class Amrit_WO_TimeLog {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("wo_id")
    private String wo_id;
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("user_name")
    private String user_name;
    /**
     * The kind of entry is a free string, and nothing here restricts its values.
     */
    @SerializedName("type")
    private String type;
    /**
     * Duration is stored as a string with a setter only, so no arithmetic happens in this class.
     */
    @SerializedName("duration")
    private String duration;
    /**
     * The added date is a plain string in whatever format the writer used.
     */
    @SerializedName("added_date")
    private String added_date;
    @SerializedName("added_by")
    private String added_by;
    /**
     * archive has a setter only and leaves the object through serialization.
     */
    @SerializedName("archive")
    private String archive;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
