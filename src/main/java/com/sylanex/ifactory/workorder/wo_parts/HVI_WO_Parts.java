/*
 * Holds one part line attached to a work order, filled from JSON by Gson through the
 * SerializedName keys on each field. Every field is a String, including cost, quantity and date
 * values, so any arithmetic or date handling happens in the calling code. The accessors only read
 * and write fields, with no validation or conversion.
 */
package com.sylanex.ifactory.workorder.wo_parts;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Parts {

    /**
     * The JSON key "id" lands in mId, whose accessors are getmId and setmId rather than a name
     * matching the key.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("workorder")
    private String workorder;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("parts_number")
    private String parts_number;

    @SerializedName("parts_name")
    private String parts_name;

    /**
     * Kept as text exactly as received, so "12.50" stays a String and callers must parse it before
     * doing arithmetic.
     */
    @SerializedName("parts_cost")
    private String parts_cost;

    /**
     * Stored independently; nothing here multiplies parts_cost by parts_qty, so the two can
     * disagree if set separately.
     */
    @SerializedName("total_cost")
    private String total_cost;

    @SerializedName("parts_qty")
    private String parts_qty;

    @SerializedName("parts_unit")
    private String parts_unit;

    /**
     * No date format is enforced; whatever string the source sends is kept unchanged.
     */
    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("note")
    private String note;

    /**
     * Gson can build instances through this no-argument constructor; every field stays null until
     * JSON or a setter supplies it.
     */
    public HVI_WO_Parts(){

    }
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

    public String getWo_id() { return wo_id; }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getParts_number() {
        return parts_number;
    }

    public void setParts_number(String parts_number) {
        this.parts_number = parts_number;
    }

    public String getParts_name() {
        return parts_name;
    }

    public String getParts_cost() {
        return parts_cost;
    }

    public void setParts_cost(String parts_cost) {
        this.parts_cost = parts_cost;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    /**
     * This setter sits apart from getParts_name but writes the same parts_name field.
     */
    public void setParts_name(String parts_name) {
        this.parts_name = parts_name;
    }

    public String getParts_qty() {
        return parts_qty;
    }

    public void setParts_qty(String parts_qty) {
        this.parts_qty = parts_qty;
    }

    public String getParts_unit() {
        return parts_unit;
    }

    public void setParts_unit(String parts_unit) {
        this.parts_unit = parts_unit;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
