/*
 * Holds one voucher order's detail: the ids, order number and type, picture, merchant and voucher
 * names, title, text price, coin price, count, two time strings, a state, and two lists of
 * VouchersOrderDetailList codes. Every accessor stores or returns its field unchanged, and the
 * lists are kept by reference.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * voucherNumList (order detail) and orderNumList (merchant refund list) are separate lists of the same codes type.
 */
public class VouchersOrderDetail {
	private String result;
	private int vid;
	private String orderNumber;
	private int orderType;
	private String smallPic;
	private String enterpriseName;
	/**
	 * The vochersName spelling is kept in the field and its accessors, and GeneralGoods uses the
	 * same spelling.
	 */
	private String vochersName;
	private String title;
	/**
	 * The money price is text while the coin price is an int. The money price keeps whatever
	 * decimal form it was given and must be parsed before any arithmetic.
	 */
	private String simpleMoney;
	private int simpleCoin;
	private int count;
	/**
	 * Both times are plain strings; nothing here parses them or compares their order.
	 */
	private String startTime;
	private String createTime;
	/**
	 * An unset state reads 0, the same as a state explicitly set to 0.
	 */
	private int state;
	/**
	 * An unset code list reads as null, not as an empty list, so check for null before looping
	 * over it.
	 */
	private List<VouchersOrderDetailList> voucherNumList;
	private List<VouchersOrderDetailList> orderNumList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public List<VouchersOrderDetailList> getVoucherNumList() {
		return voucherNumList;
	}

	public void setVoucherNumList(List<VouchersOrderDetailList> voucherNumList) {
		this.voucherNumList = voucherNumList;
	}

	public List<VouchersOrderDetailList> getOrderNumList() {
		return orderNumList;
	}

	public void setOrderNumList(List<VouchersOrderDetailList> orderNumList) {
		this.orderNumList = orderNumList;
	}
}
