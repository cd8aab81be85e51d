/*
 * Stores one approval decision as strings for Gson: the account, the request it concerns by source
 * id and name, the approval and team that decided, the status and comment, the date, an archive
 * value and the plant. Gson reads and writes the fields directly. source_id, source_name and
 * archive have setters only, so app code sets them on a record to be serialized but never reads
 * them through this class.
 */
package com.sylanex.ifactory.approval;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped decision of one approver on one request (work order or part request).
 */
public class Amrit_Approval_History {
    @SerializedName("id")
    private String mId;
    @SerializedName("account_id")
    private String account_id;
    /**
     * source_id together with source_name points at the request this decision belongs to. Both are
     * plain strings, and nothing here checks that they agree.
     */
    @SerializedName("source_id")
    private String source_id;
    @SerializedName("source_name")
    private String source_name;
    @SerializedName("approval_id")
    private String approval_id;
    @SerializedName("team_id")
    private String team_id;
    @SerializedName("team_name")
    private String team_name;
    /**
     * status and comment are free text; their allowed values come from the code that writes them.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("comment")
    private String comment;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("archive")
    private String archive;
    @SerializedName("plant_id")
    private String plant_id;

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

    /**
     * Setter only: filled when building a record, then carried to JSON by Gson.
     */
    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getApproval_id() {
        return approval_id;
    }

    public void setApproval_id(String approval_id) {
        this.approval_id = approval_id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getPlant_id() {
        return plant_id;
    }

    public void setPlant_id(String plant_id) {
        this.plant_id = plant_id;
    }
}
