/*
 * Holds one advertisement entry as six String fields, each read and written through a plain getter
 * and setter pair with no checks or conversion. Every field is null until its setter runs, and
 * HomeADList carries a list of these entries.
 */
package com.quasanix.screenlock.bean;

public class AD {
    private String describ;
    private String advId;
    private String eid;
    private String uid;
    private String jumpType;
    private String advPic;

    public String getDescrib() {
        return describ;
    }

    public void setDescrib(String describ) {
        this.describ = describ;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Kept as text, so any numeric use of the jump type needs parsing first.
     */
    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getAdvPic() {
        return advPic;
    }

    public void setAdvPic(String advPic) {
        this.advPic = advPic;
    }
}
