/*
 * Holds one fuel tank record as Gson reads it from JSON. Every field is a String stored under the
 * JSON key named in its @SerializedName annotation, and each has a plain getter and setter.
 * toString builds a one-line label from four of the fields.
 */
package com.sylanex.ifactory.fuel;

import com.google.gson.annotations.SerializedName;

public class Amrit_Fuel_Bunker {

    /**
     * The Java name mId differs from the JSON key "id", so the annotation alone ties this field to
     * the payload and must stay if the field is renamed.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("tank_id")
    private String tank_id;

    @SerializedName("fuel_level")
    private String fuel_level;

    @Override
    public String toString(){
        // Joins tank_id, fuel_level, unit and location, so tank "T1" at "500" "L" in "Yard" prints
        // "T1 - 500 L, Yard"; any null field prints as the word null.
        return  tank_id + " - " + fuel_level + " " + unit + ", " + location;
    }

    @SerializedName("unit")
    private String unit;

    /**
     * capacity and unit_cost stay as text, so callers must parse them before doing any arithmetic.
     */
    @SerializedName("capacity")
    private String capacity;

    @SerializedName("unit_cost")
    private String unit_cost;

    @SerializedName("location")
    private String location;

    @SerializedName("description")
    private String description;

    /**
     * Kept as raw text; nothing here checks or converts its date format.
     */
    @SerializedName("filling_date")
    private String filling_date;

    public String getTank_id() {
        return tank_id;
    }

    public void setTank_id(String tank_id) {
        this.tank_id = tank_id;
    }

    public String getFuel_level() {
        return fuel_level;
    }

    public void setFuel_level(String fuel_level) {
        this.fuel_level = fuel_level;
    }

    public String getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(String unit_cost) {
        this.unit_cost = unit_cost;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getmId() {
        return mId;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilling_date() {
        return filling_date;
    }

    public void setFilling_date(String filling_date) {
        this.filling_date = filling_date;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
