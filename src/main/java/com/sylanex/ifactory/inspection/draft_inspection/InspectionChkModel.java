/*
 * Mutable bean for one checklist answer during an inspection, with no logic beyond getters and
 * setters. It carries the item text, the chosen condition and note, the item's type and range, a
 * sort position, six photo slots, one video reference and a blob path.
 */
package com.sylanex.ifactory.inspection.draft_inspection;

/**
 * One checklist item of an inspection in progress: its condition, note, photos and video.
 */
public class InspectionChkModel {

    private String mId;
    private String checkList;
    private String condition;
    private String subgroup;
    private String note;
    private String type;
    /**
     * Kept as unparsed text; any split into minimum and maximum is left to callers.
     */
    private String range;
    /**
     * The only numeric field; it is an int that starts at 0 until it is set, so in an ascending
     * sort an item never given a position comes first.
     */
    private int sort_order;
    /**
     * url1 to url6 are six fixed slots rather than a list, so there is no place for a seventh
     * photo, and a free slot is found by checking each one in turn.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String url5;
    private String url6;
    private String video_url;
    /**
     * Stored beside the URLs, and this class does not tie it to any one of them.
     */
    private String blob_path;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getCheckList() {
        return checkList;
    }

    public void setCheckList(String checkList) {
        this.checkList = checkList;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(String subgroup) {
        this.subgroup = subgroup;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getUrl4() {
        return url4;
    }

    public void setUrl4(String url4) {
        this.url4 = url4;
    }

    public String getUrl5() {
        return url5;
    }

    public void setUrl5(String url5) {
        this.url5 = url5;
    }

    public String getUrl6() {
        return url6;
    }

    public void setUrl6(String url6) {
        this.url6 = url6;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getBlob_path() {
        return blob_path;
    }

    public void setBlob_path(String blob_path) {
        this.blob_path = blob_path;
    }
}
