/*
 * Mutable record of one product order, holding order number and type, an enterpriseName, total
 * cost in money and coin, creation time, state, and the ProductOrderDetailList lines under
 * ordetail.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ProductOrder {
	private String orderNumber;
	private int orderType;
	private String enterpriseName;
	/**
	 * costMoney and costCoin are stored as given; nothing here sums them from the ordetail lines,
	 * so they match those lines only if set that way.
	 */
	private float costMoney;
	private int costCoin;
	private String createTime;
	private int state;
	/**
	 * ordetail is null until set, and the getter returns the caller's list object.
	 */
	private List<ProductOrderDetailList> ordetail;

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

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public float getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(float costMoney) {
		this.costMoney = costMoney;
	}

	public int getCostCoin() {
		return costCoin;
	}

	public void setCostCoin(int costCoin) {
		this.costCoin = costCoin;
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

	public List<ProductOrderDetailList> getOrdetail() {
		return ordetail;
	}

	public void setOrdetail(List<ProductOrderDetailList> ordetail) {
		this.ordetail = ordetail;
	}
}
