/*
 * Holds one notification-settings record that Gson decodes from JSON. Each field is tied to a JSON
 * key through @SerializedName, so a Java field name can differ from its key, as mId does from
 * "id". Every value is kept as a raw String with no parsing or validation. Each getter and setter
 * only reads or replaces its own field, so there is no shared state and no required call order.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

public class Amrit_Notification {
    /**
     * The annotation, not the field name, picks the JSON key that is read. Changing the string
     * "id" changes which key fills this field.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Identifiers stay text even when they look numeric, so a value such as "007" keeps its
     * leading zeros.
     */
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("team_id")
    private String team_id;
    @SerializedName("team_name")
    private String team_name;
    @SerializedName("notification_email")
    private String notification_email;
    /**
     * The settings come in an _email and _app pair for each of fuel, inspection fault, wo status
     * and incident. Each pair is two independent fields, and setting one never changes the other.
     */
    @SerializedName("fuel_email")
    private String fuel_email;
    @SerializedName("fuel_app")
    private String fuel_app;
    @SerializedName("department")
    private String department;

    @SerializedName("inspection_fault_email")
    private String inspection_fault_email;

    @SerializedName("observation_email")
    private String observation_email;
    @SerializedName("inspection_fault_app")
    private String inspection_fault_app;
    @SerializedName("wo_status_email")
    private String wo_status_email;
    @SerializedName("wo_status_app")
    private String wo_status_app;
    @SerializedName("incident_email")
    private String incident_email;
    @SerializedName("incident_app")
    private String incident_app;
    /**
     * Kept as whatever text the JSON supplied, with no boolean or enum conversion here, so any
     * check must compare the raw string.
     */
    @SerializedName("active_status")
    private String active_status;
    @SerializedName("notification_area")
    private String notification_area;
    /**
     * Uses the same "plant_id" key name as Amrit_Plant and Amrit_Section, but this class does no
     * lookup against them.
     */
    @SerializedName("plant_id")
    private String plant_id;

    /**
     * If the JSON lacked a key, Gson leaves that field null and its getter returns null.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Setters overwrite the field without checks, so null or empty strings are stored as given.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getFuel_email() {
        return fuel_email;
    }

    public void setFuel_email(String fuel_email) {
        this.fuel_email = fuel_email;
    }

    public String getFuel_app() {
        return fuel_app;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setFuel_app(String fuel_app) {
        this.fuel_app = fuel_app;
    }

    public String getInspection_fault_email() {
        return inspection_fault_email;
    }

    public String getObservation_email() {
        return observation_email;
    }

    public void setObservation_email(String observation_email) {
        this.observation_email = observation_email;
    }

    public void setInspection_fault_email(String inspection_fault_email) {
        this.inspection_fault_email = inspection_fault_email;
    }

    public String getInspection_fault_app() {
        return inspection_fault_app;
    }

    public void setInspection_fault_app(String inspection_fault_app) {
        this.inspection_fault_app = inspection_fault_app;
    }

    public String getWo_status_email() {
        return wo_status_email;
    }

    public void setWo_status_email(String wo_status_email) {
        this.wo_status_email = wo_status_email;
    }

    public String getWo_status_app() {
        return wo_status_app;
    }

    public void setWo_status_app(String wo_status_app) {
        this.wo_status_app = wo_status_app;
    }

    public String getIncident_email() {
        return incident_email;
    }

    public void setIncident_email(String incident_email) {
        this.incident_email = incident_email;
    }

    public String getIncident_app() {
        return incident_app;
    }

    public void setIncident_app(String incident_app) {
        this.incident_app = incident_app;
    }

    public String getActive_status() {
        return active_status;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    public String getNotification_area() {
        return notification_area;
    }

    public void setNotification_area(String notification_area) {
        this.notification_area = notification_area;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }
}
