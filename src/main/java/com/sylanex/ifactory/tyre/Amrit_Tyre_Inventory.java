/*
 * Holds one tyre record as strings. Gson's SerializedName maps each field to the JSON key of the
 * same name, except mId, which maps to "id". Every value, including costs, distances and the year,
 * is a String, so code such as TyreAdapter parses numbers and codes itself. Fields that are
 * missing from the JSON stay null, and the getters return them unchanged.
 */
package com.sylanex.ifactory.tyre;

import com.google.gson.annotations.SerializedName;

public class Amrit_Tyre_Inventory {
    /**
     * Gson fills this field from the JSON key "id". The Java name differs, so getmId and setmId
     * are its accessors.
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
     * TyreAdapter shows this as the row title and matches search text against it first.
     */
    @SerializedName("tyre_number")
    private String tyre_number;

    @SerializedName("tyre_size")
    private String tyre_size;

    /**
     * TyreAdapter shows this after vehicle_assign, joined by " - ".
     */
    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("tyre_type")
    private String tyre_type;

    @SerializedName("tyre_pattern")
    private String tyre_pattern;

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("year")
    private String year;

    @SerializedName("tyre_cost")
    private String tyre_cost;

    /**
     * TyreAdapter reads "1" as Ok, "2" as Need Attention, and any other value as Damaged.
     */
    @SerializedName("tyre_condition")
    private String tyre_condition;

    /**
     * TyreAdapter shows "1" as New, "2" as Retreaded, "3" as Retired and "4" as Old. Any other
     * value leaves the status chip blank.
     */
    @SerializedName("tyre_status")
    private String tyre_status;

    /**
     * Shown before vehicle_name and searched as text by TyreAdapter.
     */
    @SerializedName("vehicle_assign")
    private String vehicle_assign;

    @SerializedName("axle_position")
    private String axle_position;

    @SerializedName("mount_status")
    private String mount_status;

    /**
     * Stored as text. TyreAdapter parses it with Double.parseDouble and divides it by km_limit to
     * get the percent used. It is also searched as text.
     */
    @SerializedName("km_run")
    private String km_run;

    /**
     * Divisor for the usage percent. With km_run 24000 and this at 30000, the bar shows 80.
     */
    @SerializedName("km_limit")
    private String km_limit;

    /**
     * Shown as the stored text, with no unit or parsing.
     */
    @SerializedName("tread_depth")
    private String tread_depth;

    @SerializedName("note")
    private String note;

    /**
     * Not read by the tyre adapter. It is kept as text, so any ordering by date needs a parse.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    /**
     * Accessor for mId, the value Gson maps from the JSON key "id".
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

    public String getTyre_number() {
        return tyre_number;
    }

    public void setTyre_number(String tyre_number) {
        this.tyre_number = tyre_number;
    }

    public String getTyre_size() {
        return tyre_size;
    }

    public void setTyre_size(String tyre_size) {
        this.tyre_size = tyre_size;
    }

    public String getTyre_type() {
        return tyre_type;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public void setTyre_type(String tyre_type) {
        this.tyre_type = tyre_type;
    }

    public String getTyre_pattern() {
        return tyre_pattern;
    }

    public void setTyre_pattern(String tyre_pattern) {
        this.tyre_pattern = tyre_pattern;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTyre_cost() {
        return tyre_cost;
    }

    public void setTyre_cost(String tyre_cost) {
        this.tyre_cost = tyre_cost;
    }

    public String getTyre_condition() {
        return tyre_condition;
    }

    public void setTyre_condition(String tyre_condition) {
        this.tyre_condition = tyre_condition;
    }

    public String getTyre_status() {
        return tyre_status;
    }

    public void setTyre_status(String tyre_status) {
        this.tyre_status = tyre_status;
    }

    public String getVehicle_assign() {
        return vehicle_assign;
    }

    public void setVehicle_assign(String vehicle_assign) {
        this.vehicle_assign = vehicle_assign;
    }

    public String getAxle_position() {
        return axle_position;
    }

    public void setAxle_position(String axle_position) {
        this.axle_position = axle_position;
    }

    public String getMount_status() {
        return mount_status;
    }

    public void setMount_status(String mount_status) {
        this.mount_status = mount_status;
    }

    public String getKm_run() {
        return km_run;
    }

    public void setKm_run(String km_run) {
        this.km_run = km_run;
    }

    public String getKm_limit() {
        return km_limit;
    }

    public void setKm_limit(String km_limit) {
        this.km_limit = km_limit;
    }

    public String getTread_depth() {
        return tread_depth;
    }

    public void setTread_depth(String tread_depth) {
        this.tread_depth = tread_depth;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }
}
