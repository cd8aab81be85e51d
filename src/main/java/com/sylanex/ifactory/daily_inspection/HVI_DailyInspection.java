/*
 * Holds one daily inspection sheet as plain strings so Gson can turn it to and from JSON. It has
 * header fields for the reporter, report and vehicle, seven fixed checklist slots each with a
 * status, note and added value, and a weekly block with a pressure and one field per weekday. It
 * also carries file references, audit and upload fields, and five custom slots. Gson reads and
 * writes the annotated fields directly, so the getters and setters serve only the app's own code
 * and can be renamed without touching the JSON.
 */
package com.sylanex.ifactory.daily_inspection;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped daily inspection sheet of the old HVI tables.
 */
public class HVI_DailyInspection {
    @SerializedName("id")
    private String mId;
    @SerializedName("user_email")
    private String user_email;
    @SerializedName("report_number")
    private String report_number;
    /**
     * daily_day, like every date and day value here, is kept as text exactly as received or set;
     * this class neither parses nor validates a format.
     */
    @SerializedName("daily_day")
    private String daily_day;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vin_number")
    private String vin_number;
    /**
     * The seven checklist slots are fixed fields: checklistN goes with statusN, noteN and addedN
     * for N from 1 to 7. A sheet held by this class therefore has at most seven items, and an
     * eighth would need four new fields, four keys and their accessor pairs.
     */
    @SerializedName("checklist1")
    private String checklist1;
    @SerializedName("status1")
    private String status1;
    @SerializedName("note1")
    private String note1;
    @SerializedName("added1")
    private String added1;
    @SerializedName("checklist2")
    private String checklist2;
    @SerializedName("status2")
    private String status2;
    @SerializedName("note2")
    private String note2;
    @SerializedName("added2")
    private String added2;
    @SerializedName("checklist3")
    private String checklist3;
    @SerializedName("status3")
    private String status3;
    @SerializedName("note3")
    private String note3;
    @SerializedName("added3")
    private String added3;
    @SerializedName("checklist4")
    private String checklist4;
    @SerializedName("status4")
    private String status4;
    @SerializedName("note4")
    private String note4;
    @SerializedName("added4")
    private String added4;
    @SerializedName("checklist5")
    private String checklist5;
    @SerializedName("status5")
    private String status5;
    @SerializedName("note5")
    private String note5;
    @SerializedName("added5")
    private String added5;
    @SerializedName("checklist6")
    private String checklist6;
    @SerializedName("status6")
    private String status6;
    @SerializedName("note6")
    private String note6;
    @SerializedName("added6")
    private String added6;
    @SerializedName("checklist7")
    private String checklist7;
    @SerializedName("status7")
    private String status7;
    @SerializedName("note7")
    private String note7;
    @SerializedName("added7")
    private String added7;
    /**
     * weeklycheck and weeklystatus have no accessors, so they are only filled from JSON and
     * written back by Gson.
     */
    @SerializedName("weeklycheck")
    private String weeklycheck;
    @SerializedName("weeklystatus")
    private String weeklystatus;
    @SerializedName("pressure")
    private String pressure;
    /**
     * One field per weekday, each independent. Nothing in this class ties them to daily_day or
     * checks that only one is set.
     */
    @SerializedName("monday")
    private String monday;
    @SerializedName("tuesday")
    private String tuesday;
    @SerializedName("wednesday")
    private String wednesday;
    @SerializedName("thursday")
    private String thursday;
    @SerializedName("friday")
    private String friday;
    @SerializedName("saturday")
    private String saturday;
    @SerializedName("sunday")
    private String sunday;
    /**
     * blob_name, blob_path and file_path are stored as given. No accessor here builds or checks a
     * path from them.
     */
    @SerializedName("blob_name")
    private String blob_name;
    @SerializedName("blob_path")
    private String blob_path;
    @SerializedName("file_path")
    private String file_path;
    /**
     * The key is spelled "submited" and must stay that way to match the JSON. Renaming the Java
     * field is harmless because the annotation fixes the key.
     */
    @SerializedName("submited")
    private String submited;
    /**
     * supervisor has a setter but no getter, so its value reaches the outside only through Gson
     * serialization.
     */
    @SerializedName("supervisor")
    private String supervisor;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("checklist_id")
    private String checklist_id;
    /**
     * Five generic custom slots with no fixed meaning in this class; whatever fills them decides
     * what each holds.
     */
    @SerializedName("custom1")
    private String custom1;
    @SerializedName("custom2")
    private String custom2;
    @SerializedName("custom3")
    private String custom3;
    @SerializedName("custom4")
    private String custom4;
    @SerializedName("custom5")
    private String custom5;
    /**
     * uploaded is a string like every field here, so any upload flag is compared as text, not as a
     * boolean.
     */
    @SerializedName("uploaded")
    private String uploaded;
    /**
     * app_version is write-only here: it is set on a sheet and sent along through Gson.
     */
    @SerializedName("app_version")
    private String app_version;
    @SerializedName("location_id")
    private String location_id;

    /**
     * The JSON key "id" lands in mId and is read through getmId and written through setmId.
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

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getDaily_day() {
        return daily_day;
    }

    public void setDaily_day(String daily_day) {
        this.daily_day = daily_day;
    }

    /**
     * Unlike the underscore-named accessors around it, vehicle_name is reached through
     * getVehicleName and setVehicleName, so callers must use these camel-case names.
     */
    public String getVehicleName() {
        return vehicle_name;
    }

    public void setVehicleName(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVin_number() {
        return vin_number;
    }

    public void setVin_number(String vin_number) {
        this.vin_number = vin_number;
    }

    /**
     * Accessors for slot 1. Slots 2 to 7 below repeat the same four-accessor pattern, so a change
     * to one slot's handling usually has to be repeated in all seven.
     */
    public String getChecklist1() {
        return checklist1;
    }

    public void setChecklist1(String checklist1) {
        this.checklist1 = checklist1;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getNote1() {
        return note1;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public String getAdded1() {
        return added1;
    }

    public void setAdded1(String added1) {
        this.added1 = added1;
    }

    public String getChecklist2() {
        return checklist2;
    }

    public void setChecklist2(String checklist2) {
        this.checklist2 = checklist2;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getAdded2() {
        return added2;
    }

    public void setAdded2(String added2) {
        this.added2 = added2;
    }

    public String getChecklist3() {
        return checklist3;
    }

    public void setChecklist3(String checklist3) {
        this.checklist3 = checklist3;
    }

    public String getStatus3() {
        return status3;
    }

    public void setStatus3(String status3) {
        this.status3 = status3;
    }

    public String getNote3() {
        return note3;
    }

    public void setNote3(String note3) {
        this.note3 = note3;
    }

    public String getAdded3() {
        return added3;
    }

    public void setAdded3(String added3) {
        this.added3 = added3;
    }

    public String getChecklist4() {
        return checklist4;
    }

    public void setChecklist4(String checklist4) {
        this.checklist4 = checklist4;
    }

    public String getStatus4() {
        return status4;
    }

    public void setStatus4(String status4) {
        this.status4 = status4;
    }

    public String getNote4() {
        return note4;
    }

    public void setNote4(String note4) {
        this.note4 = note4;
    }

    public String getAdded4() {
        return added4;
    }

    public void setAdded4(String added4) {
        this.added4 = added4;
    }

    public String getChecklist5() {
        return checklist5;
    }

    public void setChecklist5(String checklist5) {
        this.checklist5 = checklist5;
    }

    public String getStatus5() {
        return status5;
    }

    public void setStatus5(String status5) {
        this.status5 = status5;
    }

    public String getNote5() {
        return note5;
    }

    public void setNote5(String note5) {
        this.note5 = note5;
    }

    public String getAdded5() {
        return added5;
    }

    public void setAdded5(String added5) {
        this.added5 = added5;
    }

    public String getChecklist6() {
        return checklist6;
    }

    public void setChecklist6(String checklist6) {
        this.checklist6 = checklist6;
    }

    public String getStatus6() {
        return status6;
    }

    public void setStatus6(String status6) {
        this.status6 = status6;
    }

    public String getNote6() {
        return note6;
    }

    public void setNote6(String note6) {
        this.note6 = note6;
    }

    public String getAdded6() {
        return added6;
    }

    public void setAdded6(String added6) {
        this.added6 = added6;
    }

    public String getChecklist7() {
        return checklist7;
    }

    public void setChecklist7(String checklist7) {
        this.checklist7 = checklist7;
    }

    public String getStatus7() {
        return status7;
    }

    public void setStatus7(String status7) {
        this.status7 = status7;
    }

    public String getNote7() {
        return note7;
    }

    public void setNote7(String note7) {
        this.note7 = note7;
    }

    public String getAdded7() {
        return added7;
    }

    public void setAdded7(String added7) {
        this.added7 = added7;
    }

    /**
     * pressure is a string, so any numeric reading must be parsed by the caller, who must also
     * allow for null when the key is absent.
     */
    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    /**
     * Weekday accessors, one pair per field, in the same Monday-to-Sunday order as the fields.
     */
    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    /**
     * The file reference accessors return the stored text unchanged; null means no value was set
     * or received.
     */
    public String getBlob_name() {
        return blob_name;
    }

    public void setBlob_name(String blob_name) {
        this.blob_name = blob_name;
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

    /**
     * The getter keeps the key's spelling, getSubmited, so a search for a correctly spelled name
     * will not find it.
     */
    public String getSubmited() {
        return submited;
    }

    public void setSubmited(String submited) {
        this.submited = submited;
    }

    /**
     * Only a setter exists for supervisor; reading it back needs Gson or a new getter.
     */
    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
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

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    /**
     * Custom slot accessors; each pair maps to one of the five custom keys in order.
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

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    public String getCustom5() {
        return custom5;
    }

    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    /**
     * Returns the upload value as text, or null when it was never set or received.
     */
    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Setter only, matching the field's write-only use through Gson.
     */
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    /**
     * location_id is kept as text; this class does not check it against any known location.
     */
    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
