/*
 * Holds one plant or location record that Gson decodes from JSON, with every field stored as a
 * String bound to a JSON key through @SerializedName. Apart from plain accessors, its only
 * behaviour is toString, which joins the plant id and name.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

public class Amrit_Plant {
    @SerializedName("id")
    private String mId;

    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("account_id")
    private String account_id;
    /**
     * Bound to the JSON key "location_name", so JSON that uses "plant_name" would leave this null,
     * even though the getter and setter are named for plant_name.
     */
    @SerializedName("location_name")
    private String plant_name;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    /**
     * Latitude and longitude arrive as one unsplit string, and this class neither splits nor
     * parses it.
     */
    @SerializedName("lat_long")
    private String lat_long;
    @SerializedName("gps_inspection_range")
    private String gps_inspection_range;

    /**
     * Builds "plant_id - plant_name", so plant_id "P01" and name "North Yard" give "P01 - North
     * Yard". StringBuilder appends a null field as the text "null", so a record with neither field
     * set prints "null - null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String logString = builder.append(plant_id).append(" - ")
                .append(plant_name).toString();
        return logString;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getPlant_name() {
        return plant_name;
    }

    public void setPlant_name(String plant_name) {
        this.plant_name = plant_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getGps_inspection_range() {
        return gps_inspection_range;
    }

    public void setGps_inspection_range(String gps_inspection_range) {
        this.gps_inspection_range = gps_inspection_range;
    }
}
