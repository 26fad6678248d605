/*
 * Mutable record of one goods entry, used alike for coupons, products and withdrawal or recharge
 * items, carrying ids, pictures, text, a star rating, prices and a pay type.
 */
package com.quasanix.screenlock.bean;

/**
 * vid is set for a coupon, pid for a product, wid for a withdrawal or recharge item. eid stays a String
 * because the detail screen reads it as a string extra.
 */
public class Goods {
	/**
	 * id stands apart from vid, pid and wid; all four are ints that read 0 when never set, so the
	 * unused ones of a given entry hold 0.
	 */
	private int id;
	private int vid;
	private int pid;
	private int wid;
	private String eid;
	private int type;
	/**
	 * smallPic and pic are separate pictures, and neither setter copies one into the other.
	 */
	private String smallPic;
	private String pic;
	private String title;
	private String intro;
	private float star;
	/**
	 * needMoney and faceValue are floats and needCoin is an int, unlike Product, which keeps
	 * needMoney and needCoin as text.
	 */
	private float needMoney;
	private int needCoin;
	private float faceValue;
	/**
	 * payType is a raw int with no range check; it reads 0 until set.
	 */
	private int payType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

	public float getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(float faceValue) {
		this.faceValue = faceValue;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
