/*
 * Holds one form group record mapped to and from JSON by Gson, each field bound to the key in its
 * @SerializedName annotation; every value, the active status included, is kept as a String, and
 * the getters and setters only read or replace a field.
 */
package com.sylanex.ifactory.inspection_form;

import com.google.gson.annotations.SerializedName;

public class Amrit_Checklist1 {

	/**
	 * Kept in mId but read and written under the JSON key id.
	 */
	@SerializedName("id")
	private String mId;
	
	@SerializedName("account_id")
	private String account_id;
	
	@SerializedName("group_name")
	private String group_name;
	
	@SerializedName("department")
	private String department;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("active_status")
	private String active_status;
	
	public Amrit_Checklist1(){}
	
	/**
	 * Sets only id, account and group name; department, description and active status stay null
	 * until their setters run.
	 */
	public Amrit_Checklist1 (String mId, String account_id, String group_name)
    {
        this.mId = mId;
        this.account_id = account_id;
        this.group_name = group_name;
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
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getActive_status() {
		return active_status;
	}
	public void setActive_status(String active_status) {
		this.active_status = active_status;
	}

}
