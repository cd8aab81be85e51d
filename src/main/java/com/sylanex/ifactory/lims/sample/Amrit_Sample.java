/*
 * Holds one laboratory sample record as Gson maps it to and from JSON. Each field is a String
 * whose @SerializedName value is its JSON key, so Java field names can change without altering the
 * wire format but the annotation strings cannot. Every member past the fields is a plain getter or
 * setter with no validation, conversion or defaulting, so a key absent from the JSON leaves its
 * field null, and numbers, flags and dates stay as text. The class does not override equals or
 * hashCode, so list lookups such as SampleAdapter's remove and indexOf match only the same
 * instance.
 */
package com.sylanex.ifactory.lims.sample;

import com.google.gson.annotations.SerializedName;

public class Amrit_Sample {

    /**
     * The field name mId differs from its JSON key "id". The accessors getmId and setmId follow
     * the field name, not the key.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("sample_type_index")
    private String sample_type_index;
    /**
     * SampleAdapter's search compares this value to the whole query ignoring case, so a query of
     * "s-10" matches "S-10" here but not "S-101". The search upper-cases it without a null check,
     * so any row being searched needs it set.
     */
    @SerializedName("sample_id")
    private String sample_id;
    /**
     * Status code kept as text. SampleAdapter labels "1" through "5" as Created, Collected,
     * Received, Tested and Recollected.
     */
    @SerializedName("status")
    private String status;
    /**
     * The adapter's search matches this by substring and reads it without a null check, as it does
     * source_type and mines_location.
     */
    @SerializedName("sample_type")
    private String sample_type;
    @SerializedName("gps_coordinate")
    private String gps_coordinate;
    @SerializedName("gps_address")
    private String gps_address;

    /**
     * These accessors sit above their field. Java lets methods refer to fields declared later in
     * the class, so the order has no effect.
     */
    public String getMines_location() {
        return mines_location;
    }

    public void setMines_location(String mines_location) {
        this.mines_location = mines_location;
    }

    @SerializedName("mines_location")
    private String mines_location;
    @SerializedName("remark")
    private String remark;
    @SerializedName("archive")
    private String archive;
    @SerializedName("video_local_path")
    private String video_local_path;
    /**
     * Whatever value the JSON carries is stored unchanged as text; no boolean conversion happens
     * here, for this field or for archive.
     */
    @SerializedName("uploaded")
    private String uploaded;
    @SerializedName("video_url")
    private String video_url;
    @SerializedName("source_type")
    private String source_type;
    @SerializedName("other_location")
    private String other_location;
    @SerializedName("plant_id")
    private String plant_id;

    /**
     * received_by, pile_number and sample_number are the search fields the adapter null-checks
     * before matching, so these may be missing from the JSON.
     */
    @SerializedName("received_by")
    private String received_by;
    @SerializedName("received_date")
    private String received_date;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("created_by")
    private String created_by;
    /**
     * Dates here and in received_date and decode_date stay as the raw JSON strings. The adapter
     * shows created_date exactly as stored, with no parsing or formatting.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("section_id")
    private String section_id;
    @SerializedName("acl_code")
    private String acl_code;
    /**
     * Weight is text, so any arithmetic needs an explicit parse by the caller, and a malformed
     * value is not caught here.
     */
    @SerializedName("weight")
    private String weight;
    @SerializedName("decode_remark")
    private String decode_remark;
    @SerializedName("decode_by")
    private String decode_by;
    @SerializedName("decode_date")
    private String decode_date;
    @SerializedName("decode_number")
    private String decode_number;
    @SerializedName("fuel_flag")
    private String fuel_flag;
    /**
     * When this is null the adapter hides the row's link view. A non-null value keeps that view
     * visible.
     */
    @SerializedName("link_sample_id")
    private String link_sample_id;
    @SerializedName("image_url")
    private String image_url;

    @SerializedName("sample_number")
    private String sample_number;
    @SerializedName("pile_number")
    private String pile_number;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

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

    public String getSample_type_index() {
        return sample_type_index;
    }

    public void setSample_type_index(String sample_type_index) {
        this.sample_type_index = sample_type_index;
    }

    public String getSample_id() {
        return sample_id;
    }

    public void setSample_id(String sample_id) {
        this.sample_id = sample_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDecode_remark() {
        return decode_remark;
    }

    public void setDecode_remark(String decode_remark) {
        this.decode_remark = decode_remark;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAcl_code() {
        return acl_code;
    }

    public void setAcl_code(String acl_code) {
        this.acl_code = acl_code;
    }

    public String getDecode_by() {
        return decode_by;
    }

    public void setDecode_by(String decode_by) {
        this.decode_by = decode_by;
    }

    public String getDecode_date() {
        return decode_date;
    }

    public void setDecode_date(String decode_date) {
        this.decode_date = decode_date;
    }

    public String getDecode_number() {
        return decode_number;
    }

    public void setDecode_number(String decode_number) {
        this.decode_number = decode_number;
    }

    public String getFuel_flag() {
        return fuel_flag;
    }

    public void setFuel_flag(String fuel_flag) {
        this.fuel_flag = fuel_flag;
    }

    public String getSample_type() {
        return sample_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink_sample_id() {
        return link_sample_id;
    }

    public void setLink_sample_id(String link_sample_id) {
        this.link_sample_id = link_sample_id;
    }

    public void setSample_type(String sample_type) {
        this.sample_type = sample_type;
    }

    public String getRemark() {
        return remark;
    }

    public String getPile_number() {
        return pile_number;
    }

    public void setPile_number(String pile_number) {
        this.pile_number = pile_number;
    }

    public String getSample_number() {
        return sample_number;
    }

    public void setSample_number(String sample_number) {
        this.sample_number = sample_number;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGps_coordinate() {
        return gps_coordinate;
    }

    public void setGps_coordinate(String gps_coordinate) {
        this.gps_coordinate = gps_coordinate;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getVideo_local_path() {
        return video_local_path;
    }

    public void setVideo_local_path(String video_local_path) {
        this.video_local_path = video_local_path;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getOther_location() {
        return other_location;
    }

    public void setOther_location(String other_location) {
        this.other_location = other_location;
    }

    public String getReceived_by() {
        return received_by;
    }

    public void setReceived_by(String received_by) {
        this.received_by = received_by;
    }

    public String getReceived_date() {
        return received_date;
    }

    public void setReceived_date(String received_date) {
        this.received_date = received_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
