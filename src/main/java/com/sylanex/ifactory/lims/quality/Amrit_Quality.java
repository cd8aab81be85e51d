/*
 * Data holder for one QC order, with every value kept as a String and each field mapped by
 * @SerializedName to the JSON key Gson reads and writes. AddUpdateQuality fills it from the form
 * and passes it to QualityDB, and QualityAdapter reads it to draw a row.
 */
package com.sylanex.ifactory.lims.quality;

import com.google.gson.annotations.SerializedName;

public class Amrit_Quality {
    /**
     * Maps to the "id" key. Its accessors are named getmId and setmId, and it is the row id that
     * screens pass as "row_id".
     */
    @SerializedName("id")
    private String mId;

    /**
     * Taken from SharedValue.getAccountId when a new order is inserted.
     */
    @SerializedName("account_id")
    private String account_id;

    @SerializedName("qc_number")
    private String qc_number;

    @SerializedName("testing_type")
    private String testing_type;

    @SerializedName("material_type")
    private String material_type;

    /**
     * "1" means open and "2" completed in QualityAdapter. New orders always start at "1".
     */
    @SerializedName("status")
    private String status;

    @SerializedName("assigned_to")
    private String assigned_to;

    /**
     * Set from SharedValue.getDateTime on insert and kept unchanged by updates, which start from
     * the stored record.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("section_id")
    private String section_id;

    @SerializedName("archive")
    private String archive;


    /**
     * No-argument constructor, so Gson and the form code can build an empty object and fill it
     * through setters.
     */
    public Amrit_Quality(){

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

    public String getQc_number() {
        return qc_number;
    }

    public void setQc_number(String qc_number) {
        this.qc_number = qc_number;
    }

    public String getTesting_type() {
        return testing_type;
    }

    public void setTesting_type(String testing_type) {
        this.testing_type = testing_type;
    }

    public String getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(String material_type) {
        this.material_type = material_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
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

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }
}
