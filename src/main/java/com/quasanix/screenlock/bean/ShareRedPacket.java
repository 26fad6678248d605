/*
 * Response holder with a result string, a rate, an int invatecount, the invateMoney and
 * rpMoneyBySelf amounts and a rule, each stored as given.
 */
package com.quasanix.screenlock.bean;

public class ShareRedPacket {
	private String result;
	/**
	 * rate and both money fields are text, so they are shown as sent and must be parsed before any
	 * arithmetic; invatecount is the only int and reads 0 until set.
	 */
	private String rate;
	private int invatecount;
	private String invateMoney;
	private String rpMoneyBySelf;
	private String rule;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getInvatecount() {
		return invatecount;
	}

	public void setInvatecount(int invatecount) {
		this.invatecount = invatecount;
	}

	public String getInvateMoney() {
		return invateMoney;
	}

	public void setInvateMoney(String invateMoney) {
		this.invateMoney = invateMoney;
	}

	public String getRpMoneyBySelf() {
		return rpMoneyBySelf;
	}

	public void setRpMoneyBySelf(String rpMoneyBySelf) {
		this.rpMoneyBySelf = rpMoneyBySelf;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
