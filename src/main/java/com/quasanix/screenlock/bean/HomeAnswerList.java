/*
 * Holds a result string and a list of HomeAnswer entries in qListJson, reached through
 * getqListJson and setqListJson.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class HomeAnswerList {
	private String result;
	private List<HomeAnswer> qListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<HomeAnswer> getqListJson() {
		return qListJson;
	}

	public void setqListJson(List<HomeAnswer> qListJson) {
		this.qListJson = qListJson;
	}
}
