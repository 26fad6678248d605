/*
 * Holds a result string and a productList of MerchantOrder entries; the list is null until set,
 * and the setter keeps the caller's list.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class MerchantOrderList {
	private String result;
	private List<MerchantOrder> productList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<MerchantOrder> getProductList() {
		return productList;
	}

	public void setProductList(List<MerchantOrder> productList) {
		this.productList = productList;
	}
}
