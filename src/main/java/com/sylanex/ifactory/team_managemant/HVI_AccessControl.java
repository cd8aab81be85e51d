/*
 * Model for one team member's record mapped from JSON, with each field tied to a key through its
 * SerializedName annotation. Every value except the checked flag is kept as a String, ids
 * included, so callers convert text themselves. The checked flag defaults to false and can be
 * toggled through isChecked and setChecked.
 */
package com.sylanex.ifactory.team_managemant;

import com.google.gson.annotations.SerializedName;

/**
 * Renaming a Java field leaves the JSON mapping intact as long as its SerializedName value is
 * kept.
 */
public class HVI_AccessControl {
    /**
     * The JSON key "id" maps to mId, which the getmId and setmId accessors expose.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("name")
    private String name;
    @SerializedName("emailid")
    private String emailid;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("role")
    private String role;
    /**
     * Stored as received text; this class applies no parsing or validation to block, access or
     * assignment values.
     */
    @SerializedName("user_block")
    private String user_block;
    @SerializedName("password")
    private String password;
    @SerializedName("user_access")
    private String user_access;
    @SerializedName("assign_vehicle")
    private String assign_vehicle;
    @SerializedName("assign_checklist")
    private String assign_checklist;
    @SerializedName("notification_email")
    private String notification_email;
    @SerializedName("image")
    private String image;

    /**
     * Also bound to a JSON key. The initializer gives false whenever an instance is built without
     * that key being set, and the accessors follow the isChecked naming, not the field name.
     */
    @SerializedName("is_checked")
    private boolean is_checked=false;

    public boolean isChecked() {
        return is_checked;
    }

    public void setChecked(boolean checked) {
        is_checked = checked;
    }

    /**
     * The accessors only read or assign fields and add no logic, so a null comes back for any key
     * that was absent.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Location id accessors sit between the mobile getter and setter but behave the same as the
     * others.
     */
    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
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

    public void setAssign_checklist(String assign_checklist) {
        this.assign_checklist = assign_checklist;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getImage() {
        return image;
    }

    /**
     * The password value is returned unchanged from what was mapped or set.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
