/*
 * Holds one lube schedule record read from JSON by Gson. Each JSON key is bound to a field by
 * @SerializedName, and each field is read or written through a plain getter and setter. Every
 * field is a String, so numbers, dates and flags keep the raw text of the payload, and any parsing
 * is left to callers. A key missing from the JSON leaves its field null, so any getter can return
 * null. No setter checks or converts its argument.
 */
package com.sylanex.ifactory.lube.schedule;

import com.google.gson.annotations.SerializedName;

public class Amrit_Lube_Schedule {
    /**
     * Every field name here matches its JSON key except mId; the annotation keeps parsing working
     * if a field is renamed.
     */
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("completion_by")
    private String completion_by;
    @SerializedName("completion_date")
    private String completion_date;
    @SerializedName("completion_mile")
    private String completion_mile;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("created_date")
    private String created_date;
    /**
     * Kept as text, so a value such as "3" has to be parsed by the caller before any arithmetic,
     * and a malformed value only fails at that point.
     */
    @SerializedName("cycle_count")
    private String cycle_count;
    /**
     * due_flag and due_soon_flag are stored exactly as received; no comparison happens here, so
     * callers decide which values count as set.
     */
    @SerializedName("due_flag")
    private String due_flag;
    @SerializedName("due_soon_flag")
    private String due_soon_flag;
    @SerializedName("duration_unit")
    private String duration_unit;
    /**
     * interval_duration, interval_reading and interval_type are stored independently, and nothing
     * here checks that they agree with each other.
     */
    @SerializedName("interval_duration")
    private String interval_duration;
    @SerializedName("interval_reading")
    private String interval_reading;
    @SerializedName("interval_type")
    private String interval_type;
    @SerializedName("last_service_date")
    private String last_service_date;
    @SerializedName("last_service_reading")
    private String last_service_reading;
    @SerializedName("lube_log")
    private String lube_log;
    /**
     * The JSON key "id" lands in mId, whose accessors are getmId and setmId; schedule_id is a
     * separate key and field, so the two cannot stand in for each other.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("note")
    private String note;
    /**
     * notify_duration and notify_duration_unit are separate strings; any joining for display, as
     * Lube_View does with a log's quantity and unit, is left to callers.
     */
    @SerializedName("notify_duration")
    private String notify_duration;
    @SerializedName("notify_duration_unit")
    private String notify_duration_unit;
    @SerializedName("notify_reading")
    private String notify_reading;
    @SerializedName("on_date")
    private String on_date;
    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("repeat_type")
    private String repeat_type;
    @SerializedName("schedule_id")
    private String schedule_id;
    @SerializedName("schedule_title")
    private String schedule_title;
    @SerializedName("status")
    private String status;
    @SerializedName("task_type")
    private String task_type;
    @SerializedName("vehicle_meter_unit")
    private String vehicle_meter_unit;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("vehicle_number")
    private String vehicle_number;

    /**
     * Named after the field rather than the JSON key, and returns null when the payload had no
     * "id".
     */
    public String getmId() {
        return this.mId;
    }

    /**
     * When Gson serializes this object, the value set here is written under the key "id".
     */
    public void setmId(String mId2) {
        this.mId = mId2;
    }

    public String getAccount_id() {
        return this.account_id;
    }

    public void setAccount_id(String account_id2) {
        this.account_id = account_id2;
    }

    /**
     * Reads the "schedule_id" key, which is separate from the "id" value returned by getmId.
     */
    public String getSchedule_id() {
        return this.schedule_id;
    }

    public void setSchedule_id(String schedule_id2) {
        this.schedule_id = schedule_id2;
    }

    public String getCycle_count() {
        return this.cycle_count;
    }

    public void setCycle_count(String cycle_count2) {
        this.cycle_count = cycle_count2;
    }

    public String getSchedule_title() {
        return this.schedule_title;
    }

    public void setSchedule_title(String schedule_title2) {
        this.schedule_title = schedule_title2;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note2) {
        this.note = note2;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Stores the status as given; unlike Lube_View's handling of log status, no default code
     * replaces a null here.
     */
    public void setStatus(String status2) {
        this.status = status2;
    }

    public String getCreated_date() {
        return this.created_date;
    }

    public void setCreated_date(String created_date2) {
        this.created_date = created_date2;
    }

    public String getCreated_by() {
        return this.created_by;
    }

    public void setCreated_by(String created_by2) {
        this.created_by = created_by2;
    }

    /**
     * completion_mile, completion_date and completion_by each have their own setter and are never
     * set or cleared together.
     */
    public String getCompletion_mile() {
        return this.completion_mile;
    }

    public void setCompletion_mile(String completion_mile2) {
        this.completion_mile = completion_mile2;
    }

    public String getCompletion_date() {
        return this.completion_date;
    }

    public void setCompletion_date(String completion_date2) {
        this.completion_date = completion_date2;
    }

    public String getCompletion_by() {
        return this.completion_by;
    }

    public void setCompletion_by(String completion_by2) {
        this.completion_by = completion_by2;
    }

    public String getVehicle_number() {
        return this.vehicle_number;
    }

    public void setVehicle_number(String vehicle_number2) {
        this.vehicle_number = vehicle_number2;
    }

    public String getVehicle_name() {
        return this.vehicle_name;
    }

    public void setVehicle_name(String vehicle_name2) {
        this.vehicle_name = vehicle_name2;
    }

    public String getVehicle_meter_unit() {
        return this.vehicle_meter_unit;
    }

    public void setVehicle_meter_unit(String vehicle_meter_unit2) {
        this.vehicle_meter_unit = vehicle_meter_unit2;
    }

    public String getLast_service_reading() {
        return this.last_service_reading;
    }

    public void setLast_service_reading(String last_service_reading2) {
        this.last_service_reading = last_service_reading2;
    }

    public String getLast_service_date() {
        return this.last_service_date;
    }

    public void setLast_service_date(String last_service_date2) {
        this.last_service_date = last_service_date2;
    }

    public String getTask_type() {
        return this.task_type;
    }

    public void setTask_type(String task_type2) {
        this.task_type = task_type2;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public void setQuantity(String quantity2) {
        this.quantity = quantity2;
    }

    public String getRepeat_type() {
        return this.repeat_type;
    }

    public void setRepeat_type(String repeat_type2) {
        this.repeat_type = repeat_type2;
    }

    public String getInterval_type() {
        return this.interval_type;
    }

    public void setInterval_type(String interval_type2) {
        this.interval_type = interval_type2;
    }

    public String getInterval_reading() {
        return this.interval_reading;
    }

    public void setInterval_reading(String interval_reading2) {
        this.interval_reading = interval_reading2;
    }

    public String getInterval_duration() {
        return this.interval_duration;
    }

    public void setInterval_duration(String interval_duration2) {
        this.interval_duration = interval_duration2;
    }

    public String getDuration_unit() {
        return this.duration_unit;
    }

    public void setDuration_unit(String duration_unit2) {
        this.duration_unit = duration_unit2;
    }

    public String getOn_date() {
        return this.on_date;
    }

    public void setOn_date(String on_date2) {
        this.on_date = on_date2;
    }

    public String getDue_soon_flag() {
        return this.due_soon_flag;
    }

    public void setDue_soon_flag(String due_soon_flag2) {
        this.due_soon_flag = due_soon_flag2;
    }

    public String getDue_flag() {
        return this.due_flag;
    }

    public void setDue_flag(String due_flag2) {
        this.due_flag = due_flag2;
    }

    public String getNotify_reading() {
        return this.notify_reading;
    }

    public void setNotify_reading(String notify_reading2) {
        this.notify_reading = notify_reading2;
    }

    public String getNotify_duration() {
        return this.notify_duration;
    }

    public void setNotify_duration(String notify_duration2) {
        this.notify_duration = notify_duration2;
    }

    public String getNotify_duration_unit() {
        return this.notify_duration_unit;
    }

    public void setNotify_duration_unit(String notify_duration_unit2) {
        this.notify_duration_unit = notify_duration_unit2;
    }

    /**
     * lube_log is a single String, not a nested object, so a JSON object or array under this key
     * makes Gson fail to parse the whole record.
     */
    public String getLube_log() {
        return this.lube_log;
    }

    public void setLube_log(String lube_log2) {
        this.lube_log = lube_log2;
    }

    /**
     * plant_id, like account_id, is returned exactly as received, with no lookup or formatting.
     */
    public String getPlant_id() {
        return this.plant_id;
    }

    public void setPlant_id(String plant_id2) {
        this.plant_id = plant_id2;
    }
}
