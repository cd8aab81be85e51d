/*
 * Holds one part line of a work order as a flat record of strings. Gson fills it from JSON and
 * writes it back to JSON, using the key named on each field. The id, approval, member, account,
 * work-order, plant and section keys place the record. The part, SKU and asset fields describe
 * what is fitted, while the quantities, costs, dates and status track the request through issue
 * and receipt. Every value, numeric ones included, is kept as text and parsed only where it is
 * used, so readers must cope with null and empty strings. The accessors only read and write
 * fields, with no checks or conversion.
 */
package com.sylanex.ifactory.workorder.wo_parts;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so the implicit no-argument one is used by Gson and by callers. A
 * new instance has every field null until it is set or deserialized.
 */
public class Amrit_WO_Parts {

    /**
     * The record's own key, serialized as "id". PartsFragment passes it to
     * WoPartsDB.getRequestPartModel to re-read the stored row before resetting a receipt.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("approval_id")
    private String approval_id;
    @SerializedName("member_id")
    private String member_id;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("wo_id")
    private String wo_id;
    @SerializedName("plant_id")
    private String plant_id;
    @SerializedName("section_id")
    private String section_id;
    @SerializedName("workorder")
    private String workorder;
    @SerializedName("part_name")
    private String part_name;
    @SerializedName("part_number")
    private String part_number;
    /**
     * Costs are held as text. No code in this class derives total_cost from part_cost and a
     * quantity, so each is set on its own.
     */
    @SerializedName("part_cost")
    private String part_cost;
    /**
     * PartsFragment looks up the matching part in PartsDB by this value to add to or subtract from
     * its stock quantity. The receiving dialog also shows it.
     */
    @SerializedName("sku_id")
    private String sku_id;
    @SerializedName("unit")
    private String unit;
    @SerializedName("requested_qty")
    private String requested_qty;
    /**
     * The receiving dialog parses received_qty and issued_qty with Long.parseLong, so they must be
     * whole numbers there. A null or empty received_qty is read as 0, meaning nothing has been
     * received yet.
     */
    @SerializedName("received_qty")
    private String received_qty;
    /**
     * Upper bound for the running received total. For example, with 10 issued and 4 received, the
     * receiving dialog accepts at most 6 more.
     */
    @SerializedName("issued_qty")
    private String issued_qty;
    @SerializedName("issued_by")
    private String issued_by;
    @SerializedName("issued_date")
    private String issued_date;
    /**
     * Stamped each time a receipt is saved. It is cleared to an empty string, together with
     * received_qty, when the receipt is removed.
     */
    @SerializedName("received_date")
    private String received_date;
    @SerializedName("returned_qty")
    private String returned_qty;
    @SerializedName("total_cost")
    private String total_cost;
    @SerializedName("requested_by")
    private String requested_by;
    @SerializedName("life_cycle")
    private String life_cycle;
    @SerializedName("last_replacement_date")
    private String last_replacement_date;
    @SerializedName("actual_life")
    private String actual_life;
    @SerializedName("actual_life_achieved")
    private String actual_life_achieved;
    @SerializedName("repairing_reason")
    private String repairing_reason;
    @SerializedName("old_part_returned")
    private String old_part_returned;
    @SerializedName("failure_reason")
    private String failure_reason;
    /**
     * Status code kept as text. The parts screen offers update and remove only for "5" and "6".
     * Saving a receipt sets "6", and removing it sets "5" again.
     */
    @SerializedName("status")
    private String status;
    /**
     * The parts screen parses this with the pattern dd-MMM-yyyy hh:mm a in English to sort newest
     * first. A value in any other format, or a null, sorts after every parsable date.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("asset_number")
    private String asset_number;
    @SerializedName("asset_name")
    private String asset_name;
    @SerializedName("archive")
    private String archive;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getIssued_by() {
        return issued_by;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public String getIssued_date() {
        return issued_date;
    }

    public void setIssued_date(String issued_date) {
        this.issued_date = issued_date;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getApproval_id() {
        return approval_id;
    }

    public void setApproval_id(String approval_id) {
        this.approval_id = approval_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getReceived_date() {
        return received_date;
    }

    public void setReceived_date(String received_date) {
        this.received_date = received_date;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public String getIssued_qty() {
        return issued_qty;
    }

    public void setIssued_qty(String issued_qty) {
        this.issued_qty = issued_qty;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    public String getAsset_number() {
        return asset_number;
    }

    public void setAsset_number(String asset_number) {
        this.asset_number = asset_number;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPart_name() {
        return part_name;
    }

    public String getPart_cost() {
        return part_cost;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public void setPart_cost(String part_cost) {
        this.part_cost = part_cost;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getRequested_qty() {
        return requested_qty;
    }

    public void setRequested_qty(String requested_qty) {
        this.requested_qty = requested_qty;
    }

    public String getReceived_qty() {
        return received_qty;
    }

    public void setReceived_qty(String received_qty) {
        this.received_qty = received_qty;
    }

    public String getReturned_qty() {
        return returned_qty;
    }

    public void setReturned_qty(String returned_qty) {
        this.returned_qty = returned_qty;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getLife_cycle() {
        return life_cycle;
    }

    public void setLife_cycle(String life_cycle) {
        this.life_cycle = life_cycle;
    }

    public String getLast_replacement_date() {
        return last_replacement_date;
    }

    public void setLast_replacement_date(String last_replacement_date) {
        this.last_replacement_date = last_replacement_date;
    }

    public String getActual_life_achieved() {
        return actual_life_achieved;
    }

    public void setActual_life_achieved(String actual_life_achieved) {
        this.actual_life_achieved = actual_life_achieved;
    }

    public String getOld_part_returned() {
        return old_part_returned;
    }

    public void setOld_part_returned(String old_part_returned) {
        this.old_part_returned = old_part_returned;
    }

    public String getRequested_by() {
        return requested_by;
    }

    public void setRequested_by(String requested_by) {
        this.requested_by = requested_by;
    }

    public String getActual_life() {
        return actual_life;
    }

    public void setActual_life(String actual_life) {
        this.actual_life = actual_life;
    }

    public String getFailure_reason() {
        return failure_reason;
    }

    public void setFailure_reason(String failure_reason) {
        this.failure_reason = failure_reason;
    }

    public String getRepairing_reason() {
        return repairing_reason;
    }

    public void setRepairing_reason(String repairing_reason) {
        this.repairing_reason = repairing_reason;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }
}
