/*
 * Holds a result string and a list of GiftType entries in gListJson; the accessors keep the
 * field's lowercase g right after get and set.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class GiftTypeList {
	private String result;
	private List<GiftType> gListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<GiftType> getgListJson() {
		return gListJson;
	}

	public void setgListJson(List<GiftType> gListJson) {
		this.gListJson = gListJson;
	}
}
