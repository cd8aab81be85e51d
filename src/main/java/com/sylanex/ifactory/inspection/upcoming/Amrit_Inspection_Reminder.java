/*
 * Holds one inspection reminder as Gson parses it from JSON. Each field is bound to its JSON key
 * through @SerializedName, so a Java name can differ from its key, as mId does from "id". Every
 * field, including ids, dates and times, is a String kept exactly as received, with no parsing or
 * checks. Each getter and setter only reads or writes its own field. ReminderAdapter shows the
 * reminder id, title, vehicle number and name, form name, team name and next inspection date on
 * each row, and its search matches against five of these fields plus department.
 */
package com.sylanex.ifactory.inspection.upcoming;

import com.google.gson.annotations.SerializedName;

public class Amrit_Inspection_Reminder {
    /**
     * Bound to the JSON key "id". The accessors keep the m prefix, so getmId and setmId are the
     * ones that reach it.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Gson leaves any field here null when its key is missing from the JSON, since no defaults are
     * assigned.
     */
    @SerializedName("account_id")
    private String account_id;
    /**
     * Shown as the first line of each ReminderAdapter row, and the first field the search filter
     * tests.
     */
    @SerializedName("reminder_id")
    private String reminder_id;
    /**
     * ReminderAdapter shows this in the inspector view of each row.
     */
    @SerializedName("team_name")
    private String team_name;
    @SerializedName("title")
    private String title;
    /**
     * ReminderAdapter joins this and vehicle_name as "number - name" on one row line, and its
     * search matches each of them separately.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    /**
     * The search tests this last, only when it is not null and only after the id, title and
     * vehicle fields have missed.
     */
    @SerializedName("department")
    private String department;
    @SerializedName("section_id")
    private String section_id;
    /**
     * Kept as raw text. ReminderAdapter prints it after a localized label without reformatting, so
     * the user sees the server's format.
     */
    @SerializedName("next_inspection_date")
    private String next_inspection_date;
    @SerializedName("last_inspection_date")
    private String last_inspection_date;
    @SerializedName("repeat")
    private String repeat;
    @SerializedName("on_date")
    private String on_date;
    @SerializedName("reporting_time")
    private String reporting_time;
    @SerializedName("status")
    private String status;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("note")
    private String note;

    @SerializedName("inspection_number")
    private String inspection_number;


    @SerializedName("plant_id")
    private String plant_id;



    @SerializedName("form_id")
    private String form_id;

    /**
     * Shown on its own line in each ReminderAdapter row; form_id is not read by the adapter.
     */
    @SerializedName("form_name")
    private String form_name;

    @SerializedName("team_id")
    private String team_id;

    @SerializedName("flag")
    private String flag;

    @SerializedName("archive")
    private String archive;

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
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

    public String getReminder_id() {
        return reminder_id;
    }

    public void setReminder_id(String reminder_id) {
        this.reminder_id = reminder_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getInspection_number() {
        return inspection_number;
    }

    public void setInspection_number(String inspection_number) {
        this.inspection_number = inspection_number;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNext_inspection_date() {
        return next_inspection_date;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public void setNext_inspection_date(String next_inspection_date) {
        this.next_inspection_date = next_inspection_date;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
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

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLast_inspection_date() {
        return last_inspection_date;
    }

    public void setLast_inspection_date(String last_inspection_date) {
        this.last_inspection_date = last_inspection_date;
    }

    public String getReporting_time() {
        return reporting_time;
    }

    public void setReporting_time(String reporting_time) {
        this.reporting_time = reporting_time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getOn_date() {
        return on_date;
    }

    public void setOn_date(String on_date) {
        this.on_date = on_date;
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
}
