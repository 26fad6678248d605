/*
 * Holds a result string and a list of HomeRP entries in rListJson; the list is null until
 * setrListJson is called.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class HomeRPList {
	private String result;
	private List<HomeRP> rListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<HomeRP> getrListJson() {
		return rListJson;
	}

	public void setrListJson(List<HomeRP> rListJson) {
		this.rListJson = rListJson;
	}
}
