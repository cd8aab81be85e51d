/*
 * Holds one checklist entry as a plain data object that Gson maps to and from JSON, each field
 * bound to a snake_case key through @SerializedName. Its getters and setters only read or write
 * their field. The two constructors fill only the identity and ownership fields; instruction,
 * range, required, sort_order and the rest arrive through the setters or through deserialization.
 */
package com.sylanex.ifactory.inspection_form;

import com.google.gson.annotations.SerializedName;

public class HVI_Checklist3 {
    /**
     * Named mId in Java but read and written under the JSON key "id", so renaming the Java field
     * leaves the JSON key unchanged while editing the annotation value changes it.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("checklist")
    private String checklist;

    @SerializedName("group_id")
    private String group_id;
    @SerializedName("subgroup_id")
    private String subgroup_id;
    @SerializedName("user_email")
    private String user_email;

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    /**
     * Annotated fields map by key, not by position, so declaring them between the accessors has no
     * effect on the JSON.
     */
    @SerializedName("data_type")
    private String data_type;


    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    @SerializedName("alert")
    private String alert;


    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    @SerializedName("required")
    private String required;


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

    @SerializedName("instruction")
    private String instruction;


    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    /**
     * The only numeric field; a JSON object without sort_order leaves it at the int default of 0
     * rather than null.
     */
    @SerializedName("sort_order")
    private int sort_order;


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("language")
    private String language;

    @SerializedName("instruction_link")
    private String instruction_link;


    /**
     * Sets only id and checklist text; every other String field stays null and sort_order stays 0.
     */
    public HVI_Checklist3(String id, String checklist) {
        this.mId = id;
        this.checklist = checklist;
    }

    public HVI_Checklist3(String id, String checklist, String group_id,String subgroup_id,String user_email) {
        this.mId = id;
        this.checklist = checklist;
        this.group_id = group_id;
        this.subgroup_id = subgroup_id;
        this.user_email = user_email;
    }


    /**
     * Gson calls this no-argument constructor when it builds an instance from JSON, then assigns
     * the annotated fields directly.
     */
    public HVI_Checklist3() {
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

    @SerializedName("range")
    private String range;


    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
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
