/*
 * Holds a result string with two separate lists, one of FavoriteProduct and one of Shop; either
 * list is null until its setter runs, and the setters keep the caller's list object.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class FavoriteList {
	private String result;
	private List<FavoriteProduct> productList;
	private List<Shop> shopList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<FavoriteProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<FavoriteProduct> productList) {
		this.productList = productList;
	}

	public List<Shop> getShopList() {
		return shopList;
	}

	public void setShopList(List<Shop> shopList) {
		this.shopList = shopList;
	}
}
