/*
 * Holds an account-wide settings record decoded from JSON by Gson: report layout text, numbering
 * prefixes and start numbers, limits, tax values and a set of flag fields. Every value, including
 * ones that look numeric or boolean, is stored as a String bound to a JSON key through
 * @SerializedName, so no conversion or validation happens here. Each getter and setter touches one
 * field only, leaving no shared state and no required call order.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

public class Amrit_Setting {
    /**
     * Gson fills mId from the "id" key. A JSON key with no matching annotation or field name is
     * ignored on decoding.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("report_header")
    private String report_header;
    /**
     * Held as plain text, and this class does not check that it names an available font.
     */
    @SerializedName("report_font")
    private String report_font;
    @SerializedName("footer_left")
    private String footer_left;
    @SerializedName("footer_right")
    private String footer_right;
    @SerializedName("notification_email")
    private String notification_email;
    /**
     * Stored as whatever string the JSON sent, and this class does not fetch, decode or check it.
     */
    @SerializedName("logo")
    private String logo;
    /**
     * Prefix and start number are separate strings and are not combined here. A start number of
     * "0001" stays text and keeps its leading zeros.
     */
    @SerializedName("report_prefix")
    private String report_prefix;
    @SerializedName("report_start_no")
    private String report_start_no;
    /**
     * The po, wo and sc groups repeat the same prefix and start_no pattern as the report fields,
     * and each field is set independently.
     */
    @SerializedName("po_prefix")
    private String po_prefix;
    @SerializedName("po_start_no")
    private String po_start_no;
    /**
     * Kept as text, so comparing it with an amount needs a parse first. A malformed value only
     * fails at that parse, not during decoding.
     */
    @SerializedName("po_pre_approved_limit")
    private String po_pre_approved_limit;
    @SerializedName("wo_prefix")
    private String wo_prefix;
    @SerializedName("wo_start_no")
    private String wo_start_no;
    @SerializedName("sc_prefix")
    private String sc_prefix;

    @SerializedName("sc_start_no")
    private String sc_start_no;
    @SerializedName("fuel_issue_limit")
    private String fuel_issue_limit;

    /**
     * tax and the tax_on_parts, tax_on_labor and tax_on_other fields are independent strings, and
     * nothing here links them or applies the rate.
     */
    @SerializedName("tax")
    private String tax;

    @SerializedName("currency")
    private String currency;
    /**
     * The flag fields hold raw strings, not booleans, so Gson accepts a JSON string, number or
     * boolean here. A JSON true becomes "true" and 1 becomes "1".
     */
    @SerializedName("note_flag")
    private String note_flag;
    @SerializedName("location_flag")
    private String location_flag;
    @SerializedName("cost_flag")
    private String cost_flag;
    @SerializedName("time_flag")
    private String time_flag;
    @SerializedName("image_flag")
    private String image_flag;
    @SerializedName("fuel_source_flag")
    private String fuel_source_flag;
    @SerializedName("fuel_alert_flag")
    private String fuel_alert_flag;
    @SerializedName("tax_on_parts")
    private String tax_on_parts;
    @SerializedName("tax_on_labor")
    private String tax_on_labor;
    @SerializedName("tax_on_other")
    private String tax_on_other;


    /**
     * Each accessor is a direct field read or write with no copying and no default value.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getReport_header() {
        return report_header;
    }

    public void setReport_header(String report_header) {
        this.report_header = report_header;
    }

    public String getReport_font() {
        return report_font;
    }

    public void setReport_font(String report_font) {
        this.report_font = report_font;
    }

    public String getFooter_left() {
        return footer_left;
    }

    public void setFooter_left(String footer_left) {
        this.footer_left = footer_left;
    }

    public String getFooter_right() {
        return footer_right;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public void setFooter_right(String footer_right) {
        this.footer_right = footer_right;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getReport_prefix() {
        return report_prefix;
    }

    public void setReport_prefix(String report_prefix) {
        this.report_prefix = report_prefix;
    }

    public String getReport_start_no() {
        return report_start_no;
    }

    public void setReport_start_no(String report_start_no) {
        this.report_start_no = report_start_no;
    }

    public String getPo_pre_approved_limit() {
        return po_pre_approved_limit;
    }

    public void setPo_pre_approved_limit(String po_pre_approved_limit) {
        this.po_pre_approved_limit = po_pre_approved_limit;
    }

    public String getWo_prefix() {
        return wo_prefix;
    }

    public void setWo_prefix(String wo_prefix) {
        this.wo_prefix = wo_prefix;
    }

    public String getWo_start_no() {
        return wo_start_no;
    }

    public void setWo_start_no(String wo_start_no) {
        this.wo_start_no = wo_start_no;
    }

    public String getSc_prefix() {
        return sc_prefix;
    }

    public void setSc_prefix(String sc_prefix) {
        this.sc_prefix = sc_prefix;
    }

    public String getFuel_issue_limit() {
        return fuel_issue_limit;
    }

    public void setFuel_issue_limit(String fuel_issue_limit) {
        this.fuel_issue_limit = fuel_issue_limit;
    }

    public String getSc_start_no() {
        return sc_start_no;
    }

    public void setSc_start_no(String sc_start_no) {
        this.sc_start_no = sc_start_no;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns null when the key was absent from the JSON, so a test on a flag must handle null as
     * well as the stored text.
     */
    public String getNote_flag() {
        return note_flag;
    }

    public void setNote_flag(String note_flag) {
        this.note_flag = note_flag;
    }

    public String getLocation_flag() {
        return location_flag;
    }

    public void setLocation_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    public String getImage_flag() {
        return image_flag;
    }

    public void setImage_flag(String image_flag) {
        this.image_flag = image_flag;
    }

    public String getFuel_source_flag() {
        return fuel_source_flag;
    }

    public void setFuel_source_flag(String fuel_source_flag) {
        this.fuel_source_flag = fuel_source_flag;
    }

    public String getPo_prefix() {
        return po_prefix;
    }

    public void setPo_prefix(String po_prefix) {
        this.po_prefix = po_prefix;
    }

    public String getPo_start_no() {
        return po_start_no;
    }

    public void setPo_start_no(String po_start_no) {
        this.po_start_no = po_start_no;
    }

    public String getFuel_alert_flag() {
        return fuel_alert_flag;
    }

    public void setFuel_alert_flag(String fuel_alert_flag) {
        this.fuel_alert_flag = fuel_alert_flag;
    }

    public String getTax_on_parts() {
        return tax_on_parts;
    }

    public void setTax_on_parts(String tax_on_parts) {
        this.tax_on_parts = tax_on_parts;
    }

    public String getTax_on_labor() {
        return tax_on_labor;
    }

    public void setTax_on_labor(String tax_on_labor) {
        this.tax_on_labor = tax_on_labor;
    }

    public String getTax_on_other() {
        return tax_on_other;
    }

    public void setTax_on_other(String tax_on_other) {
        this.tax_on_other = tax_on_other;
    }

    public String getTime_flag() {
        return time_flag;
    }

    public void setTime_flag(String time_flag) {
        this.time_flag = time_flag;
    }

    /**
     * Setters store values unchecked, so setting a flag to null or an empty string is accepted as
     * is.
     */
    public String getCost_flag() {
        return cost_flag;
    }

    public void setCost_flag(String cost_flag) {
        this.cost_flag = cost_flag;
    }
}
