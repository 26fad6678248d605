/*
 * Mutable record of one favorited product with an id, picture, title, name, star rating and its
 * price in money and coin.
 */
package com.quasanix.screenlock.bean;

public class FavoriteProduct {
	private int id;
	private String smallPic;
	private String title;
	private String name;
	private float star;
	/**
	 * Both prices are numbers here, needMoney a float and needCoin an int, while Product keeps the
	 * same names as text, so moving values between them needs a conversion.
	 */
	private float needMoney;
	private int needCoin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public float getNeedMoney() {
		return needMoney;
	}

	public void setNeedMoney(float needMoney) {
		this.needMoney = needMoney;
	}

	public int getNeedCoin() {
		return needCoin;
	}

	public void setNeedCoin(int needCoin) {
		this.needCoin = needCoin;
	}
}
