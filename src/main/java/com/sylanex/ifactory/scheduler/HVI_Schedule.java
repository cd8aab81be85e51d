/*
 * Plain data holder for one record read from JSON, mapped field by field through Gson's
 * SerializedName keys. Every field is a String, so numbers, dates and flags arrive as text and
 * callers must parse them. Each field has a getter and a setter and nothing else. There is no
 * validation, and a key missing from the JSON leaves its field null.
 */
package com.sylanex.ifactory.scheduler;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, which Gson can use to create an instance before
 * it sets fields by reflection.
 */
public class HVI_Schedule {
    /**
     * The JSON key is "id" while the field is mId, so its accessors are getmId and setmId; the
     * annotation string, not the field name, must match the JSON.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("schedule_id")
    private String schedule_id;

    /**
     * Accessors are interleaved with field declarations, but Gson binds by the annotation keys on
     * fields, not by order or accessor names, so moving members does not change parsing.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @SerializedName("note")
    private String note;

    @SerializedName("master_email")
    private String master_email;

    /**
     * Held as text, like every count here; arithmetic needs parsing first, and parsing throws on
     * an empty or non-numeric value.
     */
    @SerializedName("cycle_count")
    private String cycle_count;
    //complete Inspection -------start

    @SerializedName("completion_date")
    private String completion_date;
    @SerializedName("completion_mile")
    private String completion_mile;
    @SerializedName("completion_by")
    private String completion_by;
    //complete Inspection ----------end

    @SerializedName("schedule_title")
    private String schedule_title;
    @SerializedName("vehicle_meter_unit")
    private String vehicle_meter_unit;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;

    public String getOn_date() {
        return on_date;
    }

    public void setOn_date(String on_date) {
        this.on_date = on_date;
    }

    @SerializedName("on_date")
    private String on_date;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Status and the due flags are strings, so compare them with equals rather than ==, which
     * compares object identity.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("repeat_type")
    private String repeat_type;
    @SerializedName("interval_type")
    private String interval_type;
    /**
     * Interval values are text; comparing them as strings orders "100" before "99", so convert to
     * numbers before any range check.
     */
    @SerializedName("interval_reading")
    private String interval_reading;
    @SerializedName("interval_duration")
    private String interval_duration;

    public String getLast_service_reading() {
        return last_service_reading;
    }

    public void setLast_service_reading(String last_service_reading) {
        this.last_service_reading = last_service_reading;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }

    /**
     * The last service reading and date come as raw text; callers must parse them with the format
     * the JSON uses before comparing.
     */
    @SerializedName("last_service_reading")
    private String last_service_reading;

    @SerializedName("last_service_date")
    private String last_service_date;

    @SerializedName("duration_unit")
    private String duration_unit;
    @SerializedName("workorder_id")
    private String workorder_id;

    public String getTask_list() {
        return task_list;
    }

    public void setTask_list(String task_list) {
        this.task_list = task_list;
    }

    @SerializedName("task_list")
    private String task_list;
    @SerializedName("workorder_number")
    private String workorder_number;
    @SerializedName("due_soon_flag")
    private String due_soon_flag;
    @SerializedName("due_flag")
    private String due_flag;
    /**
     * The notify fields are text as well, and a null from an absent key must be handled before
     * parsing.
     */
    @SerializedName("notify_reading")
    private String notify_reading;
    @SerializedName("notify_duration")
    private String notify_duration;
    @SerializedName("notify_duration_unit")
    private String notify_duration_unit;
    @SerializedName("created_by")
    private String created_by;

    /**
     * Returns the value bound from the JSON "id" key.
     */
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

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getCycle_count() {
        return cycle_count;
    }

    public void setCycle_count(String cycle_count) {
        this.cycle_count = cycle_count;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getSchedule_title() {
        return schedule_title;
    }

    public void setSchedule_title(String schedule_title) {
        this.schedule_title = schedule_title;
    }

    public String getVehicle_meter_unit() {
        return vehicle_meter_unit;
    }

    public void setVehicle_meter_unit(String vehicle_meter_unit) {
        this.vehicle_meter_unit = vehicle_meter_unit;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(String repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public void setInterval_type(String interval_type) {
        this.interval_type = interval_type;
    }

    public String getInterval_reading() {
        return interval_reading;
    }

    public void setInterval_reading(String interval_reading) {
        this.interval_reading = interval_reading;
    }

    public String getInterval_duration() {
        return interval_duration;
    }

    public void setInterval_duration(String interval_duration) {
        this.interval_duration = interval_duration;
    }

    public String getDuration_unit() {
        return duration_unit;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public String getWorkorder_id() {
        return workorder_id;
    }

    public void setWorkorder_id(String workorder_id) {
        this.workorder_id = workorder_id;
    }

    public String getWorkorder_number() {
        return workorder_number;
    }

    public void setWorkorder_number(String workorder_number) {
        this.workorder_number = workorder_number;
    }

    public String getDue_soon_flag() {
        return due_soon_flag;
    }

    public void setDue_soon_flag(String due_soon_flag) {
        this.due_soon_flag = due_soon_flag;
    }

    public String getDue_flag() {
        return due_flag;
    }

    public void setDue_flag(String due_flag) {
        this.due_flag = due_flag;
    }

    public String getNotify_reading() {
        return notify_reading;
    }

    public void setNotify_reading(String notify_reading) {
        this.notify_reading = notify_reading;
    }

    public String getNotify_duration() {
        return notify_duration;
    }

    public void setNotify_duration(String notify_duration) {
        this.notify_duration = notify_duration;
    }

    public String getNotify_duration_unit() {
        return notify_duration_unit;
    }

    public void setNotify_duration_unit(String notify_duration_unit) {
        this.notify_duration_unit = notify_duration_unit;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getCompletion_mile() {
        return completion_mile;
    }

    public void setCompletion_mile(String completion_mile) {
        this.completion_mile = completion_mile;
    }

    public String getCompletion_by() {
        return completion_by;
    }

    public void setCompletion_by(String completion_by) {
        this.completion_by = completion_by;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }
}
