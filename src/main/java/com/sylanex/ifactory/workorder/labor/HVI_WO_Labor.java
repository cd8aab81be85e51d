/*
 * Holds one labor entry for a work order in the shape Gson maps to and from JSON. user_id links it
 * to a user and wo_id to the work order, alongside name, code, rate, time and cost.
 * @SerializedName ties each field to a fixed key, and the accessors only get or set the string
 * value, with no validation.
 */
package com.sylanex.ifactory.workorder.labor;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Labor {
    /**
     * Bound to the JSON key "id", not "mId"; the annotation string, not the field name, decides
     * the key.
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

    @SerializedName("user_id")
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @SerializedName("labor_name")
    private String labor_name;

    public String getLabor_name() {
        return labor_name;
    }

    public void setLabor_name(String labor_name) {
        this.labor_name = labor_name;
    }

    @SerializedName("labor_code")
    private String labor_code;

    public String getLabor_code() {
        return labor_code;
    }

    public void setLabor_code(String labor_code) {
        this.labor_code = labor_code;
    }

    /**
     * Rate, time and cost are kept as text. Gson also fills a String field from a JSON number, so
     * a value such as 12.5 arrives as "12.5", and any arithmetic needs parsing first.
     */
    @SerializedName("labor_rate")
    private String labor_rate;

    public String getLabor_rate() {
        return labor_rate;
    }

    public void setLabor_rate(String labor_rate) {
        this.labor_rate = labor_rate;
    }

    @SerializedName("labor_time")
    private String labor_time;

    public String getLabor_time() {
        return labor_time;
    }

    public void setLabor_time(String labor_time) {
        this.labor_time = labor_time;
    }

    /**
     * labor_cost is stored as received and is never derived from labor_rate and labor_time here,
     * so changing one does not update the others.
     */
    @SerializedName("labor_cost")
    private String labor_cost;

    public String getLabor_cost() {
        return labor_cost;
    }

    public void setLabor_cost(String labor_cost) {
        this.labor_cost = labor_cost;
    }

    @SerializedName("labor_note")
    private String labor_note;

    public String getLabor_note() {
        return labor_note;
    }

    public void setLabor_note(String labor_note) {
        this.labor_note = labor_note;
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
