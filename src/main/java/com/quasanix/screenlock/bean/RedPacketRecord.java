/*
 * Plain holder for one red packet record with five text fields, all null until set.
 */
package com.quasanix.screenlock.bean;

/**
 * A red packet the user grabbed (drawtime, type, money) or one an invitee grabbed
 * (drawtime, subNickname, sirGetMoney).
 */
public class RedPacketRecord {
	private String drawtime;
	/**
	 * type is text rather than an int, so any comparison against it is a string comparison.
	 */
	private String type;
	/**
	 * money and sirGetMoney are separate fields; which one is filled depends on the kind of
	 * record, and the other stays null.
	 */
	private String money;
	private String subNickname;
	private String sirGetMoney;

	public String getDrawtime() {
		return drawtime;
	}

	public void setDrawtime(String drawtime) {
		this.drawtime = drawtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSubNickname() {
		return subNickname;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
	}

	public String getSirGetMoney() {
		return sirGetMoney;
	}

	public void setSirGetMoney(String sirGetMoney) {
		this.sirGetMoney = sirGetMoney;
	}
}
