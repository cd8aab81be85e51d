/*
 * A plain holder filled only through setters; nothing is parsed, so numeric values such as
 * quantity and cost stay text. Only the name, unit and material code can be read back one by one,
 * while toString builds the label from code, name, quantity, unit and storage location.
 */
package com.sylanex.ifactory.lube;

/**
 * One lube storage item as the get_lube_tank service returns it; LubeLogEntry lists these in its
 * material picker. Every field is kept as the String the JSON carries.
 */
public class Amrit_Lube {

    private String mId;
    private String lube_id;
    private String quantity;
    private String cost;
    private String lube_type;
    private String size;
    private String lube_name;
    private String description;
    private String manufacturer;
    private String unit;
    private String material_code;
    private String department;
    private String storage_loc;

    /**
     * A field the JSON lacked appears as "null" in the label, since string concatenation prints a
     * null reference that way.
     */
    @Override
    public String toString() {
        // The picker label, for example "MC-100 - Engine Oil, 40 Ltr, Store 1".
        return material_code + " - " + lube_name + ", " + quantity + " " + unit + ", " + storage_loc;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setLube_id(String lube_id) {
        this.lube_id = lube_id;
    }

    /**
     * Quantity is shown in the label exactly as received, so "40" stays "40" and is not
     * reformatted.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setLube_type(String lube_type) {
        this.lube_type = lube_type;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLube_name() {
        return lube_name;
    }

    public void setLube_name(String lube_name) {
        this.lube_name = lube_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMaterial_code() {
        return material_code;
    }

    public void setMaterial_code(String material_code) {
        this.material_code = material_code;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setStorage_loc(String storage_loc) {
        this.storage_loc = storage_loc;
    }
}
