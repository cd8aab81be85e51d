/*
 * Holds one observation record as Gson reads it from JSON. Each field is bound to a snake_case key
 * through @SerializedName, so renaming a Java field keeps the mapping, while changing an
 * annotation value breaks it. Every value is kept as a String with no parsing or checks, including
 * ids, codes and dates. The getters and setters only read and write the fields. EHSAdapter turns
 * the status and action_source codes into row labels and views, and its search matches on several
 * of the text fields.
 */
package com.sylanex.ifactory.ehs;

import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one. Every
 * field stays null until it is set or filled from JSON.
 */
public class Amrit_Observation {

    /**
     * The JSON key is id but the field is mId, which is why its accessors are named getmId and
     * setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id") //accountId
    private String account_id;

    /**
     * The row shows this first, and the search tests it first. The filter upper-cases it without a
     * null check, so every searched record needs a value here.
     */
    @SerializedName("log_number") //logNumber
    private String log_number;

    /**
     * The search matches on this field, but the row does not show it.
     */
    @SerializedName("department") //department
    private String department;

    @SerializedName("type") //type
    private String type;

    /**
     * May hold several values joined by ^, which the adapter shows comma separated, so A^B reads
     * A,B. The adapter calls replace on it directly, so it must be set before the row is bound.
     */
    @SerializedName("category") //category
    private String category;

    /**
     * These accessors sit ahead of the field they use, which is allowed in Java.
     */
    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    @SerializedName("due_date")
    private String due_date;

    @SerializedName("task_name") //taskName
    private String task_name;

    @SerializedName("detail") //detail
    private String detail;

    /**
     * The row shows it, and it is the second field the search tests.
     */
    @SerializedName("location") //location
    private String location;

    /**
     * A code string. "2" makes the row show workorder, "3" makes it show incident, and any other
     * value, null included, hides both.
     */
    @SerializedName("action_source") //action_source
    private String action_source;

    @SerializedName("exact_location") //exactLocation
    private String exact_location;

    @SerializedName("responsible_department")
    private String responsible_department;

    /**
     * A code string from "1" to "6" that the adapter maps to chip text and colour. It must not be
     * null when a row is bound, because the adapter calls equals on it.
     */
    @SerializedName("status") //status
    private String status;

    /**
     * Shown exactly as stored, with no mapping from code to label.
     */
    @SerializedName("risk_level") //riskLevel
    private String risk_level;

    @SerializedName("asset_number") //assetNumber
    private String asset_number;

    @SerializedName("asset_name") //assetName
    private String asset_name;

    /**
     * The adapter passes this value to SharedValue.getTeamName and shows the name it returns.
     */
    @SerializedName("reported_by") //reportedBy
    private String reported_by;

    /**
     * Resolved the same way as reported_by. When no name comes back, the assignee view is cleared.
     */
    @SerializedName("assigned_to") //assignedTo
    private String assigned_to;

    @SerializedName("action_taken") //actionTaken
    private String action_taken;

    @SerializedName("completion_date") //completionDate
    private String completion_date;

    @SerializedName("action_image")
    private String action_image;

    @SerializedName("image")
    private String image;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("archive")
    private String archive;

    /**
     * The row shows this, and the search matches it as plain text. Any substring of the stored
     * string, in whatever format it arrives, finds the record.
     */
    @SerializedName("created_date")
    private String created_date;

    /**
     * The row shows this only when action_source is "2".
     */
    @SerializedName("workorder")
    private String workorder;

    @SerializedName("review_by")
    private String review_by;

    @SerializedName("section_id")
    private String section_id;

    /**
     * The row shows this only when action_source is "3".
     */
    @SerializedName("incident") //incident
    private String incident;

    public String getSection_id() {
        return section_id;
    }

    public String getReview_by() {
        return review_by;
    }

    public void setReview_by(String review_by) {
        this.review_by = review_by;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public String getIncident() {
        return incident;
    }

    public void setIncident(String incident) {
        this.incident = incident;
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

    public String getLog_number() {
        return log_number;
    }

    public void setLog_number(String log_number) {
        this.log_number = log_number;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getType() {
        return type;
    }

    public String getAction_image() {
        return action_image;
    }

    public void setAction_image(String action_image) {
        this.action_image = action_image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLocation() {
        return location;
    }

    public String getAction_source() {
        return action_source;
    }

    public void setAction_source(String action_source) {
        this.action_source = action_source;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getExact_location() {
        return exact_location;
    }

    public void setExact_location(String exact_location) {
        this.exact_location = exact_location;
    }

    public String getResponsible_department() {
        return responsible_department;
    }

    public void setResponsible_department(String responsible_department) {
        this.responsible_department = responsible_department;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(String risk_level) {
        this.risk_level = risk_level;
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

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public String getAction_taken() {
        return action_taken;
    }

    public void setAction_taken(String action_taken) {
        this.action_taken = action_taken;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }
}
