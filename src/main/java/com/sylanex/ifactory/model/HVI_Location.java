/*
 * Holds one location record that Gson maps from JSON keys such as location_id and country.
 * location_name and city have no accessors, so only Gson's reflective mapping fills or reads them.
 * The id key maps onto mId.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped location of the old HVI tables.
 */
public class HVI_Location {
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("location_name")
    private String location_name;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;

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

    /**
     * location_id is a separate value from the record id in mId.
     */
    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
