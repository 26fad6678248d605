/*
 * Holds a shortNum string and an int state for one entry; state is 0 until its setter is called.
 */
package com.quasanix.screenlock.bean;

public class VouchersOrderDetailList {
    private String shortNum;
    private int state;

    public String getShortNum() {
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
