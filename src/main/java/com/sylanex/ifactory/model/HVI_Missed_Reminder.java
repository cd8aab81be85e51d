/*
 * Holds one reminder record that Gson maps from JSON: its title, team, message, timing, status and
 * creator, plus the location it belongs to. All values are Strings, so times, dates and flags stay
 * as text and are not parsed here. Most fields have a getter and a setter. notification_time,
 * frequency and on_date have only getters, so they are read-only outside Gson's reflective
 * filling.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reminder that is raised again when it was missed.
 */
public class HVI_Missed_Reminder {
    /**
     * The JSON key "id" maps onto mId, which is read and written through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("title")
    private String title;
    @SerializedName("team_id")
    private String team_id;
    @SerializedName("team_name")
    private String team_name;
    @SerializedName("message")
    private String message;
    /**
     * reset_flag and status are kept as raw text, and this class gives no meaning to any value.
     */
    @SerializedName("reset_flag")
    private String reset_flag;
    /**
     * notification_time, frequency and on_date have no setters, so only JSON input supplies them.
     */
    @SerializedName("notification_time")
    private String notification_time;
    @SerializedName("frequency")
    private String frequency;
    @SerializedName("on_date")
    private String on_date;
    @SerializedName("status")
    private String status;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("location_id")
    private String location_id;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReset_flag() {
        return reset_flag;
    }

    public void setReset_flag(String reset_flag) {
        this.reset_flag = reset_flag;
    }

    /**
     * Returns the stored text unchanged, or null when the key was missing from the parsed JSON.
     */
    public String getNotification_time() {
        return notification_time;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getOn_date() {
        return on_date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status has a setter, unlike the timing fields, so code can change it after the object is
     * parsed.
     */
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

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
