/*
 * Pairs a result string with a list of Shop entries. The accessors are spelled geteListJson and
 * seteListJson, following the field name.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ShopList {
	private String result;
	private List<Shop> eListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Shop> geteListJson() {
		return eListJson;
	}

	public void seteListJson(List<Shop> eListJson) {
		this.eListJson = eListJson;
	}
}
