/*
 * Holds a result string and an entVoucherList of MerchantVerification rows; getEntVoucherList
 * returns the same list object last passed to the setter, or null.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class MerchantVerificationList {
	private String result;
	private List<MerchantVerification> entVoucherList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<MerchantVerification> getEntVoucherList() {
		return entVoucherList;
	}

	public void setEntVoucherList(List<MerchantVerification> entVoucherList) {
		this.entVoucherList = entVoucherList;
	}
}
