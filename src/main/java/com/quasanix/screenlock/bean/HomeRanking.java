/*
 * One ranking row with a logo, a username and two int totals.
 */
package com.quasanix.screenlock.bean;

public class HomeRanking {
	private String logo;
	private String username;
	/**
	 * The two counts use underscore names, which carry into accessor names such as
	 * getTotal_rp_count; both read 0 until set.
	 */
	private int total_rp_count;
	private int total_wk_count;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getTotal_rp_count() {
		return total_rp_count;
	}

	public void setTotal_rp_count(int total_rp_count) {
		this.total_rp_count = total_rp_count;
	}

	public int getTotal_wk_count() {
		return total_wk_count;
	}

	public void setTotal_wk_count(int total_wk_count) {
		this.total_wk_count = total_wk_count;
	}
}
