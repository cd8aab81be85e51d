/*
 * Plain Gson data object for one labor code row, with fields bound to snake_case JSON keys and
 * getters and setters that only read or write them. The labor screen fills it from its entry
 * dialog, and the adapter filters on its code, rate and description.
 */
package com.sylanex.ifactory.labor_code;

import com.google.gson.annotations.SerializedName;

public class HVI_Labor {
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("labor_code")
    private String labor_code;
    /**
     * The rate is held as text rather than a number, so it is kept as typed and the adapter's
     * search matches it as a substring.
     */
    @SerializedName("labor_rate")
    private String labor_rate;
    @SerializedName("description")
    private String description;
    @SerializedName("location_id")
    private String location_id;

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

    public String getLabor_code() {
        return labor_code;
    }

    public void setLabor_code(String labor_code) {
        this.labor_code = labor_code;
    }

    public String getLabor_rate() {
        return labor_rate;
    }

    public void setLabor_rate(String labor_rate) {
        this.labor_rate = labor_rate;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
