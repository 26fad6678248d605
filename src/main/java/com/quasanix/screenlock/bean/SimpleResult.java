/*
 * Carries a result string, an int hasExchange flag that is 0 until set, and an orderNum string
 * that stays null unless its setter runs.
 */
package com.quasanix.screenlock.bean;

public class SimpleResult {
	private int hasExchange;
	private String result;
	private String orderNum;

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getHasExchange() {
		return hasExchange;
	}
	public void setHasExchange(int hasExchange) {
		this.hasExchange = hasExchange;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
}
