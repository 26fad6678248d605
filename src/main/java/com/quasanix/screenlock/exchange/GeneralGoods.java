/*
 * Holds one list row as a single flat type covering goods, vouchers, merchants, orders and payment
 * accounts, so several kinds of list can share it. A field that was never set keeps 0 or null, so
 * code must know which fields its own list fills. The accessors set and return values unchanged.
 */
package com.quasanix.screenlock.exchange;

/**
 * One row of a goods, coupon, withdrawal or order list, filled from the server's JSON.
 */
public class GeneralGoods {
	/**
	 * All seven ints read 0 until set. Six of them have a getter and setter; fid has only a
	 * setter.
	 */
	private int coin, count, gid, eid, state, orderType, fid;
	/**
	 * All seventeen strings read null until set. Money is text here while coin is an int, so
	 * amounts keep the decimal form they arrived in and must be parsed for arithmetic. The vochers
	 * spelling matches VouchersOrderDetail.
	 */
	private String title, intro, smallPic, money, vochersName, createTime, orderNumber, enterpriseName, enterpriseTel, enterpriseAddress, productName, questionName, startTime, endTime, vochersNumber, payWayId, payWayType;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getVochersName() {
		return vochersName;
	}

	public void setVochersName(String vochersName) {
		this.vochersName = vochersName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getEnterpriseTel() {
		return enterpriseTel;
	}

	public void setEnterpriseTel(String enterpriseTel) {
		this.enterpriseTel = enterpriseTel;
	}

	public String getEnterpriseAddress() {
		return enterpriseAddress;
	}

	public void setEnterpriseAddress(String enterpriseAddress) {
		this.enterpriseAddress = enterpriseAddress;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getVochersNumber() {
		return vochersNumber;
	}

	public void setVochersNumber(String vochersNumber) {
		this.vochersNumber = vochersNumber;
	}

	public String getPayWayId() {
		return payWayId;
	}

	public void setPayWayId(String payWayId) {
		this.payWayId = payWayId;
	}

	public String getPayWayType() {
		return payWayType;
	}

	public void setPayWayType(String payWayType) {
		this.payWayType = payWayType;
	}

	/**
	 * This is the only accessor for fid: the value is stored, but this class gives no way to read
	 * it back.
	 */
	public void setFid(int fid) {
		this.fid = fid;
	}
}
