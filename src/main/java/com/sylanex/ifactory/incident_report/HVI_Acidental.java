/*
 * Holds one incident record as a flat set of string properties that Gson maps to and from JSON,
 * each field's @SerializedName fixing the JSON key it reads and writes. Gson fills the private
 * fields directly by reflection, and the get/set pairs only return or assign a field. With only
 * the implicit no-argument constructor, every field starts null; keys absent from the JSON stay
 * null and unknown keys are ignored.
 */
package com.sylanex.ifactory.incident_report;

import com.google.gson.annotations.SerializedName;

/**
 * Every property is a String, so a JSON number or boolean under one of these keys is kept by
 * Gson's string adapter as its text form, and callers needing a number or flag must convert it
 * themselves.
 */
public class HVI_Acidental {

    /**
     * The Java name differs from its key: JSON "id" lands in mId. Renaming the field leaves the
     * wire format unchanged, but changing the annotation value changes it.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("incident_number")
    private String incident_number;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("incident_date")
    private String incident_date;
    @SerializedName("incident_time")
    private String incident_time;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("location")
    private String location;
    @SerializedName("reportedby")
    private String reportedby;
    @SerializedName("blob_path")
    private String blob_path;
    @SerializedName("file_path")
    private String file_path;
    @SerializedName("uploaded")
    private String uploaded;
    @SerializedName("user_email")
    private String user_email;
    @SerializedName("archive")
    private String archive;
    @SerializedName("custom1")
    private String custom1;
    @SerializedName("custom2")
    private String custom2;


    public String getUploaded() {
        return uploaded;
    }

    /**
     * Gson does not call setters when it builds the object from JSON, so checks added here would
     * apply only to values set in code, not to parsed instances.
     */
    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * The accessor pair is named getmId/setmId after the field, not after the JSON key "id".
     */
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

    public String getIncident_number() {
        return incident_number;
    }

    public void setIncident_number(String incident_number) {
        this.incident_number = incident_number;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getIncident_date() {
        return incident_date;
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

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReportedby() {
        return reportedby;
    }

    public void setReportedby(String reportedby) {
        this.reportedby = reportedby;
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

    /**
     * custom1 and custom2 are returned exactly as received; the class assigns them no meaning or
     * format.
     */
    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }
}
