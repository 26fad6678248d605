/*
 * Holds a result string and a list of VouchersOrderDetail entries named entOrVouList; the setter
 * stores the given list itself, not a copy.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class MerchantRefundList {
	private String result;
	private List<VouchersOrderDetail> entOrVouList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<VouchersOrderDetail> getEntOrVouList() {
		return entOrVouList;
	}

	public void setEntOrVouList(List<VouchersOrderDetail> entOrVouList) {
		this.entOrVouList = entOrVouList;
	}
}
