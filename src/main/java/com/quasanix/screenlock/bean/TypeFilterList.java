/*
 * Filter entry with an int iid and an industry name.
 */
package com.quasanix.screenlock.bean;

public class TypeFilterList extends FilterList{
    private int iid;
    private String industryName;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
        // Copies the value into the inherited name field so code reading FilterList.name sees the
        // industry name; setting name directly does not update industryName.
        this.name=industryName;
    }
}
