/*
 * Describes one item together with the result string and the user's total money, mixing text
 * prices, int codes, counters and three string lists for pictures and details. Prices, money and
 * the mail fee are kept as strings, so any arithmetic needs parsing first. Every getter returns
 * the stored value or reference as is, and every setter stores it without checks.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class InterestingGoods {
	private String result;
	/**
	 * Held as text like the price fields below, so numeric comparisons with them need both sides
	 * parsed.
	 */
	private String userTotalMoney;
	private int id;
	private String name;
	private String marketPrice;
	private String simplePrice;
	private String simplePic;
	private String intro;
	/**
	 * Starts at 0 and is never incremented here; it changes only through its setter.
	 */
	private int exchangeCounts;
	/**
	 * type, mailingForm and isExchange are int codes whose meanings are not defined here; each is
	 * 0 until set.
	 */
	private int type;
	private int mailingForm;
	/**
	 * Text, so an empty or non-numeric fee passes through unchanged.
	 */
	private String mailFee;
	private String enterpriseName;
	private int isExchange;
	/**
	 * The three lists start null, not empty, so callers must check before iterating.
	 */
	private List<String> detailsPic;
	private List<String> detailList;
	private List<String> bannerList;

	public List<String> getDetailsPic() {
		return detailsPic;
	}

	public void setDetailsPic(List<String> detailsPic) {
		this.detailsPic = detailsPic;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}
	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}
	public String getSimplePic() {
		return simplePic;
	}
	public void setSimplePic(String simplePic) {
		this.simplePic = simplePic;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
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
	public int getMailingForm() {
		return mailingForm;
	}
	public void setMailingForm(int mailingForm) {
		this.mailingForm = mailingForm;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserTotalMoney() {
		return userTotalMoney;
	}
	public void setUserTotalMoney(String userTotalMoney) {
		this.userTotalMoney = userTotalMoney;
	}
	public String getMailFee() {
		return mailFee;
	}
	public void setMailFee(String mailFee) {
		this.mailFee = mailFee;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getSimplePrice() {
		return simplePrice;
	}

	public void setSimplePrice(String simplePrice) {
		this.simplePrice = simplePrice;
	}

	public List<String> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<String> bannerList) {
		this.bannerList = bannerList;
	}

	public List<String> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<String> detailList) {
		this.detailList = detailList;
	}


}
