/*
 * Holds one store's detail page: its name, logo, banner, carousel pictures, rating text, three
 * counts, intro, phone and url, plus a result string. Every accessor stores or returns its field
 * unchanged, with no parsing, checks or copying.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * star is a number in text, e.g. "4.5".
 */
public class Store {
	private String result;
	private String enterpriseName;
	private String logo;
	private String banner;
	/**
	 * The setter keeps the caller's list itself, so changes made to that list later show through
	 * getCarouselPicArray.
	 */
	private List<String> carouselPicArray;
	/**
	 * Callers must parse the rating themselves: Float.parseFloat("4.5") gives 4.5f. A null or
	 * non-numeric value throws when parsed.
	 */
	private String star;
	/**
	 * The three counts are ints, so an unset count reads as 0 rather than null.
	 */
	private int allCount;
	private int everyCount;
	private int hotCount;
	private String intro;
	private String tel;
	private String url;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public List<String> getCarouselPicArray() {
		return carouselPicArray;
	}

	public void setCarouselPicArray(List<String> carouselPicArray) {
		this.carouselPicArray = carouselPicArray;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public int getEveryCount() {
		return everyCount;
	}

	public void setEveryCount(int everyCount) {
		this.everyCount = everyCount;
	}

	public int getHotCount() {
		return hotCount;
	}

	public void setHotCount(int hotCount) {
		this.hotCount = hotCount;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
