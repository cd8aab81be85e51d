/*
 * Holds one plan record that Gson fills from JSON, each SerializedName binding a JSON key to a
 * field; all fields are Strings, and a key absent from the JSON leaves its field null.
 */
package com.sylanex.ifactory.scheduler.maintenancepla;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped maintenance plan of the old HVI tables.
 */
public class HVI_Schedule_Master {
    /**
     * Bound to the JSON key "id"; the accessors take their names from the field, as getmId and
     * setmId.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("task_list")
    private String task_list;
    @SerializedName("category")
    private String category;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getTask_list() {
        return task_list;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
