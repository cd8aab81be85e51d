/*
 * Holds one lube log record as Gson maps it from JSON, each field bound by @SerializedName to a
 * snake_case key, with every value kept as a String, numbers, dates and status codes included. It
 * has no logic of its own: LubeLogActivity reads status to decide which popup actions a row
 * offers, getmId to pass a row_id to the view and entry screens, and created_date, log_number,
 * asset_number and quantity as sort keys. Setters let other code fill or change a record field by
 * field.
 */
package com.sylanex.ifactory.lube;

import com.google.gson.annotations.SerializedName;

public class Amrit_Lube_Log {
    /**
     * Bound to the JSON key id, not mId, and read through getmId with its lowercase m.
     * LubeLogActivity passes this value as the row_id extra when it opens a record.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("account_id")
    private String account_id;

    /**
     * Sorted with naturalCompare in LubeLogActivity, so digit runs order by value: with the rest
     * equal, a log number ending in 9 comes before one ending in 10.
     */
    @SerializedName("log_number")
    private String log_number;

    @SerializedName("wo_number")
    private String wo_number;

    @SerializedName("wo_id")
    private String wo_id;

    /**
     * Sort key for the asset sort, also through naturalCompare, which lowercases it first, so it
     * must be non-null whenever that sort runs.
     */
    @SerializedName("asset_number")
    private String asset_number;

    @SerializedName("asset_name")
    private String asset_name;

    @SerializedName("task_type")
    private String task_type;

    @SerializedName("approver_id")
    private String approver_id;

    @SerializedName("approver_note")
    private String approver_note;

    @SerializedName("requester_note")
    private String requester_note;

    @SerializedName("section_id")
    private String section_id;

    @SerializedName("approver_name")
    private String approver_name;

    @SerializedName("approval_date")
    private String approval_date;

    /**
     * Status code kept as text. LubeLogActivity compares it with "1", "2" and "3": request and
     * approval actions appear for 1 or 3, the issue action for 2. It must be non-null when a row
     * is tapped, because the activity calls equals on it.
     */
    @SerializedName("status")
    private String status;

    /**
     * Held as a String, so its sort is natural text order, not numeric parsing: naturalCompare
     * puts "9" before "10" and "2.5" before "10", because a longer leading digit run wins.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("lube_name")
    private String lube_name;

    @SerializedName("lube_id")
    private String lube_id;

    @SerializedName("lube_mat_code")
    private String lube_mat_code;

    @SerializedName("lube_type")
    private String lube_type;

    @SerializedName("unit")
    private String unit;

    @SerializedName("image")
    private String image;

    @SerializedName("meter_reading")
    private String meter_reading;

    @SerializedName("issued_by")
    private String issued_by;

    @SerializedName("issued_date")
    private String issued_date;

    @SerializedName("issued_qty")
    private String issued_qty;

    @SerializedName("receiver_name")
    private String receiver_name;

    @SerializedName("created_by")
    private String created_by;

    /**
     * The date sort parses this with the pattern dd-MMM-yyyy hh:mm a and English month names; if a
     * value fails to parse, that comparison falls back to reverse string order.
     */
    @SerializedName("created_date")
    private String created_date;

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

    public String getApprover_note() {
        return approver_note;
    }

    public void setApprover_note(String approver_note) {
        this.approver_note = approver_note;
    }

    public String getRequester_note() {
        return requester_note;
    }

    public void setRequester_note(String requester_note) {
        this.requester_note = requester_note;
    }

    public String getLube_mat_code() {
        return lube_mat_code;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setLube_mat_code(String lube_mat_code) {
        this.lube_mat_code = lube_mat_code;
    }

    public String getApproval_date() {
        return approval_date;
    }

    public String getLube_id() {
        return lube_id;
    }

    public void setLube_id(String lube_id) {
        this.lube_id = lube_id;
    }

    public void setApproval_date(String approval_date) {
        this.approval_date = approval_date;
    }

    public String getIssued_qty() {
        return issued_qty;
    }

    public void setIssued_qty(String issued_qty) {
        this.issued_qty = issued_qty;
    }

    public String getIssued_by() {
        return issued_by;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public String getIssued_date() {
        return issued_date;
    }

    public void setIssued_date(String issued_date) {
        this.issued_date = issued_date;
    }

    public String getLube_name() {
        return lube_name;
    }

    public void setLube_name(String lube_name) {
        this.lube_name = lube_name;
    }

    public String getLog_number() {
        return log_number;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getApprover_id() {
        return approver_id;
    }

    public void setApprover_id(String approver_id) {
        this.approver_id = approver_id;
    }

    public String getApprover_name() {
        return approver_name;
    }

    public void setApprover_name(String approver_name) {
        this.approver_name = approver_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLog_number(String log_number) {
        this.log_number = log_number;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getAsset_number() {
        return asset_number;
    }

    public void setAsset_number(String asset_number) {
        this.asset_number = asset_number;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getLube_type() {
        return lube_type;
    }

    public void setLube_type(String lube_type) {
        this.lube_type = lube_type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }


}
