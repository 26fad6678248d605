/*
 * Carries a list of plain strings together with a result string; both start as null, and the
 * setter keeps the passed list reference without copying it.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ExchangeFragmentHotSearch {

	private List<String> hsListJson;
	private String result;
	
	public List<String> getHsListJson() {
		return hsListJson;
	}
	public void setHsListJson(List<String> hsListJson) {
		this.hsListJson = hsListJson;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
}
