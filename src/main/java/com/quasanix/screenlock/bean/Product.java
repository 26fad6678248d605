/*
 * Broad mutable product record that carries a result string, ids, several names, pictures, text,
 * prices, sale and exchange counts, and three lists of strings, so it can stand for a list entry
 * or a full detail page depending on which setters are called. Every field is read and written
 * through a plain getter and setter with no checks or conversion, and unset fields stay null or 0.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * needMoney, needCoin and star are numbers in text; callers compare money and coin with "0" and parse star.
 * eid is the store id in text.
 */
public class Product {
	private String result;
	/**
	 * id and pid are separate ints; both read 0 when not set, so a caller must know which one a
	 * given source fills.
	 */
	private int id;
	private int pid;
	private int type;
	private String eid;
	/**
	 * smallPic and enterprisePic are separate picture strings; neither getter falls back to the
	 * other when one is null.
	 */
	private String smallPic;
	private String enterprisePic;
	/**
	 * productName, vochersName, enterName, enterpriseName, title and name are six independent
	 * strings; no accessor picks among them, so the caller chooses which one to show.
	 */
	private String productName;
	private String vochersName;
	private String enterName;
	private String enterpriseName;
	private String title;
	private String name;
	private String intro;
	private String url;
	/**
	 * needMoney and needCoin are text, so a check against "0" is a string comparison: a value of
	 * "0.00" is not equal to "0" even though it parses to the same number.
	 */
	private String needMoney;
	private String needCoin;
	/**
	 * A star of "4.5" becomes 4.5 once parsed; a null star has to be handled before parsing.
	 */
	private String star;
	private String marketPrice;
	/**
	 * exchangeTimes, exchangeCounts, isExchange, commentNum and totalSale are ints that read 0
	 * when not set; isExchange is an int, not a boolean.
	 */
	private int exchangeTimes;
	private int exchangeCounts;
	private int isExchange;
	private int commentNum;
	private int totalSale;
	/**
	 * picList, detailPicList and detailList are three separate lists of strings; each is null
	 * until set, and each getter returns the stored list itself.
	 */
	private List<String> picList;
	private List<String> detailPicList;
	private List<String> detailList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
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

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getEnterprisePic() {
		return enterprisePic;
	}

	public void setEnterprisePic(String enterprisePic) {
		this.enterprisePic = enterprisePic;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getVochersName() {
		return vochersName;
	}

	public void setVochersName(String vochersName) {
		this.vochersName = vochersName;
	}

	public String getEnterName() {
		return enterName;
	}

	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNeedMoney() {
		return needMoney;
	}

	public void setNeedMoney(String needMoney) {
		this.needMoney = needMoney;
	}

	public String getNeedCoin() {
		return needCoin;
	}

	public void setNeedCoin(String needCoin) {
		this.needCoin = needCoin;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getExchangeTimes() {
		return exchangeTimes;
	}

	public void setExchangeTimes(int exchangeTimes) {
		this.exchangeTimes = exchangeTimes;
	}

	public int getExchangeCounts() {
		return exchangeCounts;
	}

	public void setExchangeCounts(int exchangeCounts) {
		this.exchangeCounts = exchangeCounts;
	}

	public int getIsExchange() {
		return isExchange;
	}

	public void setIsExchange(int isExchange) {
		this.isExchange = isExchange;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getTotalSale() {
		return totalSale;
	}

	public void setTotalSale(int totalSale) {
		this.totalSale = totalSale;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public List<String> getDetailPicList() {
		return detailPicList;
	}

	public void setDetailPicList(List<String> detailPicList) {
		this.detailPicList = detailPicList;
	}

	public List<String> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<String> detailList) {
		this.detailList = detailList;
	}
}
