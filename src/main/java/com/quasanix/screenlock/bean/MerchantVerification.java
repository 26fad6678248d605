/*
 * Plain holder for one merchant voucher row with a vochersName, a shortNum kept as text and an int
 * state that reads 0 until set.
 */
package com.quasanix.screenlock.bean;

public class MerchantVerification {
	private String vochersName;
	private String shortNum;
	private int state;

	public String getVochersName() {
		return vochersName;
	}

	public void setVochersName(String vochersName) {
		this.vochersName = vochersName;
	}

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
