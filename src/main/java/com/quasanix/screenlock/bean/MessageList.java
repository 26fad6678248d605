/*
 * Groups a result string with three lists of Message, named data, onsales and tradings, each null
 * until set and stored by reference.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class MessageList {
	private String result;
	/**
	 * Holds the same Message type as the other two lists.
	 */
	private List<Message> data;
	private List<Message> onsales;
	private List<Message> tradings;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<Message> getData() {
		return data;
	}
	public void setData(List<Message> data) {
		this.data = data;
	}
	public List<Message> getOnsales() {
		return onsales;
	}
	public void setOnsales(List<Message> onsales) {
		this.onsales = onsales;
	}
	public List<Message> getTradings() {
		return tradings;
	}
	public void setTradings(List<Message> tradings) {
		this.tradings = tradings;
	}
}
