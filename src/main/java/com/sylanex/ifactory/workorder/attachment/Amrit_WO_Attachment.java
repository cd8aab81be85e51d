/*
 * Holds one work-order attachment record that Gson fills from the JSON keys named in each
 * @SerializedName, with one plain getter and setter per field. Every field is kept as a raw
 * String, including the date and the archive flag, so nothing is parsed or checked here. A key
 * missing from the JSON leaves its field null. The adapter in this package reads the name and type
 * to fill each list row.
 */
package com.sylanex.ifactory.workorder.attachment;

import com.google.gson.annotations.SerializedName;

public class Amrit_WO_Attachment {

    /**
     * The JSON key "id" maps to mId, so its accessors are getmId and setmId, which do not follow
     * the key's spelling like the other fields do.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("account_id")
    private String account_id;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("attachment_name")
    private String attachment_name;

    @SerializedName("attachment_type")
    private String attachment_type;

    @SerializedName("attachment_url")
    private String attachment_url;

    @SerializedName("attached_by")
    private String attached_by;

    /**
     * Stored exactly as received; this class enforces no date format and does no conversion.
     */
    @SerializedName("attached_date")
    private String attached_date;

    /**
     * Also a raw string; this class gives none of its values any meaning.
     */
    @SerializedName("archive")
    private String archive;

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

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public String getAttached_by() {
        return attached_by;
    }

    public void setAttached_by(String attached_by) {
        this.attached_by = attached_by;
    }

    public String getAttached_date() {
        return attached_date;
    }

    public void setAttached_date(String attached_date) {
        this.attached_date = attached_date;
    }
}
