/*
 * Holds one asset row with every column as a String, including dates, odometer, value and
 * coordinates, so no parsing or checking happens here. Gson fills the fields by the keys in
 * @SerializedName, and mId is the one field whose name differs from its key. Most fields have both
 * a getter and a setter, but a few do not: priority has neither, gps_last_updated, gps_address and
 * archive have only setters, and gps_inspection_range has only a getter. Those values move in and
 * out only through Gson, so code that reads them has to go through JSON.
 */
package com.sylanex.ifactory.vehicle;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped asset (vehicle or machine) of the Amrit_Asset table.
 */
public class Amrit_Asset {
    /**
     * The JSON key "id" fills mId, which is reached through getmId and setmId. Renaming the field
     * leaves the key unchanged.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Read and written as text, like every field here.
     */
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("type")
    private String type;
    @SerializedName("category")
    private String category;
    @SerializedName("asset_number")
    private String asset_number;
    @SerializedName("asset_name")
    private String asset_name;
    @SerializedName("asset_code")
    private String asset_code;
    @SerializedName("model")
    private String model;
    @SerializedName("operator")
    private String operator;
    @SerializedName("standard_norms")
    private String standard_norms;
    /**
     * The reading is text, and its unit sits in odometer_unit. A value such as "1250.5" is neither
     * parsed nor checked here.
     */
    @SerializedName("odometer")
    private String odometer;
    @SerializedName("odometer_unit")
    private String odometer_unit;
    @SerializedName("status")
    private String status;
    /**
     * With no getter or setter, priority is only written when Gson reads JSON and only read when
     * Gson writes it.
     */
    @SerializedName("priority")
    private String priority;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("last_service_date")
    private String last_service_date;
    /**
     * A stored location string for the asset's image, kept as given.
     */
    @SerializedName("img_url")
    private String img_url;
    @SerializedName("purchase_date")
    private String purchase_date;
    /**
     * The value stays text, so any arithmetic must parse it first.
     */
    @SerializedName("asset_value")
    private String asset_value;
    @SerializedName("warranty_exp_date")
    private String warranty_exp_date;
    /**
     * There is no getter, so what is set here is read back only through Gson output.
     */
    @SerializedName("gps_last_updated")
    private String gps_last_updated;
    /**
     * There is no getter, so it is read back only through Gson output, like gps_last_updated.
     */
    @SerializedName("gps_address")
    private String gps_address;
    /**
     * Both coordinates share one string, and this class does not fix their format.
     */
    @SerializedName("lat_long")
    private String lat_long;
    @SerializedName("gps_inspection_flag")
    private String gps_inspection_flag;
    /**
     * There is no setter, so a value comes only from Gson and can be read with the getter.
     */
    @SerializedName("gps_inspection_range")
    private String gps_inspection_range;
    /**
     * Kept as text; this class neither sets nor checks a date format.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("section_id")
    private String section_id;
    @SerializedName("plant_id")
    private String plant_id;
    /**
     * There is no getter, so archive is read only through Gson output.
     */
    @SerializedName("archive")
    private String archive;

    /**
     * Returns null until Gson or setmId fills the field. Every getter here returns the stored
     * value unchanged.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Any string, including null, is stored as given, as with every setter here.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getAsset_code() {
        return asset_code;
    }

    public void setAsset_code(String asset_code) {
        this.asset_code = asset_code;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getStandard_norms() {
        return standard_norms;
    }

    public void setStandard_norms(String standard_norms) {
        this.standard_norms = standard_norms;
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

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public String getAsset_value() {
        return asset_value;
    }

    public void setAsset_value(String asset_value) {
        this.asset_value = asset_value;
    }

    public String getWarranty_exp_date() {
        return warranty_exp_date;
    }

    public void setWarranty_exp_date(String warranty_exp_date) {
        this.warranty_exp_date = warranty_exp_date;
    }

    /**
     * A setter with no matching getter.
     */
    public void setGps_last_updated(String gps_last_updated) {
        this.gps_last_updated = gps_last_updated;
    }

    /**
     * A setter with no matching getter.
     */
    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getGps_inspection_flag() {
        return gps_inspection_flag;
    }

    public void setGps_inspection_flag(String gps_inspection_flag) {
        this.gps_inspection_flag = gps_inspection_flag;
    }

    /**
     * A getter with no matching setter; its value comes from Gson.
     */
    public String getGps_inspection_range() {
        return gps_inspection_range;
    }

    /**
     * Returns the date text exactly as it was stored.
     */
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

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    /**
     * The only accessor for archive.
     */
    public void setArchive(String archive) {
        this.archive = archive;
    }
}
