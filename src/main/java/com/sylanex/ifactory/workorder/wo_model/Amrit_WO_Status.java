/*
 * Plain Gson-mapped record of one status change of a work order, linked to that order through
 * wo_id. Each field is read from and written to the JSON key named in its annotation.
 */
package com.sylanex.ifactory.workorder.wo_model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped status change of a work order.
 */
public class Amrit_WO_Status {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("wo_id")
    private String wo_id;
    /**
     * The new status is kept as a string, and no value is checked here.
     */
    @SerializedName("wo_status")
    private String wo_status;
    /**
     * changed_date, changed_by and archive have setters only, so their values leave the object
     * through serialization.
     */
    @SerializedName("changed_date")
    private String changed_date;
    @SerializedName("changed_by")
    private String changed_by;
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

    public String getWo_status() {
        return wo_status;
    }

    public void setWo_status(String wo_status) {
        this.wo_status = wo_status;
    }

    public void setChanged_date(String changed_date) {
        this.changed_date = changed_date;
    }

    public void setChanged_by(String changed_by) {
        this.changed_by = changed_by;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
