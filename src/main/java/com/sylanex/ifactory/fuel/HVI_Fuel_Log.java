/*
 * Holds one fuel log entry, with Gson mapping each field to the JSON key in its @SerializedName.
 * All values are strings, numbers and dates included, so nothing is parsed or checked on the way
 * in, and the class has only the default constructor. FuelList reads the id to delete, edit or
 * return an entry, orders by date after padding it to dd-MMM-yyyy hh:mm a, and orders vehicle
 * number, name, quantity and cost with FuelList.naturalCompare, which ranks digit runs by their
 * numeric size.
 */
package com.sylanex.ifactory.fuel;

import com.google.gson.annotations.SerializedName;

public class HVI_Fuel_Log {


    /**
     * The entry's id is the key FuelList passes to FuelDB.delete, and it is sent as the "id" extra
     * both when editing and when returning a picked entry.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;
    @SerializedName("vehicle_name")
    private String vehicle_name;


    /**
     * Expected as dd-MMM-yyyy with an optional hh:mm and AM/PM marker; FuelList's date sort pads
     * the shorter forms and falls back to a reversed text compare when parsing fails.
     */
    @SerializedName("fuel_date")
    private String fuel_date;
    @SerializedName("old_fuel_qty")
    private String old_fuel_qty;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("meter_unit")
    private String meter_unit;
    /**
     * Sorted as text with digit runs compared as numbers, ignoring case.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("meter_reading")
    private String meter_reading;
    @SerializedName("fuel_type")
    private String fuel_type;
    /**
     * Kept as text, so a sort by quantity depends on naturalCompare to put 9 before 12.
     */
    @SerializedName("fuel_qty")
    private String fuel_qty;
    @SerializedName("filling_source")
    private String filling_source;
    @SerializedName("fuel_unit")
    private String fuel_unit;
    /**
     * Total cost as text, sorted the same way as quantity.
     */
    @SerializedName("fuel_cost")
    private String fuel_cost;
    @SerializedName("ltr_cost")
    private String ltr_cost;

    @SerializedName("note")
    private String note;
    @SerializedName("image")
    private String image;

    @SerializedName("receiver_name")
    private String receiver_name;
    @SerializedName("receiver_sign")
    private String receiver_sign;
    @SerializedName("bunker_id")
    private String bunker_id;


    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getFuel_date() {
        return fuel_date;
    }

    public void setFuel_date(String fuel_date) {
        this.fuel_date = fuel_date;
    }

    public String getOld_fuel_qty() {
        return old_fuel_qty;
    }

    public void setOld_fuel_qty(String old_fuel_qty) {
        this.old_fuel_qty = old_fuel_qty;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getMeter_unit() {
        return meter_unit;
    }

    public void setMeter_unit(String meter_unit) {
        this.meter_unit = meter_unit;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    /**
     * FuelList's quantity sort reads this value on every comparison.
     */
    public String getFuel_qty() {
        return fuel_qty;
    }

    public void setFuel_qty(String fuel_qty) {
        this.fuel_qty = fuel_qty;
    }

    public String getFilling_source() {
        return filling_source;
    }

    public void setFilling_source(String filling_source) {
        this.filling_source = filling_source;
    }

    public String getFuel_unit() {
        return fuel_unit;
    }

    public void setFuel_unit(String fuel_unit) {
        this.fuel_unit = fuel_unit;
    }

    /**
     * FuelList's cost sort reads this value on every comparison.
     */
    public String getFuel_cost() {
        return fuel_cost;
    }

    public void setFuel_cost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getLtr_cost() {
        return ltr_cost;
    }

    public void setLtr_cost(String ltr_cost) {
        this.ltr_cost = ltr_cost;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_sign() {
        return receiver_sign;
    }

    public void setReceiver_sign(String receiver_sign) {
        this.receiver_sign = receiver_sign;
    }

    public String getBunker_id() {
        return bunker_id;
    }

    public void setBunker_id(String bunker_id) {
        this.bunker_id = bunker_id;
    }
}
