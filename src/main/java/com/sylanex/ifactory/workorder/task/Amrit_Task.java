/*
 * Holds one work-order task record as a plain data object whose String fields are filled from JSON
 * by Gson, each field matched to the key in its SerializedName annotation rather than to its Java
 * name. Nothing is computed or checked here, and each accessor reads or writes one field directly.
 * TaskAdapter reads task_name, task_status, task_type, workorder_note and assigned_name to fill a
 * list row, so those fields decide what a row shows.
 */
package com.sylanex.ifactory.workorder.task;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, so ids, the status and flags arrive as text and are converted only
 * where a caller needs a number or a boolean.
 */
public class Amrit_Task {

    /**
     * Bound to the JSON key "id"; its accessors are getmId and setmId, keeping the field name as
     * written.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("source")
    private String source;

    @SerializedName("added_flag")
    private String added_flag;

    /**
     * Shown as the row title by TaskAdapter.
     */
    @SerializedName("task_name")
    private String task_name;

    /**
     * TaskAdapter passes this to Integer.parseInt and uses the result as an index into both its
     * status label array and its status colour array, so it must be non-null decimal text within
     * their bounds; for "1" the row shows the second label on a chip with the second colour.
     */
    @SerializedName("task_status")
    private String task_status;

    /**
     * TaskAdapter calls equals on this value to choose the text colour, so it must be non-null
     * whenever the task is shown in a row.
     */
    @SerializedName("task_type")
    private String task_type;

    @SerializedName("wo_id")
    private String wo_id;

    /**
     * Shown as the third text line of the row by TaskAdapter.
     */
    @SerializedName("workorder_note")
    private String workorder_note;

    @SerializedName("assigned_id")
    private String assigned_id;

    /**
     * Shown in the assignee view of the row by TaskAdapter; assigned_id is not read there.
     */
    @SerializedName("assigned_name")
    private String assigned_name;

    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("video_url")
    private String video_url;

    @SerializedName("fixed_by")
    private String fixed_by;

    @SerializedName("corrective_note")
    private String corrective_note;

    @SerializedName("corrective_image")
    private String corrective_image;

    @SerializedName("inspection_id")
    private String inspection_id;

    @SerializedName("inspection_number")
    private String inspection_number;

    @SerializedName("inspection_note")
    private String inspection_note;

    @SerializedName("reported_date")
    private String reported_date;

    @SerializedName("section_id")
    private String section_id;

    @SerializedName("department")
    private String department;


    /**
     * Declared after the section_id accessors; Gson maps fields by annotation, not by position, so
     * declaration order does not affect parsing.
     */
    @SerializedName("reported_by")
    private String reported_by;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("checklist_id")
    private String checklist_id;

    /**
     * Kept as text rather than boolean, so callers compare or parse the string themselves.
     */
    @SerializedName("is_checked")
    private String is_checked;

    @SerializedName("archive")
    private String archive;


    /**
     * Returns whatever Gson or setmId last stored, or null when the JSON had no "id" key.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Setters let a task be built or changed in code, for example one later passed to
     * TaskAdapter.addItem or updateItem.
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

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAdded_flag() {
        return added_flag;
    }

    public void setAdded_flag(String added_flag) {
        this.added_flag = added_flag;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWorkorder_note() {
        return workorder_note;
    }

    public void setWorkorder_note(String workorder_note) {
        this.workorder_note = workorder_note;
    }

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getFixed_by() {
        return fixed_by;
    }

    public void setFixed_by(String fixed_by) {
        this.fixed_by = fixed_by;
    }

    public String getCorrective_note() {
        return corrective_note;
    }

    public void setCorrective_note(String corrective_note) {
        this.corrective_note = corrective_note;
    }

    public String getCorrective_image() {
        return corrective_image;
    }

    public void setCorrective_image(String corrective_image) {
        this.corrective_image = corrective_image;
    }

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspection_number() {
        return inspection_number;
    }

    public void setInspection_number(String inspection_number) {
        this.inspection_number = inspection_number;
    }

    public String getInspection_note() {
        return inspection_note;
    }

    public void setInspection_note(String inspection_note) {
        this.inspection_note = inspection_note;
    }

    public String getReported_date() {
        return reported_date;
    }

    public void setReported_date(String reported_date) {
        this.reported_date = reported_date;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(String is_checked) {
        this.is_checked = is_checked;
    }

    /**
     * Like every other field, archive has no default, so it stays null when its key is absent from
     * the JSON.
     */
    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
