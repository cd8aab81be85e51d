/*
 * Carries one team member record, and each field is a String. Each @SerializedName annotation
 * binds its field to a JSON key for Gson, with mId bound to "id" and every other field to a key
 * spelled like itself. The getters and setters only read and assign, with no checks, so any field
 * may be null or hold any text. AddTeamMember fills these fields when it creates a member, reads
 * them to fill its edit form, and overwrites a subset of them before updating the stored record.
 */
package com.sylanex.ifactory.team_managemant;

import com.google.gson.annotations.SerializedName;

public class Amrit_Team {

    /**
     * Bound to the JSON key "id" rather than to a key named like the field.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("name")
    private String name;

    @SerializedName("fuel_approval")
    private String fuel_approval;

    @SerializedName("ehs_approval")
    private String ehs_approval;

    @SerializedName("user_id")
    private String user_id;

    /**
     * Holds the password as entered or generated, because AddTeamMember writes it here directly
     * and shows it back in its edit field.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("mobile")
    private String mobile;

    /**
     * AddTeamMember sets "No" when it creates a member.
     */
    @SerializedName("user_block")
    private String user_block;

    /**
     * Comma-separated 1-based indexes into the access_area string array, e.g. "1,7", which
     * AddTeamMember decodes into chips.
     */
    @SerializedName("user_access")
    private String user_access;

    @SerializedName("assign_vehicle")
    private String assign_vehicle;

    @SerializedName("assign_checklist")
    private String assign_checklist;

    @SerializedName("department")
    private String department;

    @SerializedName("notification_email")
    private String notification_email;

    /**
     * A role code from "1" to "4", which AddTeamMember writes as spinner position + 1; it also
     * accepts the operator, technician and employee label text when reading.
     */
    @SerializedName("role")
    private String role;

    @SerializedName("image")
    private String image;

    /**
     * Matched against Amrit_Plant.getPlant_id to select the location spinner entry.
     */
    @SerializedName("plant_id")
    private String plant_id;

    @SerializedName("is_checked")
    private String is_checked;

    @SerializedName("section_id")
    private String section_id;

    @SerializedName("active")
    private String active;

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

    public String getName() {
        return name;
    }

    public String getFuel_approval() {
        return fuel_approval;
    }

    public void setFuel_approval(String fuel_approval) {
        this.fuel_approval = fuel_approval;
    }

    public String getEhs_approval() {
        return ehs_approval;
    }

    public void setEhs_approval(String ehs_approval) {
        this.ehs_approval = ehs_approval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_block() {
        return user_block;
    }

    public void setUser_block(String user_block) {
        this.user_block = user_block;
    }

    public String getUser_access() {
        return user_access;
    }

    public void setUser_access(String user_access) {
        this.user_access = user_access;
    }

    public String getAssign_vehicle() {
        return assign_vehicle;
    }

    public void setAssign_vehicle(String assign_vehicle) {
        this.assign_vehicle = assign_vehicle;
    }

    public String getAssign_checklist() {
        return assign_checklist;
    }
    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }


    public void setAssign_checklist(String assign_checklist) {
        this.assign_checklist = assign_checklist;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getIs_checked() {
        return is_checked;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setIs_checked(String is_checked) {
        this.is_checked = is_checked;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
