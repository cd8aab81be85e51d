/*
 * Holds one attachment record of a work order in the shape Gson maps to and from JSON.
 * @SerializedName ties each field to a fixed JSON key, and the getters and setters only return or
 * store the string with no check or conversion. wo_id links the record to its work order, and the
 * file's name, type and URL are kept as plain text.
 */
package com.sylanex.ifactory.workorder.attachment;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Attachment {

    /**
     * The annotation, not the field name, picks the JSON key "id". Renaming mId keeps the wire
     * format, but editing the annotation string changes which key fills this field.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    @SerializedName("wo_id")
    private String wo_id;

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    @SerializedName("attachment_name")
    private String attachment_name;

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    @SerializedName("attachment_type")
    private String attachment_type;

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    @SerializedName("attachment_url")
    private String attachment_url;

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    @SerializedName("attached_by")
    private String attached_by;

    public String getAttached_by() {
        return attached_by;
    }

    public void setAttached_by(String attached_by) {
        this.attached_by = attached_by;
    }

    /**
     * The date stays as the text received, with no parsing or format check here, so any date
     * handling falls to callers.
     */
    @SerializedName("attached_date")
    private String attached_date;

    public String getAttached_date() {
        return attached_date;
    }

    public void setAttached_date(String attached_date) {
        this.attached_date = attached_date;
    }


}
