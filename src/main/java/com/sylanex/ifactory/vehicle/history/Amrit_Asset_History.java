/*
 * Plain data holder for one history entry of an asset, read and written by Gson. Each field maps
 * by its SerializedName to a JSON key, so renaming a Java field leaves the data mapping untouched,
 * while changing a key breaks it.
 */
package com.sylanex.ifactory.vehicle.history;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped history entry of an asset.
 */
public class Amrit_Asset_History {
    /**
     * The row id comes from the "id" key, although the field is named mId.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("asset_number")
    private String asset_number;
    @SerializedName("asset_name")
    private String asset_name;
    /**
     * The odometer reading and its unit are kept as separate strings, and nothing here parses or
     * checks the number.
     */
    @SerializedName("odometer")
    private String odometer;
    @SerializedName("odometer_unit")
    private String odometer_unit;
    /**
     * Status, source and type are free strings, and no value is checked here.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("source")
    private String source;
    @SerializedName("type")
    private String type;
    /**
     * Dates are plain strings, so their format is whatever the writer used.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;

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

    public String getAsset_number() {
        return asset_number;
    }

    public void setAsset_number(String asset_number) {
        this.asset_number = asset_number;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOdometer_unit() {
        return odometer_unit;
    }

    public void setOdometer_unit(String odometer_unit) {
        this.odometer_unit = odometer_unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
}
