package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * toListJson (today) and yeListJson (the day before) come from the server; data (a date label) and list are filled by the store screen, one
 * StoreNewGoods per day shown.
 */
public class StoreNewGoods {
	private String result;
	private List<Product> toListJson;
	private List<Product> yeListJson;
	private String data;
	private List<Product> list;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Product> getToListJson() {
		return toListJson;
	}

	public void setToListJson(List<Product> toListJson) {
		this.toListJson = toListJson;
	}

	public List<Product> getYeListJson() {
		return yeListJson;
	}

	public void setYeListJson(List<Product> yeListJson) {
		this.yeListJson = yeListJson;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<Product> getList() {
		return list;
	}

	public void setList(List<Product> list) {
		this.list = list;
	}
}
