/*
 * Carries a result string plus figures split into a direct level and an indirect level, with a
 * subordinate count, a percentage and a reward for each, along with an extensionMoney total.
 */
package com.quasanix.screenlock.bean;

public class InviteFriends {
    private String result;
    /**
     * A float that defaults to 0.0f until its setter runs.
     */
    private float extensionMoney;
    /**
     * The counts are ints that default to 0 and accept negative values, since the setters do no
     * checks.
     */
    private int directsubordinates;
    private int indirectsubordinates;
    /**
     * The percentages are text while the rewards are floats, and no value here is derived from
     * another; nothing computes dreward from dpercentage.
     */
    private String dpercentage;
    private String ipercentage;
    private float dreward;
    private float ireward;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public float getExtensionMoney() {
        return extensionMoney;
    }

    public void setExtensionMoney(float extensionMoney) {
        this.extensionMoney = extensionMoney;
    }

    public int getDirectsubordinates() {
        return directsubordinates;
    }

    public void setDirectsubordinates(int directsubordinates) {
        this.directsubordinates = directsubordinates;
    }

    public int getIndirectsubordinates() {
        return indirectsubordinates;
    }

    public void setIndirectsubordinates(int indirectsubordinates) {
        this.indirectsubordinates = indirectsubordinates;
    }

    public String getDpercentage() {
        return dpercentage;
    }

    public void setDpercentage(String dpercentage) {
        this.dpercentage = dpercentage;
    }

    public String getIpercentage() {
        return ipercentage;
    }

    public void setIpercentage(String ipercentage) {
        this.ipercentage = ipercentage;
    }

    public float getDreward() {
        return dreward;
    }

    public void setDreward(float dreward) {
        this.dreward = dreward;
    }

    public float getIreward() {
        return ireward;
    }

    public void setIreward(float ireward) {
        this.ireward = ireward;
    }
}
