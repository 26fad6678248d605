/*
 * Holds a result string and three separate Product lists, pListJson, productList and GYLListJson.
 * Each has its own accessors and none falls back to another, so a caller reads the one the
 * response filled and finds the others null.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ProductList {
	private String result;
	private List<Product> pListJson;
	private List<Product> productList;
	private List<Product> GYLListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Product> getpListJson() {
		return pListJson;
	}

	public void setpListJson(List<Product> pListJson) {
		this.pListJson = pListJson;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public List<Product> getGYLListJson() {
		return GYLListJson;
	}

	public void setGYLListJson(List<Product> GYLListJson) {
		this.GYLListJson = GYLListJson;
	}
}
