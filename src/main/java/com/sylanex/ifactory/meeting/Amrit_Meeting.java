/*
 * Holds one meeting row as plain String fields, each bound by its @SerializedName key to a JSON
 * and column name, so Gson and the Azure sync table can map server rows, local SQLite rows and
 * this object onto each other. MeetingDB defines a local column for every key here and reads,
 * writes and syncs instances. MeetingAdapter reads the getters to fill list rows and to search.
 * Every value is text, so codes and counts are compared as strings, and a new field needs a
 * matching key in MeetingDB's local table definition.
 */
package com.sylanex.ifactory.meeting;

import com.google.gson.annotations.SerializedName;

public class Amrit_Meeting {
    /**
     * Serialized as "id", the row key: MeetingDB looks a meeting up by it, and delete sends a
     * model that carries only this value.
     */
    @SerializedName("id")

    private String mId;
    @SerializedName("account_id")

    private String account_id;
    @SerializedName("meeting_id")
    private String meeting_id;
    @SerializedName("meeting_detail")

    private String meeting_detail;
    @SerializedName("meeting_type")
    private String meeting_type;
    @SerializedName("meeting_name")
    private String meeting_name;
    /**
     * Stored as text: the adapter shows "1" or null as Open, "2" as Acknowledged, "3" as Completed
     * and any other value as Open.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("task_count")
    private String task_count;


    @SerializedName("created_by")

    private String created_by;

    @SerializedName("organizer")
    private String organizer;

    /**
     * User IDs joined by "^", for example "U1^U2". MeetingDB splits this on "^" to decide which
     * non-admin users see the meeting, while the adapter's search matches substrings of the raw
     * string.
     */
    @SerializedName("attendees")
    private String attendees;

    /**
     * Display names joined by "^". The adapter shows them with "^" replaced by ",", so "A^B" reads
     * "A,B".
     */
    @SerializedName("attendees_name")
    private String attendees_name;

    @SerializedName("geo_location")
    private String geo_location;
    @SerializedName("zone")
    private String zone;
    @SerializedName("department")
    private String department;
    @SerializedName("workorder")
    private String workorder;
    /**
     * Kept as a String, so the newest-first ordering in MeetingDB compares the stored text, not a
     * parsed date.
     */
    @SerializedName("created_date")
    private String created_date;
    /**
     * Filled by MeetingDB.insert from shared settings, with "Default-001" when none is stored.
     */
    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("section_id")

    private String section_id;

    /**
     * Set to "0" on insert, and the sync pull fetches only rows whose archive equals "0".
     */
    @SerializedName("archive")

    private String archive;

    public String getSection_id() {
        return section_id;
    }

    public String getAttendees_name() {
        return attendees_name;
    }

    public void setAttendees_name(String attendees_name) {
        this.attendees_name = attendees_name;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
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

    public String getCreated_by() {
        return created_by;
    }

    public String getMeeting_detail() {
        return meeting_detail;
    }

    public void setMeeting_detail(String meeting_detail) {
        this.meeting_detail = meeting_detail;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getMeeting_name() {
        return meeting_name;
    }

    public void setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }



    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getMeeting_type() {
        return meeting_type;
    }

    public void setMeeting_type(String meeting_type) {
        this.meeting_type = meeting_type;
    }


    public String getAttendees() {
        return attendees;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }


    public String getGeo_location() {
        return geo_location;
    }

    public void setGeo_location(String geo_location) {
        this.geo_location = geo_location;
    }

    public String getZone() {
        return zone;
    }

    public String getTask_count() {
        return task_count;
    }

    public void setTask_count(String task_count) {
        this.task_count = task_count;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

}
