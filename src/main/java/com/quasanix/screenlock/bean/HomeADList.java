/*
 * Wraps a result string and a list of AD entries, and keeps its own int jumpType, eid and advId
 * alongside them.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class HomeADList {
    private String result;
    private List<AD> advListJson;
    /**
     * These three ints are package-private rather than private and default to 0 until set; they
     * are separate from the String fields of the same names inside each AD.
     */
    int jumpType;
    int eid;
    int advId;

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getAdvId() {
        return advId;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<AD> getAdvListJson() {
        return advListJson;
    }

    public void setAdvListJson(List<AD> advListJson) {
        this.advListJson = advListJson;
    }



}
