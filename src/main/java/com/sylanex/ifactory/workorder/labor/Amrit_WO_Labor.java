/*
 * Holds one labor entry on a work order, filled from JSON by Gson through the @SerializedName keys
 * and read by LaborAdapter. Every field is a String, numeric ones included, so any parsing happens
 * in the code that reads them, and a key missing from the JSON leaves its field null.
 */
package com.sylanex.ifactory.workorder.labor;

import com.google.gson.annotations.SerializedName;

public class Amrit_WO_Labor {
    /**
     * The JSON key is "id" while the field and its accessors use the mId spelling, so the field
     * can be renamed without breaking Gson as long as the annotation keeps "id".
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("wo_id")
    private String wo_id;
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("labor_name")
    private String labor_name;
    @SerializedName("labor_code")
    private String labor_code;
    /**
     * LaborAdapter shows this and labor_cost only when this field is non-null; otherwise it shows
     * "0" for both.
     */
    @SerializedName("labor_rate")
    private String labor_rate;
    /**
     * LaborAdapter reads this as a whole number of minutes with Integer.parseInt, so a value that
     * is not an integer, such as "1.5", throws when the row is bound.
     */
    @SerializedName("labor_time")
    private String labor_time;
    @SerializedName("labor_cost")
    private String labor_cost;
    @SerializedName("labor_note")
    private String labor_note;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLabor_name() {
        return labor_name;
    }

    public void setLabor_name(String labor_name) {
        this.labor_name = labor_name;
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

    public String getLabor_time() {
        return labor_time;
    }

    public void setLabor_time(String labor_time) {
        this.labor_time = labor_time;
    }

    public String getLabor_cost() {
        return labor_cost;
    }

    public void setLabor_cost(String labor_cost) {
        this.labor_cost = labor_cost;
    }

    public String getLabor_note() {
        return labor_note;
    }

    public void setLabor_note(String labor_note) {
        this.labor_note = labor_note;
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
