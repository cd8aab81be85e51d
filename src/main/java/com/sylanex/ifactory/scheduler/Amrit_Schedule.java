/*
 * Holds one maintenance schedule row as Gson maps it from JSON, with each JSON key named in an
 * @SerializedName annotation and every value kept as a String, even those that ScheduleAdapter
 * parses as a float, an integer or a dd-MMM-yyyy date. The class only stores and returns values
 * and never converts, checks or derives anything, so a malformed number or date shows up only
 * where the adapter parses it. ScheduleAdapter reads the interval, notify, status, work order and
 * completion fields to draw each row. Its filter matches the id, title, vehicle, task list,
 * section and department fields.
 */
package com.sylanex.ifactory.scheduler;

import com.google.gson.annotations.SerializedName;

public class Amrit_Schedule {
    /**
     * Gson fills this from the JSON key id, and its accessors keep the m prefix, so they are
     * getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("note")
    private String note;

    /**
     * ScheduleAdapter lower-cases this as the suffix for every reading in a row and uses miles
     * only when it is null.
     */
    @SerializedName("vehicle_meter_unit")
    private String vehicle_meter_unit;

    /**
     * May be null; ScheduleAdapter checks for that before showing it with a dash prefix and before
     * matching it in the filter.
     */
    @SerializedName("department")
    private String department;

    /**
     * Shown as the row's id and the first field the filter tries, ignoring case.
     */
    @SerializedName("schedule_id")
    private String schedule_id;

    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("schedule_title")
    private String schedule_title;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("created_date")
    private String created_date;

    /**
     * ScheduleAdapter treats "1" as the only value that gets an overdue or due-soon chip; any
     * other value shows the inactive chip whatever the due checks found.
     */
    @SerializedName("status")
    private String status;

    /**
     * The filter searches this as one string, so a query matches any part of it.
     */
    @SerializedName("task_list")
    private String task_list;

    /**
     * ScheduleAdapter passes this to VehicleDB.getVehicleFromSerial to read the current odometer,
     * and shows it joined to vehicle_name with a dash.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Parsed as a float and added to interval_reading when repeat_type is "1"; for example 12000
     * plus 5000 gives a due reading of 17000.
     */
    @SerializedName("last_service_reading")
    private String last_service_reading;

    /**
     * Parsed with the pattern dd-MMM-yyyy and English month names; the duration interval is added
     * to it when repeat_type is "1".
     */
    @SerializedName("last_service_date")
    private String last_service_date;

    /**
     * With "1" both due points count from the last service; any other value takes interval_reading
     * as the due reading itself and on_date as the due date.
     */
    @SerializedName("repeat_type")
    private String repeat_type;

    /**
     * Selects which due checks ScheduleAdapter draws: "1" only the reading, "2" only the date, "3"
     * both.
     */
    @SerializedName("interval_type")
    private String interval_type;

    /**
     * A whole or decimal number, since the adapter reads it with Float.parseFloat.
     */
    @SerializedName("interval_reading")
    private String interval_reading;

    /**
     * Parsed as an integer count of duration_unit steps.
     */
    @SerializedName("interval_duration")
    private String interval_duration;

    /**
     * "1" counts days, "2" weeks of 7 days, "3" months of 30 days and "4" years of 365 days; any
     * other value adds nothing, so the due date equals the last service date.
     */
    @SerializedName("duration_unit")
    private String duration_unit;

    @SerializedName("due_soon_flag")
    private String due_soon_flag;

    @SerializedName("due_flag")
    private String due_flag;

    /**
     * Size of the due-soon window below the due reading; with a due reading of 17000 and 500 here,
     * an odometer at 16500 or above counts as due soon.
     */
    @SerializedName("notify_reading")
    private String notify_reading;

    /**
     * Due-soon window before the due date, parsed as an integer and scaled to days by
     * notify_duration_unit.
     */
    @SerializedName("notify_duration")
    private String notify_duration;

    /**
     * "2" multiplies notify_duration by 7 and "3" by 30; any other value leaves it as a count of
     * days.
     */
    @SerializedName("notify_duration_unit")
    private String notify_duration_unit;

    /**
     * May be null; the filter checks for that before matching it.
     */
    @SerializedName("section_id")
    private String section_id;
    /**
     * The completion_mile, completion_date and completion_by values are shown only when
     * ScheduleAdapter runs with src 2; the mile value gets the same unit suffix as the other
     * readings.
     */
    @SerializedName("completion_mile")
    private String completion_mile;
    @SerializedName("completion_date")
    private String completion_date;
    @SerializedName("completion_by")
    private String completion_by;
    /**
     * Fixed due date in dd-MMM-yyyy form, used when repeat_type is not "1".
     */
    @SerializedName("on_date")
    private String on_date;
    /**
     * Shown after the title with a dash prefix.
     */
    @SerializedName("cycle_count")
    private String cycle_count;
    @SerializedName("assigned_name")
    private String assigned_name;
    @SerializedName("assigned_id")
    private String assigned_id;
    @SerializedName("schedule_category")
    private String schedule_category;
    @SerializedName("parts_count")
    private String parts_count;
    @SerializedName("unit")
    private String unit;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("part_name")
    private String part_name;
    @SerializedName("part_number")
    private String part_number;
    @SerializedName("sku_id")
    private String sku_id;
    @SerializedName("wo_id")
    private String wo_id;
    /**
     * A non-empty value makes ScheduleAdapter show this number and hide the create button; null or
     * empty shows the button instead.
     */
    @SerializedName("wo_number")
    private String wo_number;

    /**
     * Each accessor below only reads or writes its field, with no copying, trimming or null check.
     */
    public String getSection_id() {
        return section_id;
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

    public String getNote() {
        return note;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    public String getCycle_count() {
        return cycle_count;
    }

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getCompletion_mile() {
        return completion_mile;
    }

    public void setCompletion_mile(String completion_mile) {
        this.completion_mile = completion_mile;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getCompletion_by() {
        return completion_by;
    }

    public void setCompletion_by(String completion_by) {
        this.completion_by = completion_by;
    }

    public void setCycle_count(String cycle_count) {
        this.cycle_count = cycle_count;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSchedule_category() {
        return schedule_category;
    }

    public void setSchedule_category(String schedule_category) {
        this.schedule_category = schedule_category;
    }

    public String getParts_count() {
        return parts_count;
    }

    public void setParts_count(String parts_count) {
        this.parts_count = parts_count;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getOn_date() {
        return on_date;
    }

    public void setOn_date(String on_date) {
        this.on_date = on_date;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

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

    public String getTask_list() {
        return task_list;
    }

    public void setTask_list(String task_list) {
        this.task_list = task_list;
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

    /**
     * ScheduleAdapter reads wo_number, not this id, when it chooses between the work-order label
     * and the create button.
     */
    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
    }
}
