/*
 * Groups a result string with three lists of filter entries. Each setter keeps the exact list
 * reference it is given, and each getter returns that same reference, so changes made through a
 * returned list show up in this object.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class ExchangeFilterList {
	private String result;
	private List<Vicinity1FilterList> atListJson;
	/**
	 * Entries here are TypeFilterList objects, whose inherited name field is kept equal to
	 * industryName by its setter.
	 */
	private List<TypeFilterList> inListJson;
	private List<PriceFilterList> citListJson;
	
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	public List<Vicinity1FilterList> getAtListJson() {
		return atListJson;
	}
	public void setAtListJson(List<Vicinity1FilterList> atListJson) {
		this.atListJson = atListJson;
	}
	public List<TypeFilterList> getInListJson() {
		return inListJson;
	}
	public void setInListJson(List<TypeFilterList> inListJson) {
		this.inListJson = inListJson;
	}
	public List<PriceFilterList> getCitListJson() {
		return citListJson;
	}
	public void setCitListJson(List<PriceFilterList> citListJson) {
		this.citListJson = citListJson;
	}
}
