/*
 * Maps one work order record to and from JSON through Gson's @SerializedName keys, and keeps every
 * value as a String, including costs, dates and flags. Gson fills the private fields directly by
 * reflection, so the setters serve app code rather than parsing. The archive screen in
 * ArchiveWorkOrder reads created_date to sort rows, reads pdf_url and android_path to open a
 * report, reads mId to delete or reload a record, and writes archive "0" before passing the object
 * to WorkOrderDB.update. Nothing in the class checks, converts or links one field to another.
 */
package com.sylanex.ifactory.workorder;

import com.google.gson.annotations.SerializedName;

public class Amrit_Workorder {
    /**
     * The JSON key is "id" while the field and its accessors are named mId, getmId and setmId.
     * ArchiveWorkOrder passes this value to WorkOrderDB.delete and getWoModelByID. If the key is
     * missing from the JSON, Gson leaves the field null.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Identifier fields are typed String. Gson's String adapter also accepts a JSON number or
     * boolean and stores its text form, so for example a numeric 42 arrives as "42".
     */
    @SerializedName("section_id")
    private String section_id;
    @SerializedName("account_id")
    private String account_id;
    /**
     * wo_number is kept separately from mId, and nothing in this class derives one from the other
     * or keeps them unique.
     */
    @SerializedName("wo_number")
    private String wo_number;
    @SerializedName("wo_title")
    private String wo_title;
    @SerializedName("location")
    private String location;
    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("link_inspection")
    private String link_inspection;
    @SerializedName("obs_id")
    private String obs_id;
    @SerializedName("obs_number")
    private String obs_number;
    @SerializedName("link_inspection_date")
    private String link_inspection_date;
    @SerializedName("department")
    private String department;
    @SerializedName("link_workorder")
    private String link_workorder;
    @SerializedName("link_schedule")
    private String link_schedule;
    /**
     * Status, priority and type are free text here; no allowed set of values is enforced, and any
     * string, empty or null, is accepted as is.
     */
    @SerializedName("wo_status")
    private String wo_status;
    /**
     * lc_flag and wp_flag are plain strings. This class does not tie them to the matching id,
     * number, start and end fields, so a flag and its related values can disagree.
     */
    @SerializedName("lc_flag")
    private String lc_flag;
    @SerializedName("lc_number")
    private String lc_number;
    @SerializedName("lc_id")
    private String lc_id;
    @SerializedName("lc_start")
    private String lc_start;
    @SerializedName("lc_end")
    private String lc_end;
    @SerializedName("wp_flag")
    private String wp_flag;
    @SerializedName("wp_id")
    private String wp_id;
    @SerializedName("wp_number")
    private String wp_number;
    @SerializedName("wp_start")
    private String wp_start;
    @SerializedName("wp_end")
    private String wp_end;
    @SerializedName("wo_priority")
    private String wo_priority;
    @SerializedName("wo_type")
    private String wo_type;
    @SerializedName("wo_memo")
    private String wo_memo;
    /**
     * approval_request and approved are stored as text, and no code here relates approved to
     * approval_id.
     */
    @SerializedName("approval_request")
    private String approval_request;
    @SerializedName("approval_id")
    private String approval_id;
    @SerializedName("approved")
    private String approved;
    @SerializedName("assigned_id")
    private String assigned_id;
    @SerializedName("assigned_name")
    private String assigned_name;
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("vehicle_model")
    private String vehicle_model;
    @SerializedName("meter_reading")
    private String meter_reading;
    /**
     * Every cost is text, so any arithmetic needs the caller to parse it and to handle null or
     * non-numeric values.
     */
    @SerializedName("total_parts_cost")
    private String total_parts_cost;
    @SerializedName("total_labor_cost")
    private String total_labor_cost;
    @SerializedName("additional_cost")
    private String additional_cost;
    @SerializedName("tax")
    private String tax;
    @SerializedName("tax_value")
    private String tax_value;
    /**
     * total_wo_cost is stored exactly as received or set; nothing in this class sums the parts,
     * labor, additional cost and tax into it.
     */
    @SerializedName("total_wo_cost")
    private String total_wo_cost;
    /**
     * Dates are unparsed strings. ArchiveWorkOrder reads created_date with the pattern dd-MMM-yyyy
     * hh:mm a in English, and falls back to plain string ordering when that pattern does not
     * match.
     */
    @SerializedName("completion_date")
    private String completion_date;
    @SerializedName("due_date")
    private String due_date;
    @SerializedName("start_date")
    private String start_date;
    @SerializedName("estimated_cost")
    private String estimated_cost;
    @SerializedName("estimated_time")
    private String estimated_time;
    @SerializedName("total_time")
    private String total_time;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("updated_date")
    private String updated_date;
    @SerializedName("updated_by")
    private String updated_by;
    /**
     * android_path is treated as a local file path by the archive screen. It is used only when
     * pdf_url is not usable and the file exists; it is then opened through FileProvider.
     */
    @SerializedName("android_path")
    private String android_path;
    @SerializedName("pdf_name")
    private String pdf_name;
    /**
     * pdf_url takes priority when it is non-null and longer than 12 characters. A null URL or one
     * of 12 characters or fewer falls through to android_path.
     */
    @SerializedName("pdf_url")
    private String pdf_url;
    @SerializedName("uploaded")
    private String uploaded;
    @SerializedName("source")
    private String source;
    /**
     * Unarchiving writes the string "0" here and saves the whole record through
     * WorkOrderDB.update. This class gives no meaning to any other value.
     */
    @SerializedName("archive")
    private String archive;
    /**
     * member_id is stored like the other identifiers, with no check against account_id or
     * assigned_id.
     */
    @SerializedName("member_id")
    private String member_id;


    //getter-setter


    public String getSection_id() {
        return section_id;
    }

    /**
     * Each setter stores the given reference without null checks, trimming or format checks.
     * Whatever is passed, including null or an empty string, is returned unchanged by the matching
     * getter.
     */
    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getApproval_id() {
        return approval_id;
    }

    public void setApproval_id(String approval_id) {
        this.approval_id = approval_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    /**
     * The accessor pair follows the field name mId, not the JSON key "id".
     */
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

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
    }

    public String getWo_title() {
        return wo_title;
    }

    public void setWo_title(String wo_title) {
        this.wo_title = wo_title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLink_inspection() {
        return link_inspection;
    }

    public void setLink_inspection(String link_inspection) {
        this.link_inspection = link_inspection;
    }

    public String getObs_id() {
        return obs_id;
    }

    public void setObs_id(String obs_id) {
        this.obs_id = obs_id;
    }

    public String getObs_number() {
        return obs_number;
    }

    public void setObs_number(String obs_number) {
        this.obs_number = obs_number;
    }

    public String getLink_inspection_date() {
        return link_inspection_date;
    }

    public void setLink_inspection_date(String link_inspection_date) {
        this.link_inspection_date = link_inspection_date;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLink_workorder() {
        return link_workorder;
    }

    public void setLink_workorder(String link_workorder) {
        this.link_workorder = link_workorder;
    }

    public String getLink_schedule() {
        return link_schedule;
    }

    public void setLink_schedule(String link_schedule) {
        this.link_schedule = link_schedule;
    }

    /**
     * The setter for wo_status is placed further down, next to setWp_end, but it is the same plain
     * assignment.
     */
    public String getWo_status() {
        return wo_status;
    }

    public String getLc_flag() {
        return lc_flag;
    }

    public void setLc_flag(String lc_flag) {
        this.lc_flag = lc_flag;
    }

    public String getLc_number() {
        return lc_number;
    }

    public String getLc_id() {
        return lc_id;
    }

    public void setLc_id(String lc_id) {
        this.lc_id = lc_id;
    }

    public String getWp_id() {
        return wp_id;
    }

    public void setWp_id(String wp_id) {
        this.wp_id = wp_id;
    }

    /**
     * setLc_number sits apart from getLc_number, after setWp_id, and behaves like every other
     * setter.
     */
    public void setLc_number(String lc_number) {
        this.lc_number = lc_number;
    }

    public String getLc_start() {
        return lc_start;
    }

    public void setLc_start(String lc_start) {
        this.lc_start = lc_start;
    }

    public String getLc_end() {
        return lc_end;
    }

    public void setLc_end(String lc_end) {
        this.lc_end = lc_end;
    }

    public String getWp_flag() {
        return wp_flag;
    }

    public void setWp_flag(String wp_flag) {
        this.wp_flag = wp_flag;
    }

    public String getWp_number() {
        return wp_number;
    }

    public void setWp_number(String wp_number) {
        this.wp_number = wp_number;
    }

    public String getWp_start() {
        return wp_start;
    }

    public void setWp_start(String wp_start) {
        this.wp_start = wp_start;
    }

    public String getWp_end() {
        return wp_end;
    }

    public void setWp_end(String wp_end) {
        this.wp_end = wp_end;
    }

    public void setWo_status(String wo_status) {
        this.wo_status = wo_status;
    }

    public String getWo_priority() {
        return wo_priority;
    }

    public void setWo_priority(String wo_priority) {
        this.wo_priority = wo_priority;
    }

    public String getWo_type() {
        return wo_type;
    }

    public void setWo_type(String wo_type) {
        this.wo_type = wo_type;
    }

    public String getWo_memo() {
        return wo_memo;
    }

    public void setWo_memo(String wo_memo) {
        this.wo_memo = wo_memo;
    }

    public String getApproval_request() {
        return approval_request;
    }

    public void setApproval_request(String approval_request) {
        this.approval_request = approval_request;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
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

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getTotal_parts_cost() {
        return total_parts_cost;
    }

    public void setTotal_parts_cost(String total_parts_cost) {
        this.total_parts_cost = total_parts_cost;
    }

    public String getTotal_labor_cost() {
        return total_labor_cost;
    }

    public void setTotal_labor_cost(String total_labor_cost) {
        this.total_labor_cost = total_labor_cost;
    }

    public String getAdditional_cost() {
        return additional_cost;
    }

    public void setAdditional_cost(String additional_cost) {
        this.additional_cost = additional_cost;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
    }

    /**
     * Returns the stored total as text; no value is computed on read.
     */
    public String getTotal_wo_cost() {
        return total_wo_cost;
    }

    public void setTotal_wo_cost(String total_wo_cost) {
        this.total_wo_cost = total_wo_cost;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    /**
     * start_date, due_date and completion_date carry no ordering check, so the class accepts a due
     * date earlier than the start date.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEstimated_cost() {
        return estimated_cost;
    }

    public void setEstimated_cost(String estimated_cost) {
        this.estimated_cost = estimated_cost;
    }

    public String getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(String estimated_time) {
        this.estimated_time = estimated_time;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    /**
     * created_date is the sort key for the archive list, so its text format decides whether the
     * date comparison or the string fallback orders the rows.
     */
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

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    /**
     * pdf_name is not read by the archive screen when it opens a report; only pdf_url and
     * android_path decide what is opened.
     */
    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    /**
     * uploaded is stored as text, and the archive screen does not consult it; it simply hides the
     * upload action.
     */
    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * getArchive returns the raw flag; callers compare the string themselves.
     */
    public String getArchive() {
        return archive;
    }

    /**
     * The value written here is persisted only when the caller then passes the object to
     * WorkOrderDB.update, as unarchiveWo does.
     */
    public void setArchive(String archive) {
        this.archive = archive;
    }
}
