/*
 * Holds one inspection record as 47 string properties that Gson maps to and from JSON through the
 * @SerializedName key on each field. Gson reads and writes the private fields directly by
 * reflection, and the get/set pairs only return or assign a single field. As a result, the class
 * keeps no rules across fields and needs no order of calls. With only the implicit no-argument
 * constructor, a new or parsed instance holds null in every field whose key was absent. JSON keys
 * with no matching annotation are ignored.
 */
package com.sylanex.ifactory.inspection;

import com.google.gson.annotations.SerializedName;

public class HVI_Dashboard {
    /**
     * JSON "id" maps to mId. Renaming this Java field leaves the key unchanged, because the
     * annotation alone sets it.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("report_no")
    private String report_no;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("workorder")
    private String workorder;
    /**
     * Kept as text: a JSON number here, e.g. 12500, is read by Gson's string adapter as "12500",
     * so any arithmetic needs an explicit parse by the caller.
     */
    @SerializedName("meter_reading")
    private String meter_reading;
    /**
     * Several fields use camel-case Java names under snake-case keys: vehicle_name, vehicle_serial
     * and vehicle_model fill vehicleName, vehicleSerial and vehicleModal. Searching the code for
     * the JSON key therefore finds only the annotation, not the accessors.
     */
    @SerializedName("vehicle_name")
    private String vehicleName;
    @SerializedName("vehicle_serial")
    private String vehicleSerial;
    @SerializedName("vehicle_vin")
    private String vehicle_vin;
    @SerializedName("vehicle_model")
    private String vehicleModal;
    @SerializedName("inspector_id")
    private String inspector_id;
    @SerializedName("inspection_date")
    private String inspection_date;
    @SerializedName("inspection_time")
    private String inspection_time;
    @SerializedName("location")
    private String location;
    @SerializedName("overall_condition")
    private String overall_condition;
    /**
     * safe_to_use, maintenance_required and uploaded are strings too, so a JSON true arrives as
     * "true". The class imposes no set of allowed values on them.
     */
    @SerializedName("safe_to_use")
    private String safe_to_use;
    /**
     * lat_long is one string, so latitude and longitude are neither split nor checked here.
     */
    @SerializedName("lat_long")
    private String lat_long;
    @SerializedName("full_location")
    private String full_location;
    /**
     * Only a path string is stored; the class does not open or check the file.
     */
    @SerializedName("pdf_file_path")
    private String pdf_file_path;
    @SerializedName("maintenance_required")
    private String maintenance_required;
    @SerializedName("uploaded")
    private String uploaded;
    @SerializedName("corrective_action")
    private String corrective_action;
    @SerializedName("corrective_vehicle_condition")
    private String corrective_vehicle_condition;
    @SerializedName("corrective_item")
    private String corrective_item;
    @SerializedName("corrective_item_status")
    private String corrective_item_status;
    @SerializedName("corrective_note")
    private String corrective_note;
    /**
     * The corrective_* fields are independent; setting one leaves the others untouched, and
     * nothing here keeps them consistent.
     */
    @SerializedName("corrective_date")
    private String corrective_date;
    @SerializedName("action_source")
    private String action_source;
    /**
     * archive is plain text with no default, so an unset value is null rather than any fixed
     * marker.
     */
    @SerializedName("archive")
    private String archive;
    @SerializedName("custom1")
    private String custom1;
    @SerializedName("custom2")
    private String custom2;
    /**
     * field1 to field5 map one-to-one to keys of the same names, and the class gives them no
     * meaning or format.
     */
    @SerializedName("field1")
    private String field1;
    @SerializedName("field2")
    private String field2;
    @SerializedName("field3")
    private String field3;
    @SerializedName("field4")
    private String field4;
    @SerializedName("field5")
    private String field5;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("maintenance_priority")
    private String maintenance_priority;
    @SerializedName("vehicle_status")
    private String vehicle_status;
    @SerializedName("app_version")
    private String app_version;
    @SerializedName("operator_name")
    private String operator_name;
    @SerializedName("mechanic_name")
    private String mechanic_name;
    @SerializedName("group_name")
    private String group_name;
    @SerializedName("remark")
    private String remark;
    @SerializedName("replace")
    private String replace;
    @SerializedName("repair")
    private String repair;
    @SerializedName("inspector")
    private String inspector;


    /**
     * These accessors sit above the form_id field they use. Java resolves a field declared
     * anywhere in the class body, so the position does not matter.
     */
    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    @SerializedName("form_id")
    private String form_id;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCorrective_date() {
        return corrective_date;
    }

    public void setCorrective_date(String corrective_date) {
        this.corrective_date = corrective_date;
    }

    public String getCorrective_action() {
        return corrective_action;
    }

    public String getCorrective_vehicle_condition() {
        return corrective_vehicle_condition;
    }

    public void setCorrective_vehicle_condition(String corrective_vehicle_condition) {
        this.corrective_vehicle_condition = corrective_vehicle_condition;
    }

    public String getInspector_id() {
        return inspector_id;
    }

    public void setInspector_id(String inspector_id) {
        this.inspector_id = inspector_id;
    }

    public void setCorrective_action(String corrective_action) {
        this.corrective_action = corrective_action;
    }

    public String getInspection_time() {
        return inspection_time;
    }

    public void setInspection_time(String inspection_time) {
        this.inspection_time = inspection_time;
    }

    public String getCorrective_item() {
        return corrective_item;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setCorrective_item(String corrective_item) {
        this.corrective_item = corrective_item;
    }

    public String getCorrective_item_status() {
        return corrective_item_status;
    }

    public void setCorrective_item_status(String corrective_item_status) {
        this.corrective_item_status = corrective_item_status;
    }

    public String getCorrective_note() {
        return corrective_note;
    }

    public void setCorrective_note(String corrective_note) {
        this.corrective_note = corrective_note;
    }

    public String getArchive() {
        return archive;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getMechanic_name() {
        return mechanic_name;
    }

    public void setMechanic_name(String mechanic_name) {
        this.mechanic_name = mechanic_name;
    }

    /**
     * getmId and setmId take the field name, not the key "id".
     */
    public String getmId() {
        return mId;
    }

    public String getSafe_to_use() {
        return safe_to_use;
    }

    public void setSafe_to_use(String safe_to_use) {
        this.safe_to_use = safe_to_use;
    }

    public String getOverall_condition() {
        return overall_condition;
    }

    public String getWorkorder() {
        return workorder;
    }

    public String getAction_source() {
        return action_source;
    }

    public void setAction_source(String action_source) {
        this.action_source = action_source;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public void setOverall_condition(String overall_condition) {
        this.overall_condition = overall_condition;
    }

    public String getMaintenance_required() {
        return maintenance_required;
    }

    public void setMaintenance_required(String maintenance_required) {
        this.maintenance_required = maintenance_required;
    }

    public String getUploaded() {
        return uploaded;
    }

    /**
     * Gson bypasses setters when it parses JSON, so checks or side effects added to them would run
     * only for values set in code.
     */
    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getCustom1() {
        return custom1;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getFull_location() {
        return full_location;
    }

    public void setFull_location(String full_location) {
        this.full_location = full_location;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    /**
     * Replacing mId changes the value Gson writes under "id"; nothing in this class keeps it
     * unique.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }


    public String getPdf_file_path() {
        return pdf_file_path;
    }

    public void setPdf_file_path(String pdf_file_path) {
        this.pdf_file_path = pdf_file_path;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getMaintenance_priority() {
        return maintenance_priority;
    }

    public void setMaintenance_priority(String maintenance_priority) {
        this.maintenance_priority = maintenance_priority;
    }

    public String getMeter_reading() {
        return meter_reading;
    }


    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    /**
     * Named after the field vehicleModal; the JSON key it corresponds to is vehicle_model.
     */
    public String getVehicleModal() {
        return vehicleModal;
    }

    public void setVehicleModal(String vehicleModal) {
        this.vehicleModal = vehicleModal;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }

    public String getVehicleSerial() {
        return vehicleSerial;
    }

    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getRepair() {
        return repair;
    }

    public void setRepair(String repair) {
        this.repair = repair;
    }

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    /**
     * inspection_date and inspection_time are separate strings with no enforced format. Combining
     * them, or sorting records by them, needs parsing by the caller.
     */
    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    /**
     * With Gson's default settings, a field left null, such as an unset location, is left out of
     * serialized JSON instead of written as null.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
