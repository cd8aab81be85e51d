/*
 * Holds one line clearance record as it moves between JSON and the offline sync table. Each field
 * is a String tied by @SerializedName to a name that matches a column LineClearanceDB defines in
 * its local store. Values such as dates and status codes are kept as raw text, and the class does
 * no parsing or checks.
 */
package com.sylanex.ifactory.line_clearance;

import com.google.gson.annotations.SerializedName;

public class Amrit_line_Clearance {

    /**
     * The field is named mId but is written as "id". It is the row key that LineClearanceDB reads,
     * updates and deletes by, and a delete builds an item with only this field set.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("lc_number")
    private String lc_number;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("wo_number")
    private String wo_number;

    @SerializedName("asset_number")
    private String asset_number;

    @SerializedName("asset_name")
    private String asset_name;

    /**
     * The validity window is stored as two plain strings, and nothing here compares them or checks
     * their format.
     */
    @SerializedName("valid_from")
    private String valid_from;

    @SerializedName("valid_to")
    private String valid_to;

    /**
     * The status code is passed through unchanged; its meaning is decided by whatever code reads
     * it.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    /**
     * LineClearanceDB.insert overwrites plant_id and section_id with stored preferences, falling
     * back to "Default-001" for each.
     */
    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("section_id")
    private String section_id;

    /**
     * Set to "0" on insert. The background pull only brings back rows whose archive is "0".
     */
    @SerializedName("archive")
    private String archive;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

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

    public String getLc_number() {
        return lc_number;
    }

    public void setLc_number(String lc_number) {
        this.lc_number = lc_number;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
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

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getValid_to() {
        return valid_to;
    }

    public void setValid_to(String valid_to) {
        this.valid_to = valid_to;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
