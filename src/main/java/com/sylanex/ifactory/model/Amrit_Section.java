/*
 * Holds one section record decoded from JSON by Gson, linked to a plant through plant_id and to an
 * account through account_id. Each field is a String bound to a JSON key with @SerializedName.
 * Every method only gets or sets one field, so no state is shared and no call order matters.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

public class Amrit_Section {
    /**
     * mId carries the record's "id" key, separate from section_id, so a section has two
     * identifiers that are read independently.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("section_id")
    private String section_id;
    @SerializedName("section_name")
    private String section_name;
    /**
     * sap_section_id has its own JSON key, and nothing here relates it to section_id.
     */
    @SerializedName("sap_section_id")
    private String sap_section_id;
    @SerializedName("section_incharge")
    private String section_incharge;
    /**
     * lat_long and gps_inspection_range use the same keys as Amrit_Plant, but they are read per
     * section and are not taken from the plant when absent. A missing key simply leaves the field
     * null.
     */
    @SerializedName("lat_long")
    private String lat_long;
    @SerializedName("gps_inspection_range")
    private String gps_inspection_range;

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

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getSap_section_id() {
        return sap_section_id;
    }

    public void setSap_section_id(String sap_section_id) {
        this.sap_section_id = sap_section_id;
    }

    public String getSection_incharge() {
        return section_incharge;
    }

    public void setSection_incharge(String section_incharge) {
        this.section_incharge = section_incharge;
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
