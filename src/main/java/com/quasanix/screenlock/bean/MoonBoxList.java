/*
 * Holds a result string and an ibListJson list of InterestingShoppingProduct entries; the list
 * stays null until setIbListJson stores the caller's list.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class MoonBoxList {
	private String result;
	private List<InterestingShoppingProduct> ibListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<InterestingShoppingProduct> getIbListJson() {
		return ibListJson;
	}

	public void setIbListJson(List<InterestingShoppingProduct> ibListJson) {
		this.ibListJson = ibListJson;
	}
}
