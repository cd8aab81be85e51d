package com.sylanex.ifactory.inspection;

import com.google.gson.annotations.SerializedName;

public class Amrit_Inspection {
	
	/**
	 * The JSON key is "id" while the field is mId; getmId and setmId are the accessors for it.
	 */
	@SerializedName("id")
	private String mId;

	@SerializedName("report_number")
	private String report_number;

	@SerializedName("form_name")
	private String form_name;

	@SerializedName("pdf_url")
	private String pdf_url;

	@SerializedName("pdf_name")
	private String pdf_name;

	@SerializedName("location")
	private String location;

	@SerializedName("inspector")
	private String inspector;

	@SerializedName("inspector_id")
	private String inspector_id;

	@SerializedName("inspection_date")
	private String inspection_date;

	@SerializedName("deployed")
	private String deployed;

	@SerializedName("archive")
	private String archive;

	@SerializedName("inspection_time")
	private String inspection_time;

	/**
	 * Holds several entries in one string separated by runs of '^'; HistoryAdapter splits on
	 * "\\^+" and shows each non-blank part as its own line.
	 */
	@SerializedName("repair")
	private String repair;

	/**
	 * Same '^'-separated format as repair; HistoryAdapter renders it the same way in its second
	 * list.
	 */
	@SerializedName("replace")
	private String replace;

	@SerializedName("remark")
	private String remark;

	@SerializedName("overall_condition")
	private String overall_condition;

	@SerializedName("safe_to_use")
	private String safe_to_use;

	@SerializedName("vehicle_number")
	private String vehicle_number;

	@SerializedName("vehicle_vin")
	private String vehicle_vin;

	/**
	 * Bound to the key "vehicle_model" even though the field and its accessors are spelled
	 * vehicleModal; keep the key if the accessors are renamed.
	 */
	@SerializedName("vehicle_model")
	private String vehicleModal;

	/**
	 * HistoryAdapter's filter calls toUpperCase on this value without a null check, so it should
	 * be set for every row that may be filtered.
	 */
	@SerializedName("vehicle_name")
	private String vehicleName;

	@SerializedName("vehicle_status")
	private String vehicle_status;

	@SerializedName("maintenance_required")
	private String maintenance_required;

	@SerializedName("maintenance_priority")
	private String maintenance_priority;

	@SerializedName("meter_reading")
	private String meter_reading;

	/**
	 * Stored as text, not a boolean; what values mark an uploaded record is decided by the code
	 * that writes it.
	 */
	@SerializedName("uploaded")
	private String uploaded;

	@SerializedName("workorder")
	private String workorder;

	@SerializedName("pdf_file_path")
	private String pdf_file_path;

	@SerializedName("action_source")
	private String action_source;

	@SerializedName("corrective_date")
	private String corrective_date;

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

	@SerializedName("action_taken_by")
	private String action_taken_by;

	@SerializedName("app_version")
	private String app_version;

	@SerializedName("account_id")
	private String account_id;

	@SerializedName("department")
	private String department;

    @SerializedName("section_id")
	private String section_id;

    @SerializedName("corrective_url")
	private String corrective_url;

    @SerializedName("reminder")
	private String reminder;

	/**
	 * Coordinates packed into one string; the format is whatever the writer stored, since nothing
	 * here splits it.
	 */
	@SerializedName("lat_long")
	private String lat_long;

	@SerializedName("full_location")
	private String full_location;

	@SerializedName("plant_id")
	private String plant_id;

	@SerializedName("repair_note")
	private String repair_note;

	@SerializedName("replace_note")
	private String replace_note;



    public String getCorrective_url() {
        return corrective_url;
    }

    public void setCorrective_url(String corrective_url) {
        this.corrective_url = corrective_url;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getmId() {
		return mId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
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

	public String getReport_number() {
		return report_number;
	}

	public void setReport_number(String report_number) {
		this.report_number = report_number;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}


	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}



	/**
	 * @return the pdf_name
	 */
	public String getPdf_name() {
		return pdf_name;
	}

	/**
	 * @param pdf_name the pdf_name to set
	 */
	public void setPdf_name(String pdf_name) {
		this.pdf_name = pdf_name;
	}

	/**
	 * @return the date
	 */
	public String getInspection_date() {
		return inspection_date;
	}


	/**
	 * @param inspection_date the date to set
	 */
	public void setInspection_date(String inspection_date) {
		this.inspection_date = inspection_date;
	}



	/**
	 * @return the inspector
	 */
	public String getInspector() {
		return inspector;
	}




	/**
	 * @param inspector the inspector to set
	 */
	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public String getInspector_id() {
		return inspector_id;
	}

	public void setInspector_id(String inspector_id) {
		this.inspector_id = inspector_id;
	}



	/**
	 * @return the form_name
	 */
	public String getForm_name() {
		return form_name;
	}


	public String getPdf_url() {
		return pdf_url;
	}

	public void setPdf_url(String pdf_url) {
		this.pdf_url = pdf_url;
	}

	public void setForm_name(String form_name) {
		this.form_name = form_name;
	}



	public String getForm_id() {
		return form_id;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}

	/**
	 * Declared after the other fields but still bound by its key; Gson matches by name, so field
	 * order has no effect.
	 */
	@SerializedName("form_id")
	private String form_id;

	/**
	 * @return the inspection_time
	 */
	public String getInspection_time() {
		return inspection_time;
	}

	/**
	 * @param inspection_time the inspection_time to set
	 */
	public void setInspection_time(String inspection_time) {
		this.inspection_time = inspection_time;
	}


	/**
	 * @return the repair
	 */
	public String getRepair() {
		return repair;
	}


	/**
	 * @param repair the repair to set
	 */
	public void setRepair(String repair) {
		this.repair = repair;
	}


	/**
	 * @return the replace
	 */
	public String getReplace() {
		return replace;
	}


	/**
	 * @param replace the replace to set
	 */
	public void setReplace(String replace) {
		this.replace = replace;
	}


	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}


	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSafe_to_use() {
		return safe_to_use;
	}


	/**
	 * @param safe_to_use the safe_to_use to set
	 */
	public void setSafe_to_use(String safe_to_use) {
		this.safe_to_use = safe_to_use;
	}


	/**
	 * @return the overall_condition
	 */
	public String getOverall_condition() {
		return overall_condition;
	}


	/**
	 * @param overall_condition the overall_condition to set
	 */
	public void setOverall_condition(String overall_condition) {
		this.overall_condition = overall_condition;
	}


	/**
	 * @return the vehicleName
	 */
	public String getVehicleName() {
		return vehicleName;
	}


	/**
	 * @param vehicleName the vehicleName to set
	 */
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}



	/**
	 * @return the vehicle_number
	 */
	public String getVehicle_number() {
		return vehicle_number;
	}


	/**
	 * @param vehicle_number the vehicle_number to set
	 */
	public void setVehicle_number(String vehicle_number) {
		this.vehicle_number = vehicle_number;
	}


	/**
	 * @return the vehicle_vin
	 */
	public String getVehicle_vin() {
		return vehicle_vin;
	}


	/**
	 * @param vehicle_vin the vehicle_vin to set
	 */
	public void setVehicle_vin(String vehicle_vin) {
		this.vehicle_vin = vehicle_vin;
	}


	/**
	 * @return the vehicleModal
	 */
	public String getVehicleModal() {
		return vehicleModal;
	}


	/**
	 * @param vehicleModal the vehicleModal to set
	 */
	public void setVehicleModal(String vehicleModal) {
		this.vehicleModal = vehicleModal;
	}


	/**
	 * @return the vehicle_status
	 */
	public String getVehicle_status() {
		return vehicle_status;
	}


	/**
	 * @param vehicle_status the vehicle_status to set
	 */
	public void setVehicle_status(String vehicle_status) {
		this.vehicle_status = vehicle_status;
	}


	/**
	 * @return the maintenance_required
	 */
	public String getMaintenance_required() {
		return maintenance_required;
	}


	/**
	 * @param maintenance_required the maintenance_required to set
	 */
	public void setMaintenance_required(String maintenance_required) {
		this.maintenance_required = maintenance_required;
	}


	/**
	 * @return the maintenance_priority
	 */
	public String getMaintenance_priority() {
		return maintenance_priority;
	}


	/**
	 * @param maintenance_priority the maintenance_priority to set
	 */
	public void setMaintenance_priority(String maintenance_priority) {
		this.maintenance_priority = maintenance_priority;
	}


	/**
	 * @return the meter_reading
	 */
	public String getMeter_reading() {
		return meter_reading;
	}


	/**
	 * @param meter_reading the meter_reading to set
	 */
	public void setMeter_reading(String meter_reading) {
		this.meter_reading = meter_reading;
	}


	/**
	 * @return the uploaded
	 */
	public String getUploaded() {
		return uploaded;
	}


	/**
	 * @param uploaded the uploaded to set
	 */
	public void setUploaded(String uploaded) {
		this.uploaded = uploaded;
	}


	/**
	 * @return the workorder
	 */
	public String getWorkorder() {
		return workorder;
	}


	/**
	 * @param workorder the workorder to set
	 */
	public void setWorkorder(String workorder) {
		this.workorder = workorder;
	}


	/**
	 * @return the pdf_file_path
	 */
	public String getPdf_file_path() {
		return pdf_file_path;
	}


	/**
	 * @param pdf_file_path the pdf_file_path to set
	 */
	public void setPdf_file_path(String pdf_file_path) {
		this.pdf_file_path = pdf_file_path;
	}


	/**
	 * @return the action_source
	 */
	public String getAction_source() {
		return action_source;
	}


	/**
	 * @param action_source the action_source to set
	 */
	public void setAction_source(String action_source) {
		this.action_source = action_source;
	}


	/**
	 * @return the corrective_date
	 */
	public String getCorrective_date() {
		return corrective_date;
	}


	/**
	 * @param corrective_date the corrective_date to set
	 */
	public void setCorrective_date(String corrective_date) {
		this.corrective_date = corrective_date;
	}


	/**
	 * @return the corrective_action
	 */
	public String getCorrective_action() {
		return corrective_action;
	}


	/**
	 * @param corrective_action the corrective_action to set
	 */
	public void setCorrective_action(String corrective_action) {
		this.corrective_action = corrective_action;
	}


	/**
	 * @return the corrective_vehicle_condition
	 */
	public String getCorrective_vehicle_condition() {
		return corrective_vehicle_condition;
	}


	/**
	 * @param correctiveVehicleCondition the corrective_vehicle_condition to set
	 */
	public void setCorrective_vehicle_condition(String correctiveVehicleCondition) {
		// No "this." is needed here because the parameter name differs from the field.
		corrective_vehicle_condition = correctiveVehicleCondition;
	}


	/**
	 * @return the corrective_item
	 */
	public String getCorrective_item() {
		return corrective_item;
	}


	/**
	 * @param corrective_item the corrective_item to set
	 */
	public void setCorrective_item(String corrective_item) {
		this.corrective_item = corrective_item;
	}


	/**
	 * @return the corrective_item_status
	 */
	public String getCorrective_item_status() {
		return corrective_item_status;
	}


	/**
	 * @param corrective_item_status the corrective_item_status to set
	 */
	public void setCorrective_item_status(String corrective_item_status) {
		this.corrective_item_status = corrective_item_status;
	}


	/**
	 * @return the corrective_note
	 */
	public String getCorrective_note() {
		return corrective_note;
	}


	/**
	 * @param corrective_note the corrective_note to set
	 */
	public void setCorrective_note(String corrective_note) {
		this.corrective_note = corrective_note;
	}


	/**
	 * @return the action_taken_by
	 */
	public String getAction_taken_by() {
		return action_taken_by;
	}


	/**
	 * @param action_taken_by the action_taken_by to set
	 */
	public void setAction_taken_by(String action_taken_by) {
		this.action_taken_by = action_taken_by;
	}


	/**
	 * @return the app_version
	 */
	public String getApp_version() {
		return app_version;
	}


	/**
	 * @param appVersion the app_version to set
	 */
	public void setApp_version(String appVersion) {
		// Parameter name differs from the field, so the plain assignment targets the field.
		app_version = appVersion;
	}


	/**
	 * @return the archive
	 */
	public String getArchive() {
		return archive;
	}


	/**
	 * @param archive the archive to set
	 */
	public void setArchive(String archive) {
		this.archive = archive;
	}


	/**
	 * @return the deployed
	 */
	public String getDeployed() {
		return deployed;
	}


	/**
	 * @param deployed the deployed to set
	 */
	public void setDeployed(String deployed) {
		this.deployed = deployed;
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

	public String getPlant_id() {
		return plant_id;
	}

	public void setPlant_id(String plant_id) {
		this.plant_id = plant_id;
	}

	public String getRepair_note() {
		return repair_note;
	}

	public void setRepair_note(String repair_note) {
		this.repair_note = repair_note;
	}

	public String getReplace_note() {
		return replace_note;
	}

	public void setReplace_note(String replace_note) {
		this.replace_note = replace_note;
	}
}
