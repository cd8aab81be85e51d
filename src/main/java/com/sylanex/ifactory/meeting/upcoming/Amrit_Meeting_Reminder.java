/*
 * A Gson-mapped record for one meeting reminder. Gson fills each private field from the JSON key
 * named in its @SerializedName annotation, and the getters and setters read and write those
 * fields. Every field is a String, so ids, flags, status and dates are all held as raw text.
 * MeetingReminderActivity later parses next_meeting_date with the pattern dd-MMM-yyyy and
 * created_date with dd-MMM-yyyy hh:mm a.
 */
package com.sylanex.ifactory.meeting.upcoming;

import com.google.gson.annotations.SerializedName;

/**
 * The class has only the implicit no-arg constructor, which Gson can use to create instances. Any
 * key missing from the JSON leaves its field null.
 */
public class Amrit_Meeting_Reminder {
    /**
     * Mapped from the JSON key "id". The activity passes getmId() as the "reminder_id" extra when
     * it opens AddUpdateMeeting, so that extra does not come from the reminder_id field below.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("attendees")
    private String attendees;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("organizer")
    private String organizer;

    @SerializedName("attendees_name")
    private String attendees_name;

    @SerializedName("meeting_type")
    private String meeting_type;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("zone")
    private String zone;

    @SerializedName("department")
    private String department;

    @SerializedName("section_id")
    private String section_id;

    /**
     * Must be text in dd-MMM-yyyy form, such as "05-Mar-" followed by a four-digit year, to be
     * listed. The activity silently skips a reminder whose value is null or fails to parse, both
     * from the day list and from the calendar marks.
     */
    @SerializedName("next_meeting_date")
    private String next_meeting_date;

    @SerializedName("last_meeting_date")
    private String last_meeting_date;

    @SerializedName("repeat")
    private String repeat;

    @SerializedName("on_date")
    private String on_date;

    @SerializedName("reporting_time")
    private String reporting_time;

    @SerializedName("note")
    private String note;

    @SerializedName("flag")
    private String flag;

    /**
     * Used only for ordering the day list, parsed as dd-MMM-yyyy hh:mm a. A value that does not
     * parse sorts after every parsed one.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("status")
    private String status;

    @SerializedName("archive")
    private String archive;

    /**
     * Kept apart from mId, which holds the JSON "id" key. The two are separate values, and the
     * activity reads mId, not this field, when it opens a reminder.
     */
    @SerializedName("reminder_id")
    private String reminder_id;

    /**
     * Gson writes fields directly by reflection, so these accessors matter only to app code.
     * Renaming a field does not change its JSON key, because the annotation sets the key.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getAttendees() {
        return attendees;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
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

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getMeeting_type() {
        return meeting_type;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public void setMeeting_type(String meeting_type) {
        this.meeting_type = meeting_type;
    }

    public String getAttendees_name() {
        return attendees_name;
    }

    public void setAttendees_name(String attendees_name) {
        this.attendees_name = attendees_name;
    }

    public String getZone() {
        return zone;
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

    public String getNext_meeting_date() {
        return next_meeting_date;
    }

    public void setNext_meeting_date(String next_meeting_date) {
        this.next_meeting_date = next_meeting_date;
    }

    public String getLast_meeting_date() {
        return last_meeting_date;
    }

    public void setLast_meeting_date(String last_meeting_date) {
        this.last_meeting_date = last_meeting_date;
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

    public String getReporting_time() {
        return reporting_time;
    }

    public void setReporting_time(String reporting_time) {
        this.reporting_time = reporting_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }
}
