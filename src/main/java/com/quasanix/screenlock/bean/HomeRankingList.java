/*
 * Bundles a result string with two parallel ranking sets, each made of a user rank, a count and a
 * list of HomeRanking entries. The int ranks and counts default to 0 when unset, and the two lists
 * default to null.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class HomeRankingList {
	
	private String result;
	private int userRpRank;
	private int userWkRank;
	private int robCount;
	private int wkCount;
	private List<HomeRanking> rListJson;
	private List<HomeRanking> wkListJson;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getUserRpRank() {
		return userRpRank;
	}
	public void setUserRpRank(int userRpRank) {
		this.userRpRank = userRpRank;
	}
	public int getUserWkRank() {
		return userWkRank;
	}
	public void setUserWkRank(int userWkRank) {
		this.userWkRank = userWkRank;
	}
	public int getRobCount() {
		return robCount;
	}
	public void setRobCount(int robCount) {
		this.robCount = robCount;
	}
	public int getWkCount() {
		return wkCount;
	}
	public void setWkCount(int wkCount) {
		this.wkCount = wkCount;
	}
	/**
	 * The lower-case r after get and set keeps the casing of the rListJson field in the accessor
	 * names, and setrListJson below follows the same pattern.
	 */
	public List<HomeRanking> getrListJson() {
		return rListJson;
	}
	public void setrListJson(List<HomeRanking> rListJson) {
		this.rListJson = rListJson;
	}
	public List<HomeRanking> getWkListJson() {
		return wkListJson;
	}
	public void setWkListJson(List<HomeRanking> wkListJson) {
		this.wkListJson = wkListJson;
	}


}
