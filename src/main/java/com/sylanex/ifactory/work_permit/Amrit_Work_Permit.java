package com.sylanex.ifactory.work_permit;

import com.google.gson.annotations.SerializedName;

/**
 * A work permit row of the "Amrit_Work_Permit" table. Status: "1" Requested, "2" Rejected,
 * "3" Partial, "4" Approved, "5" Cancelled.
 */
public class Amrit_Work_Permit {

    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("status")
    private String status;

    @SerializedName("archive")
    private String archive;

    public String getStatus() {
        return status;
    }
}
