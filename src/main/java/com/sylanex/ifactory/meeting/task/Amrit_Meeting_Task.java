/*
 * Holds one meeting task as plain string fields, with Gson mapping each field to the JSON key in
 * its SerializedName annotation. Dates, status and ids all stay strings, and the getters and
 * setters pass values through without checks. MeetingTaskAdapter reads these fields for display
 * and search, and MeetingList reads mId to delete tasks.
 */
package com.sylanex.ifactory.meeting.task;

import com.google.gson.annotations.SerializedName;

public class Amrit_Meeting_Task {
    /**
     * Read from the JSON key "id"; MeetingList deletes each task through MeetingTaskDB by this
     * value.
     */
    @SerializedName("id") private String mId;
    @SerializedName("account_id") private String account_id;
    @SerializedName("meeting_row_id") private String meeting_row_id;
    @SerializedName("task_name") private String task_name;
    @SerializedName("image") private String image;
    /**
     * The three due dates are stored separately; MeetingTaskAdapter shows due_date3 if it is
     * non-empty, else due_date2 if non-empty, else due_date.
     */
    @SerializedName("due_date2") private String due_date2;
    @SerializedName("due_date3") private String due_date3;
    /**
     * Passed to SharedValue.getTeamName for the row text, while search matches this raw value, not
     * the shown name.
     */
    @SerializedName("assigned") private String assigned;
    @SerializedName("asset_number") private String asset_number;
    @SerializedName("asset_name") private String asset_name;
    @SerializedName("due_date") private String due_date;
    /**
     * MeetingTaskAdapter reads "1" as Open, "2" as Acknowledged and "3" as Completed; null or any
     * other value shows as Open.
     */
    @SerializedName("status") private String status;
    @SerializedName("remark") private String remark;
    /**
     * Shown in the row exactly as stored, without parsing.
     */
    @SerializedName("created_date") private String created_date;
    @SerializedName("completed_date") private String completed_date;
    @SerializedName("plant_id") private String plant_id;
    @SerializedName("archive") private String archive;
    @SerializedName("section_id") private String section_id;
    @SerializedName("department") private String department;
    /**
     * Shown as stored in the row's tv6 text, which is also the view that triggers the status
     * listener.
     */
    @SerializedName("workorder") private String workorder;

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

    public String getMeeting_row_id() {
        return meeting_row_id;
    }

    public void setMeeting_row_id(String meeting_row_id) {
        this.meeting_row_id = meeting_row_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDue_date2() {
        return due_date2;
    }

    public void setDue_date2(String due_date2) {
        this.due_date2 = due_date2;
    }

    public String getDue_date3() {
        return due_date3;
    }

    public void setDue_date3(String due_date3) {
        this.due_date3 = due_date3;
    }

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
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

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
