/*
 * Holds one work-order remark as a plain bean, and Gson maps each field to the JSON key named in
 * its SerializedName. Every value is a String, ids and dates included. RemarkFragment fills
 * account_id, wo_id, remark, added_date and added_by before saving through RemarkDB, then stores
 * the id that insert returns in mId.
 */
package com.sylanex.ifactory.workorder.remark;

import com.google.gson.annotations.SerializedName;

public class Amrit_WO_Remark {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("wo_id")
    private String wo_id;
    @SerializedName("remark")
    private String remark;
    @SerializedName("added_date")
    private String added_date;
    @SerializedName("added_by")
    private String added_by;
    @SerializedName("archive")
    private String archive;

    /**
     * RemarkFragment creates new remarks from this empty instance, and every field stays null
     * until it is set.
     */
    public Amrit_WO_Remark() {
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
}
