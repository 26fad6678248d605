/*
 * Plain holder for one gift type with typeId, title, English title and picture, all text and all
 * null until set.
 */
package com.quasanix.screenlock.bean;

/**
 * typeId is kept as a String: it travels in a string extra.
 */
public class GiftType {
	private String typeId;
	private String title;
	/**
	 * englishTitle is a second label kept apart from title; neither setter fills in the other.
	 */
	private String englishTitle;
	private String pic;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEnglishTitle() {
		return englishTitle;
	}

	public void setEnglishTitle(String englishTitle) {
		this.englishTitle = englishTitle;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
