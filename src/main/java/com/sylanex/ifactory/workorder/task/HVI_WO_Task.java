/*
 * Holds one task tied to a work order, with vehicle, location, assignment, inspection and
 * reporting details, in the shape Gson reads from and writes to JSON. @SerializedName binds each
 * field to a fixed key, and every accessor just returns or stores the string. It has the same
 * simple name and nearly the same keys as the class in the fault package, but adds location_id and
 * lacks is_checked. JSON parsed into this class silently drops an is_checked key, because Gson
 * ignores keys with no matching field, so imports must pick the right package.
 */
package com.sylanex.ifactory.workorder.task;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Task {

    /**
     * Bound to the JSON key "id", not "mId". The annotation string decides the key, so renaming
     * the field keeps the JSON unchanged.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    @SerializedName("vehicle_number")
    private String vehicle_number;

    public String getVehicle_number() {
        return vehicle_number;
    }
    /**
     * location_id sits between the vehicle_number getter and setter. Member placement does not
     * change which JSON key fills which field.
     */
    @SerializedName("location_id")
    private String location_id;

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    @SerializedName("vehicle_name")
    private String vehicle_name;

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

   @SerializedName("source")
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * added_flag is a string, not a boolean, so whatever value the JSON sends is kept as text, and
     * any test on it must compare strings.
     */
    @SerializedName("added_flag")
    private String added_flag;

    public String getAdded_flag() {
        return added_flag;
    }

    public void setAdded_flag(String added_flag) {
        this.added_flag = added_flag;
    }

    @SerializedName("task_name")
    private String task_name;

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    @SerializedName("task_status")
    private String task_status;

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    @SerializedName("task_type")
    private String task_type;

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    @SerializedName("wo_id")
    private String wo_id;

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    @SerializedName("workorder_note")
    private String workorder_note;

    public String getWorkorder_note() {
        return workorder_note;
    }

    public void setWorkorder_note(String workorder_note) {
        this.workorder_note = workorder_note;
    }

    /**
     * assigned_id and assigned_name are separate fields that are not kept in step here; setting
     * one leaves the other unchanged.
     */
    @SerializedName("assigned_id")
    private String assigned_id;

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    @SerializedName("assigned_name")
    private String assigned_name;

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    @SerializedName("added_date")
    private String added_date;

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    @SerializedName("added_by")
    private String added_by;

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    /**
     * inspection_id, inspection_number and inspection_note are independent strings; nothing here
     * requires them to be set together or checks that they match.
     */
    @SerializedName("inspection_id")
    private String inspection_id;

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    @SerializedName("inspection_number")
    private String inspection_number;

    public String getInspection_number() {
        return inspection_number;
    }

    public void setInspection_number(String inspection_number) {
        this.inspection_number = inspection_number;
    }

    @SerializedName("inspection_note")
    private String inspection_note;

    public String getInspection_note() {
        return inspection_note;
    }

    public void setInspection_note(String inspection_note) {
        this.inspection_note = inspection_note;
    }

    /**
     * Reported and added dates and people are kept as separate plain strings. Nothing here orders
     * or parses the dates, so any comparison or sorting by date needs parsing elsewhere.
     */
    @SerializedName("reported_date")
    private String reported_date;

    public String getReported_date() {
        return reported_date;
    }

    public void setReported_date(String reported_date) {
        this.reported_date = reported_date;
    }

    @SerializedName("reported_by")
    private String reported_by;

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }


}
