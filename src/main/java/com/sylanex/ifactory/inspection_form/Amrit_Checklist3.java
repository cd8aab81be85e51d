/*
 * Holds one checklist item mapped by Gson from the JSON keys in its annotations, linking it to a
 * group and subgroup by id and carrying its type, range, alert, required flag, instruction, link,
 * sort order and language. Only sort_order is numeric; every other value is kept as text, and the
 * accessors only read or replace fields.
 */
package com.sylanex.ifactory.inspection_form;

import com.google.gson.annotations.SerializedName;

public class Amrit_Checklist3 {

	@SerializedName("id")
	private String mId;
	
	@SerializedName("account_id")
	private String account_id;
	
	@SerializedName("group_id")
	private String group_id;
	
	@SerializedName("subgroup_id")
	private String subgroup_id;
	
	@SerializedName("checklist")
	private String checklist;
	
	@SerializedName("data_type")
	private String data_type;
	
	/**
	 * Kept as raw text; nothing in this class parses the range or checks it against data_type.
	 */
	@SerializedName("range")
	private String range;
	
	@SerializedName("alert")
	private String alert;
	
	/**
	 * A String, not a boolean, so whatever value the JSON sends is stored as given.
	 */
	@SerializedName("required")
	private String required;
	
	@SerializedName("instruction")
	private String instruction;
	
	@SerializedName("instruction_link")
	private String instruction_link;
	
	/**
	 * A primitive int, so an item whose JSON lacks sort_order holds 0 rather than null.
	 */
	@SerializedName("sort_order")
	private int sort_order;
	
	@SerializedName("language")
	private String language;
	
	/**
	 * Gives Gson an empty instance to fill field by field.
	 */
	public Amrit_Checklist3(){}

	
	public String getData_type() {
		return data_type;
	}


	public void setData_type(String data_type) {
		this.data_type = data_type;
	}


	public String getAlert() {
		return alert;
	}


	public void setAlert(String alert) {
		this.alert = alert;
	}


	public String getRequired() {
		return required;
	}


	public void setRequired(String required) {
		this.required = required;
	}


	public String getInstruction() {
		return instruction;
	}


	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}


	public String getInstruction_link() {
		return instruction_link;
	}


	public void setInstruction_link(String instruction_link) {
		this.instruction_link = instruction_link;
	}


	public int getSort_order() {
		return sort_order;
	}


	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}


	public String getLanguage() {
		return language;
	}


	public void setLanguage(String language) {
		this.language = language;
	}


	/**
	 * Sets only id and checklist text; the ids, rule and instruction fields stay null and
	 * sort_order stays 0.
	 */
	public Amrit_Checklist3(String mId, String checklist) {
		this.mId = mId;
		this.checklist = checklist;
	}


	/**
	 * Sets the item text plus its group, subgroup and account ids and leaves type, range, alert
	 * and the rest unset. The parameter order differs from the field order: checklist comes second
	 * and account_id last.
	 */
	public Amrit_Checklist3(String mId, String checklist, String group_id, String subgroup_id, String account_id) {
		this.mId = mId;
		this.checklist = checklist;
		this.group_id = group_id;
		this.subgroup_id = subgroup_id;
		this.account_id = account_id;
	}


	public String getmId() {
		return mId;
	}
	
	public String getRange() {
		return range;
	}


	public void setRange(String range) {
		this.range = range;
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
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getSubgroup_id() {
		return subgroup_id;
	}
	public void setSubgroup_id(String subgroup_id) {
		this.subgroup_id = subgroup_id;
	}
	public String getChecklist() {
		return checklist;
	}
	public void setChecklist(String checklist) {
		this.checklist = checklist;
	}
}
