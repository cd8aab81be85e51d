/*
 * Holds one tool check-out and check-in record as plain fields that Gson fills from the JSON keys
 * named in each @SerializedName, with getters and setters that read and write them without checks
 * or conversion. Every value, including quantities, times and status, is kept as a String, so any
 * arithmetic or date handling happens in the code that reads it. ToolsHistoryAdapter turns these
 * fields into a list row and a search filter, and ToolsHistoryList orders records by created_date
 * and hands the id on as the row id for return, update and delete.
 */
package com.sylanex.ifactory.tools;

import com.google.gson.annotations.SerializedName;

public class Amrit_Tools_History {

    /**
     * Read from the JSON key "id"; getmId supplies the value that ToolsHistoryList passes as
     * "row_id" to Check_in_Check_out and to ToolsHistoryDB.delete.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("section_id")
    private String section_id;

    /**
     * The adapter's search filter upper-cases this value without a null check, so a record with no
     * tool name throws during filtering.
     */
    @SerializedName("tool_name")
    private String tool_name;

    /**
     * Shown as the row's first line and searched by the filter with the same missing null check as
     * tool_name.
     */
    @SerializedName("serial_number")
    private String serial_number;

    /**
     * Shown after " : " as plain text; it is never parsed, so any text is accepted.
     */
    @SerializedName("quantity")
    private String quantity;

    /**
     * The adapter parses this with Integer.parseInt whenever it and the damaged count are both
     * non-empty, so a non-numeric value throws NumberFormatException while a row is bound.
     */
    @SerializedName("check_in_good_qty")
    private String check_in_good_qty;

    /**
     * Added to the good count to give the returned total; for example good "3" and damaged "1"
     * show " : 4", while good "3" with damaged empty shows " : 3".
     */
    @SerializedName("check_in_damaged_qty")
    private String check_in_damaged_qty;

    /**
     * Not read by the adapter, so lost items are left out of the returned total it shows.
     */
    @SerializedName("check_in_lost_qty")
    private String check_in_lost_qty;

    @SerializedName("check_out_by")
    private String check_out_by;

    @SerializedName("check_in_by")
    private String check_in_by;

    @SerializedName("check_out_to")
    private String check_out_to;

    @SerializedName("check_in_to")
    private String check_in_to;

    /**
     * Shown in the row and matched by the search filter, which also expects it to be non-null.
     */
    @SerializedName("check_out_time")
    private String check_out_time;

    /**
     * The adapter shows " :" alone when this is null and the time after " : " otherwise.
     */
    @SerializedName("check_in_time")
    private String check_in_time;

    @SerializedName("actual_check_in")
    private String actual_check_in;

    @SerializedName("check_out_note")
    private String check_out_note;

    @SerializedName("check_in_note")
    private String check_in_note;

    @SerializedName("image_check_out")
    private String image_check_out;

    @SerializedName("image_check_in")
    private String image_check_in;

    /**
     * The adapter maps "1" to issued, "2" to returned, "3" to partial returned and "4" to lost
     * returned; it calls equals on this value, so every shown record needs a non-null status.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("archive")
    private String archive;

    /**
     * The only searched field that the filter checks for null, so records without a customer are
     * still searchable by the other fields.
     */
    @SerializedName("customer")
    private String customer;

    /**
     * Shown in the row's seventh text view after " : ".
     */
    @SerializedName("site")
    private String site;

    @SerializedName("linked_vehicle")
    private String linked_vehicle;

    /**
     * ToolsHistoryList sorts newest first by parsing this with the pattern "dd-MMM-yyyy hh:mm a";
     * values that fail to parse fall back to a reverse plain string comparison.
     */
    @SerializedName("created_date")
    private String created_date;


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

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getTool_name() {
        return tool_name;
    }

    public void setTool_name(String tool_name) {
        this.tool_name = tool_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCheck_out_time() {
        return check_out_time;
    }

    public void setCheck_out_time(String check_out_time) {
        this.check_out_time = check_out_time;
    }

    public String getCheck_out_by() {
        return check_out_by;
    }

    public void setCheck_out_by(String check_out_by) {
        this.check_out_by = check_out_by;
    }

    public String getCheck_in_time() {
        return check_in_time;
    }

    public void setCheck_in_time(String check_in_time) {
        this.check_in_time = check_in_time;
    }

    public String getActual_check_in() {
        return actual_check_in;
    }

    public void setActual_check_in(String actual_check_in) {
        this.actual_check_in = actual_check_in;
    }

    public String getCheck_in_by() {
        return check_in_by;
    }

    public void setCheck_in_by(String check_in_by) {
        this.check_in_by = check_in_by;
    }

    public String getImage_check_out() {
        return image_check_out;
    }

    public void setImage_check_out(String image_check_out) {
        this.image_check_out = image_check_out;
    }

    public String getImage_check_in() {
        return image_check_in;
    }

    public void setImage_check_in(String image_check_in) {
        this.image_check_in = image_check_in;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getCheck_out_to() {
        return check_out_to;
    }

    public void setCheck_out_to(String check_out_to) {
        this.check_out_to = check_out_to;
    }

    public String getCheck_in_to() {
        return check_in_to;
    }

    public void setCheck_in_to(String check_in_to) {
        this.check_in_to = check_in_to;
    }

    public String getCheck_out_note() {
        return check_out_note;
    }

    public void setCheck_out_note(String check_out_note) {
        this.check_out_note = check_out_note;
    }

    public String getCheck_in_note() {
        return check_in_note;
    }

    public void setCheck_in_note(String check_in_note) {
        this.check_in_note = check_in_note;
    }

    public String getCheck_in_good_qty() {
        return check_in_good_qty;
    }

    public void setCheck_in_good_qty(String check_in_good_qty) {
        this.check_in_good_qty = check_in_good_qty;
    }

    public String getCheck_in_lost_qty() {
        return check_in_lost_qty;
    }

    public void setCheck_in_lost_qty(String check_in_lost_qty) {
        this.check_in_lost_qty = check_in_lost_qty;
    }

    public String getCheck_in_damaged_qty() {
        return check_in_damaged_qty;
    }

    public void setCheck_in_damaged_qty(String check_in_damaged_qty) {
        this.check_in_damaged_qty = check_in_damaged_qty;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }
}
