/*
 * Holds one quality-task record from JSON. It has ids that link it to an account, a quality check
 * and a sample, the sample's type and index, testing and creation dates, a remark, a plant id, and
 * twenty-three generic columns, col1 to col23. Every value is a String, so dates and numbers
 * arrive as text, and any parsing or ordering is left to callers. The class has no logic; Gson
 * fills each field through its SerializedName key.
 */
package com.sylanex.ifactory.lims.quality.task;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped quality task of a quality check.
 */
public class Amrit_Quality_Task {
    /**
     * The task's own id, which is distinct from qc_id and sample_id; those two point at its check
     * and its sample.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    /**
     * Links the task to its quality check, while qc_number holds that check's number as separate
     * text.
     */
    @SerializedName("qc_id")
    private String qc_id;
    @SerializedName("qc_number")
    private String qc_number;
    /**
     * sample_id, sample_type and sample_type_index describe the tested sample. The index is text,
     * so "10" sorts before "9" unless it is parsed.
     */
    @SerializedName("sample_id")
    private String sample_id;
    @SerializedName("sample_type")
    private String sample_type;
    @SerializedName("sample_type_index")
    private String sample_type_index;
    /**
     * testing_date and created_date are unparsed strings, and their format is whatever the JSON
     * holds.
     */
    @SerializedName("testing_date")
    private String testing_date;
    /**
     * Free text; when the key is absent from the JSON, Gson leaves the field null.
     */
    @SerializedName("remark")
    private String remark;
    @SerializedName("created_date")
    private String created_date;
    /**
     * Scopes the task to a plant, alongside account_id.
     */
    @SerializedName("plant_id")
    private String plant_id;
    /**
     * col1 to col23 are positional columns that this class gives no meaning. Each JSON key matches
     * its field name, and the annotation keeps that mapping even if a field is renamed.
     */
    @SerializedName("col1")
    private String col1;
    @SerializedName("col2")
    private String col2;
    @SerializedName("col3")
    private String col3;
    @SerializedName("col4")
    private String col4;
    @SerializedName("col5")
    private String col5;
    @SerializedName("col6")
    private String col6;
    @SerializedName("col7")
    private String col7;
    @SerializedName("col8")
    private String col8;
    @SerializedName("col9")
    private String col9;
    @SerializedName("col10")
    private String col10;
    @SerializedName("col11")
    private String col11;
    @SerializedName("col12")
    private String col12;
    @SerializedName("col13")
    private String col13;
    @SerializedName("col14")
    private String col14;
    @SerializedName("col15")
    private String col15;
    @SerializedName("col16")
    private String col16;
    @SerializedName("col17")
    private String col17;
    @SerializedName("col18")
    private String col18;
    @SerializedName("col19")
    private String col19;
    @SerializedName("col20")
    private String col20;
    @SerializedName("col21")
    private String col21;
    @SerializedName("col22")
    private String col22;
    @SerializedName("col23")
    private String col23;

    /**
     * Accessors return the stored reference as it is, so a key missing from the JSON reads back as
     * null rather than an empty string.
     */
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

    public void setQc_id(String qc_id) {
        this.qc_id = qc_id;
    }

    public String getQc_number() {
        return qc_number;
    }

    public void setQc_number(String qc_number) {
        this.qc_number = qc_number;
    }

    public String getSample_id() {
        return sample_id;
    }

    public void setSample_id(String sample_id) {
        this.sample_id = sample_id;
    }

    public String getSample_type() {
        return sample_type;
    }

    public void setSample_type(String sample_type) {
        this.sample_type = sample_type;
    }

    public String getSample_type_index() {
        return sample_type_index;
    }

    public void setSample_type_index(String sample_type_index) {
        this.sample_type_index = sample_type_index;
    }

    public String getTesting_date() {
        return testing_date;
    }

    public void setTesting_date(String testing_date) {
        this.testing_date = testing_date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getCol1() {
        return col1;
    }

    public void setCol1(String col1) {
        this.col1 = col1;
    }

    public String getCol2() {
        return col2;
    }

    public void setCol2(String col2) {
        this.col2 = col2;
    }

    public String getCol3() {
        return col3;
    }

    public void setCol3(String col3) {
        this.col3 = col3;
    }

    public String getCol4() {
        return col4;
    }

    public void setCol4(String col4) {
        this.col4 = col4;
    }

    public String getCol5() {
        return col5;
    }

    public void setCol5(String col5) {
        this.col5 = col5;
    }

    public String getCol6() {
        return col6;
    }

    public void setCol6(String col6) {
        this.col6 = col6;
    }

    public String getCol7() {
        return col7;
    }

    public void setCol7(String col7) {
        this.col7 = col7;
    }

    public String getCol8() {
        return col8;
    }

    public void setCol8(String col8) {
        this.col8 = col8;
    }

    public String getCol9() {
        return col9;
    }

    public void setCol9(String col9) {
        this.col9 = col9;
    }

    public String getCol10() {
        return col10;
    }

    public void setCol10(String col10) {
        this.col10 = col10;
    }

    public String getCol11() {
        return col11;
    }

    public void setCol11(String col11) {
        this.col11 = col11;
    }

    public String getCol12() {
        return col12;
    }

    public void setCol12(String col12) {
        this.col12 = col12;
    }

    public String getCol13() {
        return col13;
    }

    public void setCol13(String col13) {
        this.col13 = col13;
    }

    public String getCol14() {
        return col14;
    }

    public void setCol14(String col14) {
        this.col14 = col14;
    }

    public String getCol15() {
        return col15;
    }

    public void setCol15(String col15) {
        this.col15 = col15;
    }

    public String getCol16() {
        return col16;
    }

    public void setCol16(String col16) {
        this.col16 = col16;
    }

    public String getCol17() {
        return col17;
    }

    public void setCol17(String col17) {
        this.col17 = col17;
    }

    public String getCol18() {
        return col18;
    }

    public void setCol18(String col18) {
        this.col18 = col18;
    }

    public String getCol19() {
        return col19;
    }

    public void setCol19(String col19) {
        this.col19 = col19;
    }

    public String getCol20() {
        return col20;
    }

    public void setCol20(String col20) {
        this.col20 = col20;
    }

    public String getCol21() {
        return col21;
    }

    public void setCol21(String col21) {
        this.col21 = col21;
    }

    public String getCol22() {
        return col22;
    }

    public void setCol22(String col22) {
        this.col22 = col22;
    }
}
