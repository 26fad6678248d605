/*
 * Holds the filter choices for a shop list: a result string, a list of TypeFilterList industry
 * entries and a list of city strings. The setters store the lists by reference, and the getters
 * return them unchanged.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * Each cityList entry reads "name-pinyin".
 */
public class ShopFilter {
	private String result;
	private List<TypeFilterList> industry;
	private List<String> cityList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<TypeFilterList> getIndustry() {
		return industry;
	}

	public void setIndustry(List<TypeFilterList> industry) {
		this.industry = industry;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public void setCityList(List<String> cityList) {
		this.cityList = cityList;
	}
}
