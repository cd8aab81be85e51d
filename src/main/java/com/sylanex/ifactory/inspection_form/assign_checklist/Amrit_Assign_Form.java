/*
 * Holds one assignment record from JSON that links an account's asset, given by vehicle number and
 * name, to a form given by id and name, with plain accessors.
 */
package com.sylanex.ifactory.inspection_form.assign_checklist;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped link between an asset and the checklist assigned to it.
 */
public class Amrit_Assign_Form {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    /**
     * The form is carried both by id and by display name, and nothing here keeps the two in step.
     */
    @SerializedName("form_id")
    private String form_id;
    @SerializedName("form_name")
    private String form_name;
    /**
     * The asset is identified by vehicle_number, with vehicle_name beside it as a label; like
     * every field here, both are Strings.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;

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

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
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
}
