/*
 * Response object for one product order's detail, holding a result string, order number and type,
 * enterpriseName, creation time, state, contact and mobile text, a mailingfrom int, a remark and
 * the list of order lines.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ProductOrderDetail {
	private String result;
	private String orderNumber;
	private int orderType;
	private String enterpriseName;
	private String createTime;
	private int state;
	/**
	 * contact and mobile are plain strings with no format check.
	 */
	private String contact;
	private String mobile;
	/**
	 * mailingfrom is an int here, while MerchantOrder keeps a mailingForm string; since the
	 * spelling and type differ, values do not pass between them as they are.
	 */
	private int mailingfrom;
	private String remark;
	/**
	 * Lines are held in productList, while ProductOrder holds the same line type under ordetail.
	 */
	private List<ProductOrderDetailList> productList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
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

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getMailingfrom() {
		return mailingfrom;
	}

	public void setMailingfrom(int mailingfrom) {
		this.mailingfrom = mailingfrom;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<ProductOrderDetailList> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductOrderDetailList> productList) {
		this.productList = productList;
	}
}
