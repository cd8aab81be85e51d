/*
 * Holds one additional cost entry as plain string fields with getters and setters, with no checks
 * or conversion. Gson annotations map each field to a JSON key of the same name, except mId, which
 * maps to "id". The fragment fills these objects from its entry dialog and the database, and the
 * adapter shows their description and cost.
 */
package com.sylanex.ifactory.workorder.additional_cost;

import com.google.gson.annotations.SerializedName;

public class Amrit_WO_Additional_Cost {

    /**
     * Set from the value AdditionalCostDB.insert returns, and read when the fragment deletes the
     * entry.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("description")
    private String description;

    /**
     * Kept as the trimmed, non-empty text the user typed; it is never parsed into a number here.
     */
    @SerializedName("cost")
    private String cost;

    /**
     * Read by the fragment's newest-first comparator; text that does not fit its date pattern
     * sorts as the oldest.
     */
    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("archive")
    private String archive;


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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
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
