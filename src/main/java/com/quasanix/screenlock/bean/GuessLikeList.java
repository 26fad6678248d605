/*
 * Holds a result string and a list of Goods under GYLListJson, whose capitalised field name
 * carries into the getter and setter names.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class GuessLikeList {
	private String result;
	private List<Goods> GYLListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Goods> getGYLListJson() {
		return GYLListJson;
	}

	public void setGYLListJson(List<Goods> GYLListJson) {
		this.GYLListJson = GYLListJson;
	}
}
