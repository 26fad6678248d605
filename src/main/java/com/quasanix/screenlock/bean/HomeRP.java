/*
 * Holds two id strings, a boolean flag, two counters and a start time kept as text rather than as
 * a parsed time value.
 */
package com.quasanix.screenlock.bean;

public class HomeRP  {
	private String esid;
	private String eid;
	/**
	 * Read through isIfIn, the boolean getter form, and false until set.
	 */
	private boolean ifIn;
	/**
	 * Both counts default to 0; nothing here ties reduceCount to totalCount or checks their
	 * ranges.
	 */
	private int reduceCount;
	private int totalCount;
	private String startTimeStr;

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getReduceCount() {
		return reduceCount;
	}

	public void setReduceCount(int reduceCount) {
		this.reduceCount = reduceCount;
	}

	public String getEsid() {
		return esid;
	}
	public void setEsid(String esid) {
		this.esid = esid;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public boolean isIfIn() {
		return ifIn;
	}
	public void setIfIn(boolean ifIn) {
		this.ifIn = ifIn;
	}
	
}
