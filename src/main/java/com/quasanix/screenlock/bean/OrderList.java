/*
 * Collects a result string with three order lists of distinct element types: CouponOrder,
 * ProductOrder and WithdrawalsOrder.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class OrderList {
	private String result;
	/**
	 * The accessors follow the vouchersOrderList name while the element type is CouponOrder.
	 */
	private List<CouponOrder> vouchersOrderList;
	private List<ProductOrder> productOrderList;
	/**
	 * Each list is null until its setter runs, and the setter keeps the caller's reference, so
	 * later edits to that list are visible here.
	 */
	private List<WithdrawalsOrder> withdrawalsOrderList;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<CouponOrder> getVouchersOrderList() {
		return vouchersOrderList;
	}
	public void setVouchersOrderList(List<CouponOrder> vouchersOrderList) {
		this.vouchersOrderList = vouchersOrderList;
	}
	public List<ProductOrder> getProductOrderList() {
		return productOrderList;
	}
	public void setProductOrderList(List<ProductOrder> productOrderList) {
		this.productOrderList = productOrderList;
	}
	public List<WithdrawalsOrder> getWithdrawalsOrderList() {
		return withdrawalsOrderList;
	}
	public void setWithdrawalsOrderList(List<WithdrawalsOrder> withdrawalsOrderList) {
		this.withdrawalsOrderList = withdrawalsOrderList;
	}
	
}
