/*
 * Holds one incident report as string fields that Gson fills from JSON, each field tied to its key
 * by @SerializedName. Keys missing from the JSON leave their fields null. The list adapter reads
 * these values through the getters to draw rows, pick the upload icon and run its search.
 */
package com.sylanex.ifactory.incident_report;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Gson and callers use the implicit no-argument one and set fields
 * afterwards.
 */
public class Amrit_Incident {
    /**
     * The JSON key id is stored in mId and exposed through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("obs_id")
    private String obs_id;
    @SerializedName("obs_number")
    private String obs_number;
    /**
     * Shown as the row's first line and checked first by the search, case-sensitively.
     */
    @SerializedName("incident_number")
    private String incident_number;
    @SerializedName("plant_id")
    private String plant_id;
    /**
     * Department and section_id are the only fields the adapter's search null-checks and compares
     * case-insensitively.
     */
    @SerializedName("department")
    private String department;
    @SerializedName("section_id")
    private String section_id;
    /**
     * Date and time are stored apart; the row shows them joined by a single space.
     */
    @SerializedName("incident_date")
    private String incident_date;
    @SerializedName("incident_time")
    private String incident_time;
    @SerializedName("asset_name")
    private String asset_name;
    @SerializedName("asset_number")
    private String asset_number;
    @SerializedName("location")
    private String location;
    @SerializedName("reported_by")
    private String reported_by;
    @SerializedName("blob_path")
    private String blob_path;
    @SerializedName("file_path")
    private String file_path;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("archive")
    private String archive;
    /**
     * Kept as text; the adapter treats exactly 0 as not uploaded and any other value, null
     * included, as uploaded.
     */
    @SerializedName("uploaded")
    private String uploaded;

    /**
     * Each accessor below is plain: getters return the stored string and setters replace it
     * without checks.
     */
    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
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

    public String getIncident_number() {
        return incident_number;
    }

    public void setIncident_number(String incident_number) {
        this.incident_number = incident_number;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getIncident_date() {
        return incident_date;
    }

    public String getObs_id() {
        return obs_id;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setObs_id(String obs_id) {
        this.obs_id = obs_id;
    }

    public String getObs_number() {
        return obs_number;
    }

    public void setObs_number(String obs_number) {
        this.obs_number = obs_number;
    }

    public void setIncident_date(String incident_date) {
        this.incident_date = incident_date;
    }

    public String getIncident_time() {
        return incident_time;
    }

    public void setIncident_time(String incident_time) {
        this.incident_time = incident_time;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getAsset_number() {
        return asset_number;
    }

    public void setAsset_number(String asset_number) {
        this.asset_number = asset_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }

    public String getBlob_path() {
        return blob_path;
    }

    public void setBlob_path(String blob_path) {
        this.blob_path = blob_path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
