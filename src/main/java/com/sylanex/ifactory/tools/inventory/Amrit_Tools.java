/*
 * Holds one tool record that Gson fills from JSON through the SerializedName keys, read and
 * changed through get/set pairs named after the fields. Every field is a String, so counts,
 * prices, years and dates stay text, and any arithmetic or date handling has to parse them first.
 * A JSON number given for such a field is read by Gson as its text, so 5 becomes "5". Keys absent
 * from the JSON leave their fields null.
 */
package com.sylanex.ifactory.tools.inventory;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped tool of the tool inventory.
 */
public class Amrit_Tools {
    /**
     * Bound to JSON "id"; the accessors are getmId and setmId, named after the field.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("serial_number")
    private String serial_number;
    @SerializedName("tool_name")
    private String tool_name;
    /**
     * Text, not a number: parse it before adding or comparing, since "10" sorts before "9" as a
     * string.
     */
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("description")
    private String description;
    @SerializedName("tool_type")
    private String tool_type;
    @SerializedName("manufacture")
    private String manufacture;
    /**
     * Text, so leading zeros in a code survive, which a numeric field would drop; a JSON number
     * here still arrives as its decimal text.
     */
    @SerializedName("barcode")
    private String barcode;
    /**
     * Free text from the JSON; no set of allowed values is enforced here.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("model")
    private String model;
    @SerializedName("department")
    private String department;
    @SerializedName("image")
    private String image;
    /**
     * Kept as the JSON's text; no currency or decimal format is applied here.
     */
    @SerializedName("cost")
    private String cost;
    @SerializedName("year")
    private String year;
    /**
     * Date text in whatever format the JSON uses; nothing here parses or checks it.
     */
    @SerializedName("last_service_date")
    private String last_service_date;
    @SerializedName("reading")
    private String reading;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("linked_vehicle")
    private String linked_vehicle;
    /**
     * Plant and section ids are text as well, so matching them against other records compares
     * Strings.
     */
    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("section_id")
    private String section_id;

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

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getTool_name() {
        return tool_name;
    }

    public void setTool_name(String tool_name) {
        this.tool_name = tool_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTool_type() {
        return tool_type;
    }

    public void setTool_type(String tool_type) {
        this.tool_type = tool_type;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }
}
