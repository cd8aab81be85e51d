/*
 * Plain data holder for one draft inspection's header, with getters and setters and no logic of
 * its own. Every value is a String, including the dates, the meter reading and the coordinates.
 * DraftDB's getDraftInspectionAll returns these objects. DraftDashboard reads the report number,
 * vehicle, checklist, date and inspector to build each row, and the inspection id to reopen or
 * delete the draft.
 */
package com.sylanex.ifactory.inspection.draft_inspection;

/**
 * Header of a saved draft inspection: asset, checklist, place and extra fields.
 */
public class DraftModel {

    /**
     * Id of the checklist used by the draft; checklist_name holds its display text separately.
     */
    private String checklist_id;
    private String checklist_name;
    /**
     * field1 to field5 are generic extra header values; this class gives them no fixed meaning.
     */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    /**
     * full_location and location are two separate strings, and nothing here derives one from the
     * other.
     */
    private String full_location;
    /**
     * Kept as text exactly as stored; DraftDashboard prints it unchanged, so no date format is
     * enforced at this level.
     */
    private String inspection_date;
    /**
     * The key DraftDashboard sends as the "inspection_id" extra to reopen a draft and passes to
     * DraftDB.deleteInspectionAll to remove it.
     */
    private String inspection_id;
    private String inspection_type;
    private String inspector;
    /**
     * Latitude and longitude share one String; this class does not define how the two are
     * separated.
     */
    private String lat_long;
    private String location;
    /**
     * A reading kept as text, so no numeric check or unit applies here.
     */
    private String meter_reading;
    /**
     * Shown as the first line of each draft row in DraftDashboard.
     */
    private String report_no;
    /**
     * The vehicle_* fields describe the inspected asset; DraftDashboard shows only its number and
     * name.
     */
    private String vehicle_category;
    private String vehicle_model;
    private String vehicle_name;
    private String vehicle_number;
    private String vehicle_vin;

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getChecklist_name() {
        return checklist_name;
    }

    public void setChecklist_name(String checklist_name) {
        this.checklist_name = checklist_name;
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

    public String getFull_location() {
        return full_location;
    }

    public void setFull_location(String full_location) {
        this.full_location = full_location;
    }

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspection_type() {
        return inspection_type;
    }

    public void setInspection_type(String inspection_type) {
        this.inspection_type = inspection_type;
    }

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    public String getVehicle_category() {
        return vehicle_category;
    }

    public void setVehicle_category(String vehicle_category) {
        this.vehicle_category = vehicle_category;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }
}
