/*
 * Holds one record of text fields and flags that Gson fills from JSON, and writes back to it,
 * through the @SerializedName keys. The values fall into three groups of the same shape:
 * inspection, daily and wo. Each group has five fields and five flags, and the inspection and
 * daily groups also have two signs and two sign flags. Every value is kept as a String and none is
 * parsed here.
 */
package com.sylanex.ifactory.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped custom field of the old HVI tables.
 */
public class HVI_CustomField {
    /**
     * The JSON key "id" maps onto mId, so the getmId and setmId accessors read and write the
     * record id.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Inspection group: five fields, then two signs, the inspector name, five flags and two sign
     * flags, each under the JSON key of the same name.
     */
    @SerializedName("inspection_field1")
    private String inspection_field1;
    @SerializedName("inspection_field2")
    private String inspection_field2;
    @SerializedName("inspection_field3")
    private String inspection_field3;
    @SerializedName("inspection_field4")
    private String inspection_field4;
    @SerializedName("inspection_field5")
    private String inspection_field5;
    /**
     * Of the inspection group, only the signs, the sign flags and the inspector name have
     * accessors. Gson sets private fields by reflection, so the rest are still filled from JSON.
     */
    @SerializedName("inspection_sign1")
    private String inspection_sign1;
    @SerializedName("inspection_sign2")
    private String inspection_sign2;
    @SerializedName("inspector_name")
    private String inspector_name;
    @SerializedName("inspection_flag1")
    private String inspection_flag1;
    @SerializedName("inspection_flag2")
    private String inspection_flag2;
    @SerializedName("inspection_flag3")
    private String inspection_flag3;
    @SerializedName("inspection_flag4")
    private String inspection_flag4;
    @SerializedName("inspection_flag5")
    private String inspection_flag5;
    @SerializedName("inspection_sign_flag1")
    private String inspection_sign_flag1;
    @SerializedName("inspection_sign_flag2")
    private String inspection_sign_flag2;
    /**
     * Daily group: the same shape as the inspection group but without an inspector name. It is the
     * only group with a getter for every field.
     */
    @SerializedName("daily_field1")
    private String daily_field1;
    @SerializedName("daily_field2")
    private String daily_field2;
    @SerializedName("daily_field3")
    private String daily_field3;
    @SerializedName("daily_field4")
    private String daily_field4;
    @SerializedName("daily_field5")
    private String daily_field5;
    @SerializedName("daily_sign1")
    private String daily_sign1;
    @SerializedName("daily_sign2")
    private String daily_sign2;
    @SerializedName("daily_flag1")
    private String daily_flag1;
    @SerializedName("daily_flag2")
    private String daily_flag2;
    @SerializedName("daily_flag3")
    private String daily_flag3;
    @SerializedName("daily_flag4")
    private String daily_flag4;
    @SerializedName("daily_flag5")
    private String daily_flag5;
    @SerializedName("daily_sign_flag1")
    private String daily_sign_flag1;
    @SerializedName("daily_sign_flag2")
    private String daily_sign_flag2;
    /**
     * Work order group: five fields and five flags, with no signs. It has no accessors, so only
     * Gson reads or writes these values.
     */
    @SerializedName("wo_field1")
    private String wo_field1;
    @SerializedName("wo_field2")
    private String wo_field2;
    @SerializedName("wo_field3")
    private String wo_field3;
    @SerializedName("wo_field4")
    private String wo_field4;
    @SerializedName("wo_field5")
    private String wo_field5;
    @SerializedName("wo_flag1")
    private String wo_flag1;
    @SerializedName("wo_flag2")
    private String wo_flag2;
    @SerializedName("wo_flag3")
    private String wo_flag3;
    @SerializedName("wo_flag4")
    private String wo_flag4;
    @SerializedName("wo_flag5")
    private String wo_flag5;

    /**
     * The "m" prefix comes from the field name mId, not from a separate value.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Only the id and the inspector name have setters; every other value comes in through Gson.
     */
    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    /**
     * Returns the raw JSON text, or null when the key was missing from the parsed object.
     */
    public String getDaily_field1() {
        return daily_field1;
    }

    public String getDaily_field2() {
        return daily_field2;
    }

    public String getDaily_field3() {
        return daily_field3;
    }

    public String getDaily_field4() {
        return daily_field4;
    }

    public String getDaily_field5() {
        return daily_field5;
    }

    public String getDaily_sign1() {
        return daily_sign1;
    }

    public String getDaily_sign2() {
        return daily_sign2;
    }

    public String getDaily_flag1() {
        return daily_flag1;
    }

    public String getDaily_flag2() {
        return daily_flag2;
    }

    public String getDaily_flag3() {
        return daily_flag3;
    }

    public String getDaily_flag4() {
        return daily_flag4;
    }

    public String getDaily_flag5() {
        return daily_flag5;
    }

    public String getDaily_sign_flag1() {
        return daily_sign_flag1;
    }

    public String getDaily_sign_flag2() {
        return daily_sign_flag2;
    }

    /**
     * The inspection group exposes only its signs and sign flags, not its five fields or flags.
     */
    public String getInspection_sign1() {
        return inspection_sign1;
    }

    public String getInspection_sign2() {
        return inspection_sign2;
    }

    public String getInspection_sign_flag1() {
        return inspection_sign_flag1;
    }

    public String getInspection_sign_flag2() {
        return inspection_sign_flag2;
    }
}
