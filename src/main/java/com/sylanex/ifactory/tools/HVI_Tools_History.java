/*
 * Model for one tool record mapped from JSON, covering tool identity, quantity, check-out and
 * check-in details, customer, site, linked vehicle and location. Each field is bound to a JSON key
 * by its SerializedName annotation and is held as a String, counts and times included. The getters
 * and setters only read and assign fields and perform no conversion, so callers parse quantities
 * and times themselves.
 */
package com.sylanex.ifactory.tools;

import com.google.gson.annotations.SerializedName;

/**
 * The key for each field comes from its annotation, not its Java name, so renaming a field leaves
 * the mapping intact while its annotation value is kept.
 */
public class HVI_Tools_History {
    /**
     * The JSON key "id" maps to mId, which getmId and setmId expose.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("serial_number")
    private String serial_number;
    @SerializedName("tool_name")
    private String tool_name;
    /**
     * Quantity stays as text; code that does arithmetic on it must parse it and handle non-numeric
     * values.
     */
    @SerializedName("quantity")
    private String quantity;
    /**
     * The check-out time and user pair with an image field, keyed "image_check_out", that is
     * declared further down.
     */
    @SerializedName("check_out_time")
    private String check_out_time;
    @SerializedName("check_out_by")
    private String check_out_by;
    /**
     * The image keyed "image_check_in" is declared next to the check-out time even though it pairs
     * with check-in.
     */
    @SerializedName("image_check_in")
    private String image_check_in;
    /**
     * check_in_time and actual_check_in are separate keys, so one record can carry two different
     * check-in values.
     */
    @SerializedName("check_in_time")
    private String check_in_time;
    @SerializedName("actual_check_in")
    private String actual_check_in;
    @SerializedName("check_in_by")
    private String check_in_by;
    @SerializedName("image_check_out")
    private String image_check_out;
    /**
     * Status is free text here; the class defines no allowed values.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("customer")
    private String customer;
    @SerializedName("site")
    private String site;
    @SerializedName("created_date")
    private String created_date;
    /**
     * Holds whatever text the JSON gives for the linked vehicle; nothing here resolves it to
     * another object.
     */
    @SerializedName("linked_vehicle")
    private String linked_vehicle;


    /**
     * Both the location id and its name are stored, so a display can use the name without a
     * separate lookup.
     */
    @SerializedName("location_id")
    private String location_id;

    @SerializedName("location_name")
    private String location_name;

    /**
     * Getters return the stored value unchanged and give null for any key absent from the JSON.
     */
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

    public String getImage_check_in() {
        return image_check_in;
    }

    public void setImage_check_in(String image_check_in) {
        this.image_check_in = image_check_in;
    }

    public String getCheck_in_time() {
        return check_in_time;
    }

    public void setCheck_in_time(String check_in_time) {
        this.check_in_time = check_in_time;
    }

    /**
     * Reads the actual check-in value, which is kept apart from check_in_time.
     */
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * Linked vehicle accessors pass the text through unchanged.
     */
    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    /**
     * Location name accessors behave like the others, returning or replacing the stored text.
     */
    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
