/*
 * Carries one approver entry as strings for Gson: the approval it belongs to, its team, title and
 * plant, a count, and audit fields. Gson fills and writes the annotated fields directly, so the
 * accessors serve only app code and can be renamed without changing the JSON.
 */
package com.sylanex.ifactory.approval;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped approver of the Amrit_Approval table: a team member who approves requests.
 */
public class Amrit_Approval {
    /**
     * The JSON key "id" is held in mId and read through getmId. Any key missing from the JSON
     * leaves its field null, as with every field here.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    @SerializedName("approval_id")
    private String approval_id;
    @SerializedName("title")
    private String title;
    @SerializedName("team_id")
    private String team_id;
    @SerializedName("team_name")
    private String team_name;
    /**
     * count has a getter but no setter, so it only gets a value when Gson builds the object from
     * JSON. It stays a string, so a caller needing a number must parse it and handle null.
     */
    @SerializedName("count")
    private String count;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("plant_id")
    private String plant_id;

    /**
     * Returns the value read from the JSON key "id".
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

    public String getApproval_id() {
        return approval_id;
    }

    public void setApproval_id(String approval_id) {
        this.approval_id = approval_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getCount() {
        return count;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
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
}
