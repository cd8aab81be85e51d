/*
 * Plain data holder for a user profile, filled from and written to JSON by Gson, with each field
 * bound to a JSON key by its @SerializedName annotation and exposed through a getter and setter
 * pair. Every value is held as a String, numeric ones such as vehicle_count included, so callers
 * must parse any number themselves.
 */
package com.sylanex.ifactory.userprofile;

import com.google.gson.annotations.SerializedName;

public class HVI_UserProfile {
    /**
     * A key that is absent from the parsed JSON leaves its field at null, so every getter here can
     * return null.
     */
    @SerializedName("country")
    private String country;
    /**
     * Bound to the JSON key "id" although the Java field is mId, so getmId and setmId read and
     * write the "id" value.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("lead")
    private String lead;
    @SerializedName("user_email")
    private String user_email;
    @SerializedName("prefix")
    private String prefix;
    @SerializedName("location")
    private String location;
    @SerializedName("inspector_name")
    private String inspector_name;
    @SerializedName("company_name")
    private String company_name;
    @SerializedName("company_address")
    private String company_address;
    /**
     * Held as text, as the JSON carries it, so it is not checked to be a number when parsed.
     */
    @SerializedName("vehicle_count")
    private String vehicle_count;
    @SerializedName("business_type")
    private String business_type;
    @SerializedName("contact")
    private String contact;
    @SerializedName("default_type")
    private String default_type;
    @SerializedName("custom1")
    private String custom1;
    @SerializedName("custom2")
    private String custom2;

    public String getmId() {
        return mId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_address() {
        return company_address;
    }

    public String getVehicle_count() {
        return vehicle_count;
    }

    public void setVehicle_count(String vehicle_count) {
        this.vehicle_count = vehicle_count;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDefault_type() {
        return default_type;
    }

    public void setDefault_type(String default_type) {
        this.default_type = default_type;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }
}
