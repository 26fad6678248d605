/*
 * Pairs a result string with two lists whose elements are both Goods, so a consumer can handle
 * either list with the same element code.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ExchangeGoodsList {

	private String result;
	private List<Goods> goodsJson;
	/**
	 * Starts null, like goodsJson, until its setter is called.
	 */
	private List<Goods> withdrawalsOrderList;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<Goods> getGoodsJson() {
		return goodsJson;
	}
	public void setGoodsJson(List<Goods> goodsJson) {
		this.goodsJson = goodsJson;
	}
	public List<Goods> getWithdrawalsOrderList() {
		return withdrawalsOrderList;
	}
	public void setWithdrawalsOrderList(List<Goods> withdrawalsOrderList) {
		this.withdrawalsOrderList = withdrawalsOrderList;
	}
	
	
}
