/*
 * Response object for one goods page, holding a result string, title, price and intro text, the
 * size and pid values, a list of AdvPic banner entries and a list of detail picture strings.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * size is 1 for a Taobao item, 2 for a Tmall one; pid is the numeric item id in text.
 */
public class GiftStreetGoods {
	private String result;
	private String title;
	private String price;
	private String intro;
	private int size;
	private String pid;
	/**
	 * Each AdvPic wraps a single advPic string, so banner entries are read through getAdvPic
	 * rather than as plain strings like detailsPic.
	 */
	private List<AdvPic> bannerList;
	private List<String> detailsPic;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<AdvPic> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<AdvPic> bannerList) {
		this.bannerList = bannerList;
	}

	public List<String> getDetailsPic() {
		return detailsPic;
	}

	public void setDetailsPic(List<String> detailsPic) {
		this.detailsPic = detailsPic;
	}

	/**
	 * Static nested, so it can be built without an outer GiftStreetGoods instance.
	 */
	public static class AdvPic {
		private String advPic;

		public String getAdvPic() {
			return advPic;
		}

		public void setAdvPic(String advPic) {
			this.advPic = advPic;
		}
	}
}
