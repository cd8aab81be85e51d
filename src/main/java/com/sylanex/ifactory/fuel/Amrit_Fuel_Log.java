/*
 * Carries one fuel request and its log in a single flat object that Gson maps from JSON, covering
 * the request, its approval and the filling. Every value, including quantities, meter readings,
 * costs, dates and status, is kept as a String exactly as received, and nothing here parses or
 * validates it. Each field has a plain getter and setter with no logic, so what a value such as
 * status means is decided by the code that reads it.
 */
package com.sylanex.ifactory.fuel;

import com.google.gson.annotations.SerializedName;

public class Amrit_Fuel_Log {
    /**
     * Maps the JSON key "id"; the list screen passes this value as row_id when it opens, views or
     * deletes a record.
     */
    @SerializedName("id")
    private String mId;

    /**
     * The list screen sends its own stored account_id to the server, not this field, when it
     * re-checks a log.
     */
    @SerializedName("account_id")
    private String account_id;

    @SerializedName("request_number")
    private String request_number;

    /**
     * opening and closing are kept as received text with no numeric check.
     */
    @SerializedName("opening")
    private String opening;

    @SerializedName("closing")
    private String closing;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    /**
     * The list screen parses this with the pattern "dd-MMM-yyyy hh:mm a" in English to sort newest
     * first, and falls back to comparing the raw text when parsing fails.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * The list screen compares this with the current user's id, and only an exact match shows the
     * approve action.
     */
    @SerializedName("approved_by")
    private String approved_by;

    @SerializedName("approval_date")
    private String approval_date;

    @SerializedName("standard_norms")
    private String standard_norms;

    @SerializedName("fuel_date")
    private String fuel_date;

    @SerializedName("meter_reading")
    private String meter_reading;

    @SerializedName("meter_unit")
    private String meter_unit;

    /**
     * The requested amount is kept apart from approved_quantity, so both values are stored as
     * given and can differ.
     */
    @SerializedName("requested_quantity")
    private String requested_quantity;

    @SerializedName("requested_by")
    private String requested_by;

    @SerializedName("requester_note")
    private String requester_note;

    @SerializedName("approved_quantity")
    private String approved_quantity;
    
    /**
     * The list screen offers edit and delete only when this equals the text "2".
     */
    @SerializedName("status")
    private String status;
    
    @SerializedName("approval_note")
    private String approval_note;

    @SerializedName("filling_source")
    private String filling_source;

    /**
     * Stored as text; nothing here checks it against any Amrit_Fuel_Bunker record.
     */
    @SerializedName("bunker_id")
    private String bunker_id;

    @SerializedName("fuel_type")
    private String fuel_type;

    /**
     * The list screen treats a non-null value as fuel already logged, so null and an empty string
     * mean different things there.
     */
    @SerializedName("fuel_qty")
    private String fuel_qty;

    @SerializedName("fuel_cost")
    private String fuel_cost;

    @SerializedName("receiver_name")
    private String receiver_name;

    @SerializedName("issued_by")
    private String issued_by;

    /**
     * image1 and image2 are opaque strings; this class fixes no format for them.
     */
    @SerializedName("image1")
    private String image1;

    @SerializedName("image2")
    private String image2;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("archive")
    private String archive;

    @SerializedName("section_id")
    private String section_id;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    /**
     * The getter keeps the field's m prefix in its name, giving getmId and setmId.
     */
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

    /**
     * The list screen sorts on this with a case-insensitive natural compare that lowercases the
     * value, so it must be non-null for that sort.
     */
    public String getRequest_number() {
        return request_number;
    }

    public String getOpening() {
        return opening;
    }

    public void setOpening(String opening) {
        this.opening = opening;
    }

    public String getClosing() {
        return closing;
    }

    public void setClosing(String closing) {
        this.closing = closing;
    }

    public void setRequest_number(String request_number) {
        this.request_number = request_number;
    }

    /**
     * Used as the key for sorting by vehicle, with the same non-null need as the request number.
     */
    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public String getApproved_by() {
        return approved_by;
    }

    public void setApproved_by(String approved_by) {
        this.approved_by = approved_by;
    }

    public String getApproval_date() {
        return approval_date;
    }

    public void setApproval_date(String approval_date) {
        this.approval_date = approval_date;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getStandard_norms() {
        return standard_norms;
    }

    public void setStandard_norms(String standard_norms) {
        this.standard_norms = standard_norms;
    }

    public String getFuel_date() {
        return fuel_date;
    }

    public void setFuel_date(String fuel_date) {
        this.fuel_date = fuel_date;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getMeter_unit() {
        return meter_unit;
    }

    public void setMeter_unit(String meter_unit) {
        this.meter_unit = meter_unit;
    }

    public String getRequested_quantity() {
        return requested_quantity;
    }

    public void setRequested_quantity(String requested_quantity) {
        this.requested_quantity = requested_quantity;
    }

    public String getRequested_by() {
        return requested_by;
    }

    public void setRequested_by(String requested_by) {
        this.requested_by = requested_by;
    }

    public String getRequester_note() {
        return requester_note;
    }

    public void setRequester_note(String requester_note) {
        this.requester_note = requester_note;
    }

    public String getApproved_quantity() {
        return approved_quantity;
    }

    public void setApproved_quantity(String approved_quantity) {
        this.approved_quantity = approved_quantity;
    }

    /**
     * Returned as stored; callers compare it as text, not as a number.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApproval_note() {
        return approval_note;
    }

    public void setApproval_note(String approval_note) {
        this.approval_note = approval_note;
    }

    public String getFilling_source() {
        return filling_source;
    }

    public void setFilling_source(String filling_source) {
        this.filling_source = filling_source;
    }

    public String getBunker_id() {
        return bunker_id;
    }

    public void setBunker_id(String bunker_id) {
        this.bunker_id = bunker_id;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    /**
     * Returns null when the JSON had no fuel_qty, which the list screen reads differently from an
     * empty value.
     */
    public String getFuel_qty() {
        return fuel_qty;
    }

    public void setFuel_qty(String fuel_qty) {
        this.fuel_qty = fuel_qty;
    }

    public String getFuel_cost() {
        return fuel_cost;
    }

    public void setFuel_cost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getIssued_by() {
        return issued_by;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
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
