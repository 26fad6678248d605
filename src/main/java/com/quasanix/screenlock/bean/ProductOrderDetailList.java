/*
 * One order line with a productId, a picture, a product name and a unit price in money and coin.
 */
package com.quasanix.screenlock.bean;

public class ProductOrderDetailList {
	private int productId;
	private String smallPic;
	private String productName;
	/**
	 * simpleMoney is a float here while CouponOrder keeps simpleMoney as text, so the same name
	 * needs different handling in the two classes.
	 */
	private float simpleMoney;
	private int simpleCoin;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getSimpleMoney() {
		return simpleMoney;
	}

	public void setSimpleMoney(float simpleMoney) {
		this.simpleMoney = simpleMoney;
	}

	public int getSimpleCoin() {
		return simpleCoin;
	}

	public void setSimpleCoin(int simpleCoin) {
		this.simpleCoin = simpleCoin;
	}
}
