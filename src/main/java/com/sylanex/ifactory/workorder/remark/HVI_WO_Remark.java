/*
 * Holds one free-text remark on a work order, with who added it and when, as Gson maps it to and
 * from JSON. @SerializedName binds each field to a fixed key, and the accessors only read or store
 * the string.
 */
package com.sylanex.ifactory.workorder.remark;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Remark {

    /**
     * The annotation, not the field name, picks the JSON key "id", so renaming mId leaves the wire
     * format unchanged.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    @SerializedName("wo_id")
    private String wo_id;

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    @SerializedName("remark")
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @SerializedName("added_date")
    private String added_date;

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    @SerializedName("added_by")
    private String added_by;

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }
}
