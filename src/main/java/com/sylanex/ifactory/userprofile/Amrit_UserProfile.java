/*
 * Holds the account's profile record as Gson fills it from JSON, one String field per
 * SerializedName key. Gson reads and writes the fields themselves, not the accessors. Fields that
 * only have a setter here are therefore still filled on parsing and included by toJson. A key
 * missing from the JSON leaves its field null.
 */
package com.sylanex.ifactory.userprofile;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped profile of the account: company, contact and defaults.
 */
public class Amrit_UserProfile {
    /**
     * Bound to JSON "id" and reached through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;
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
    @SerializedName("contact")
    private String contact;
    @SerializedName("country")
    private String country;
    @SerializedName("default_type")
    private String default_type;
    @SerializedName("lead")
    private String lead;
    /**
     * custom1 and custom2 hold whatever the JSON sends under those keys, with no meaning given to
     * them here.
     */
    @SerializedName("custom1")
    private String custom1;
    @SerializedName("custom2")
    private String custom2;
    /**
     * The count is kept as text, like every field here; parse it before any arithmetic.
     */
    @SerializedName("vehicle_count")
    private String vehicle_count;
    @SerializedName("business_type")
    private String business_type;
    /**
     * Filled by Gson and written by toJson like the rest, though no accessor here reaches it.
     */
    @SerializedName("code")
    private String code;
    /**
     * The zone is stored as the JSON's text; nothing here checks it against the zone names Java
     * knows.
     */
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("looking_for")
    private String looking_for;
    @SerializedName("integration")
    private String integration;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDefault_type(String default_type) {
        this.default_type = default_type;
    }

    public void setLead(String lead) {
        this.lead = lead;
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

    public void setVehicle_count(String vehicle_count) {
        this.vehicle_count = vehicle_count;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }
}
