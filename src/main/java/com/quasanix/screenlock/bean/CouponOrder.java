/*
 * Mutable record of one coupon order, holding order number, type, state, picture, names and a
 * price in money and coin, all set and read through plain accessors with no checks.
 */
package com.quasanix.screenlock.bean;

public class CouponOrder {
	private String orderNumber;
	private int orderType;
	private String smallPic;
	private String enterpriseName;
	private String vochersName;
	/**
	 * simpleMoney is text while simpleCoin is an int, so the two prices need different handling
	 * when shown or compared.
	 */
	private String simpleMoney;
	private int simpleCoin;
	/**
	 * createTime is kept as text, and nothing here parses it.
	 */
	private String createTime;
	/**
	 * orderType and state are raw ints that read 0 until set, so an unset state cannot be told
	 * apart from a state of 0.
	 */
	private int state;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getVochersName() {
		return vochersName;
	}

	public void setVochersName(String vochersName) {
		this.vochersName = vochersName;
	}

	public String getSimpleMoney() {
		return simpleMoney;
	}

	public void setSimpleMoney(String simpleMoney) {
		this.simpleMoney = simpleMoney;
	}

	public int getSimpleCoin() {
		return simpleCoin;
	}

	public void setSimpleCoin(int simpleCoin) {
		this.simpleCoin = simpleCoin;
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
