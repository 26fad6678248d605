/*
 * Holds one row of a withdrawal order list: picture, title, cost as text, creation time as text
 * and an int state. Unlike Withdraw, it has no result string.
 */
package com.quasanix.screenlock.bean;

public class WithdrawalsOrder {
	private String smallPic;
	private String title;
	/**
	 * Kept as text, so "10.00" stays "10.00"; parse it before doing any arithmetic.
	 */
	private String costMoney;
	private String createTime;
	private int state;

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(String costMoney) {
		this.costMoney = costMoney;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
