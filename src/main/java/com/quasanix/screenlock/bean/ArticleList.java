/*
 * Wraps a reply status and a list of Article. The getter and setter keep the lower-case a, as in
 * getaListJson.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ArticleList {
	private String result;
	private List<Article> aListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Article> getaListJson() {
		return aListJson;
	}

	public void setaListJson(List<Article> aListJson) {
		this.aListJson = aListJson;
	}
}
