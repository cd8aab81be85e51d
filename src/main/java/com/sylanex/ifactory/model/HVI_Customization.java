/*
 * Holds a customization request as five text values that Gson writes out under the keys name,
 * email, contact, country and requirement. The class has setters but no getters, since Gson reads
 * the private fields directly when it serializes.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped customization request (online table HVI_Customization).
 */
public class HVI_Customization {
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("contact")
    private String contact;
    @SerializedName("country")
    private String country;
    @SerializedName("requirement")
    private String requirement;

    /**
     * Each setter stores the value as given, with no trimming or checks.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }
}
