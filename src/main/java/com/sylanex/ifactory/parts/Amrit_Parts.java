/*
 * Gson model for one inventory part, where each JSON key named in an annotation is read into or
 * written from the field below it. Every field is a String, so quantity, amount and dates are
 * stored as entered text with no numeric or date parsing. The activity that edits parts fills an
 * instance through its setters before handing it to the database helper, and the list adapter
 * reads it back through the getters for display and search.
 */
package com.sylanex.ifactory.parts;

import com.google.gson.annotations.SerializedName;

public class Amrit_Parts {

    /**
     * Bound to the JSON key "id" and exposed as getmId/setmId; the entry screen uses this value to
     * reload a stored part before updating it.
     */
    @SerializedName("id")
    private String mId;

    /**
     * Copied from the shared preference "account_id" when a part is first saved.
     */
    @SerializedName("account_id")
    private String account_id;

    /**
     * Used by the list adapter as the key for a plant lookup, and also matched as text by its
     * search filter.
     */
    @SerializedName("plant_id")
    private String plant_id;

    /**
     * Kept as text like every other field; nothing in this class interprets its value.
     */
    @SerializedName("archive")
    private String archive;

    @SerializedName("category")
    private String category;

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("supplier")
    private String supplier;

    /**
     * No screen shown here reads or writes this field; only the getter and setter touch it.
     */
    @SerializedName("life_cycle")
    private String life_cycle;

    @SerializedName("sku_id")
    private String sku_id;

    @SerializedName("location")
    private String location;

    @SerializedName("part_number")
    private String part_number;

    @SerializedName("part_name")
    private String part_name;

    @SerializedName("description")
    private String description;

    /**
     * Quantity and amount hold whatever the user typed, so "12" and "12.50" stay strings and any
     * arithmetic needs a parse first.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("unit")
    private String unit;

    @SerializedName("amount")
    private String amount;

    /**
     * Set once on save as text in the form "dd-MMM-yyyy hh:mm a" with English month names, and not
     * changed on update.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("type")
    private String type;

    @SerializedName("plant")
    private String plant;

    @SerializedName("storage_location")
    private String storage_location;

    @SerializedName("wbs_element")
    private String wbs_element;

    @SerializedName("rack_location")
    private String rack_location;

    /**
     * Fills only these five fields; every other field stays null until a setter or Gson assigns
     * it.
     */
    public Amrit_Parts(String sku_id, String part_number, String part_name, String quantity, String unit) {
        this.sku_id = sku_id;
        this.part_number = part_number;
        this.part_name = part_name;
        this.quantity = quantity;
        this.unit = unit;
    }

    /**
     * Needed by Gson and by the entry screen, which both create an empty part and then fill fields
     * one at a time.
     */
    public Amrit_Parts() {

    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * The lowercase "m" follows the field name, so the accessor pair is getmId/setmId rather than
     * getId/setId.
     */
    public String getmId() {
        return mId;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public String getStorage_location() {
        return storage_location;
    }

    public void setStorage_location(String storage_location) {
        this.storage_location = storage_location;
    }

    public String getRack_location() {
        return rack_location;
    }

    public void setRack_location(String rack_location) {
        this.rack_location = rack_location;
    }

    public String getPlant() {
        return plant;
    }

    public void setPlant(String plant) {
        this.plant = plant;
    }

    public String getWbs_element() {
        return wbs_element;
    }

    public void setWbs_element(String wbs_element) {
        this.wbs_element = wbs_element;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getLife_cycle() {
        return life_cycle;
    }

    public void setLife_cycle(String life_cycle) {
        this.life_cycle = life_cycle;
    }

    public String getSku_id() {
        return sku_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
