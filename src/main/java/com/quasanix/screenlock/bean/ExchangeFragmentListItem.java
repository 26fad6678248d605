/*
 * Mutable row model for the exchange list, carrying display text, a picture, a price in coin, a
 * star rating and ids, plus two flags that decide how the row is treated.
 */
package com.quasanix.screenlock.bean;

/**
 * One row of the exchange list: item is true for a goods row, false for an ad or divider row; coupon
 * tells a coupon from a product.
 */
public class ExchangeFragmentListItem {
	/**
	 * Defaults to false, so a row whose setItem is never called counts as an ad or divider row.
	 */
	private boolean item;
	/**
	 * Also false by default, which reads as a product rather than a coupon.
	 */
	private boolean coupon;
	private String pic;
	private String title;
	private String content;
	/**
	 * coin is text here, unlike the int coin fields of other beans in this package, so callers
	 * show it as given.
	 */
	private String coin;
	private float star;
	private int id;
	private int type;
	/**
	 * eid and uid are Strings, while id, type and jumpType are ints that read 0 when never set.
	 */
	private String eid;
	private String uid;
	private String describ;
	private int jumpType;

	public boolean isItem() {
		return item;
	}

	public void setItem(boolean item) {
		this.item = item;
	}

	public boolean isCoupon() {
		return coupon;
	}

	public void setCoupon(boolean coupon) {
		this.coupon = coupon;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDescrib() {
		return describ;
	}

	public void setDescrib(String describ) {
		this.describ = describ;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}
}
