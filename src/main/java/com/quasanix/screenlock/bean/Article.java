package com.quasanix.screenlock.bean;

/**
 * gaid is kept as a String: it travels in a string extra.
 */
public class Article {
	private String gaid;
	private String title;
	private String coverPic;

	public String getGaid() {
		return gaid;
	}

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}
}
