/*
 * Holds one checklist section record from JSON, linking an account and a parent group to a
 * sub-group name in a given language, with plain accessors.
 */
package com.sylanex.ifactory.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped checklist section: the middle level between a form and its items.
 */
public class Amrit_Checklist2 {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    /**
     * The id of the parent form that this section belongs to.
     */
    @SerializedName("group_id")
    private String group_id;
    /**
     * The section's display text, kept separate from its mId.
     */
    @SerializedName("sub_group")
    private String sub_group;
    @SerializedName("language")
    private String language;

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

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSub_group() {
        return sub_group;
    }

    public void setSub_group(String sub_group) {
        this.sub_group = sub_group;
    }
}
