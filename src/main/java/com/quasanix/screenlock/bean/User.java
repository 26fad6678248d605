/*
 * Holds the signed-in user's profile and balances as plain fields: identity and contact text,
 * several codes, payment-account text, money as a double, coin counts, task progress and merchant
 * fields. Each accessor stores or returns its field unchanged, with no range or null checks. Ints
 * read 0 and Strings read null until they are set. Accessor names keep the underscore spelling of
 * their fields, as in getUser_level and setTask_percent.
 */
package com.quasanix.screenlock.bean;

/**
 * eid is 0 for a user who is no merchant. task_percent runs 0 to 100.
 */
public class User {
	private String result;
	/**
	 * The id is a String here, while the merchant id eid below is an int.
	 */
	private String id;
	private String mobile;
	private String nickname;
	private String sex;
	private String birthday;
	private String alipaypay;
	private String inviteCode;
	private String sirCode;
	private String bossCode;
	private String address;
	/**
	 * A double cannot hold every decimal exactly: 0.1 + 0.2 gives 0.30000000000000004. Round or
	 * format the value before showing or comparing it.
	 */
	private double money;
	/**
	 * The coin balance and the coin counts below are whole numbers, unlike money.
	 */
	private int coin;
	private String mobilecheck;
	private String headPortrait;
	private String wxpay;
	private String realName;
	private String payWayState;
	private int user_level;
	private int task_day;
	private int coin_today;
	/**
	 * The setter does not enforce the 0 to 100 range: setTask_percent(150) stores 150 unchanged,
	 * so code drawing progress has to clamp the value itself.
	 */
	private int task_percent;
	private int leave_coin;
	/**
	 * Because eid is an int, it reads 0 both when 0 was set and when nothing was set. This class
	 * cannot tell those two cases apart.
	 */
	private int eid;
	private int entState;
	private String changeHeadPortrait;
	private int remainCount;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAlipaypay() {
		return alipaypay;
	}

	public void setAlipaypay(String alipaypay) {
		this.alipaypay = alipaypay;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getSirCode() {
		return sirCode;
	}

	public void setSirCode(String sirCode) {
		this.sirCode = sirCode;
	}

	public String getBossCode() {
		return bossCode;
	}

	public void setBossCode(String bossCode) {
		this.bossCode = bossCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getMobilecheck() {
		return mobilecheck;
	}

	public void setMobilecheck(String mobilecheck) {
		this.mobilecheck = mobilecheck;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getWxpay() {
		return wxpay;
	}

	public void setWxpay(String wxpay) {
		this.wxpay = wxpay;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPayWayState() {
		return payWayState;
	}

	public void setPayWayState(String payWayState) {
		this.payWayState = payWayState;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getTask_day() {
		return task_day;
	}

	public void setTask_day(int task_day) {
		this.task_day = task_day;
	}

	public int getCoin_today() {
		return coin_today;
	}

	public void setCoin_today(int coin_today) {
		this.coin_today = coin_today;
	}

	public int getTask_percent() {
		return task_percent;
	}

	public void setTask_percent(int task_percent) {
		this.task_percent = task_percent;
	}

	public int getLeave_coin() {
		return leave_coin;
	}

	public void setLeave_coin(int leave_coin) {
		this.leave_coin = leave_coin;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getEntState() {
		return entState;
	}

	public void setEntState(int entState) {
		this.entState = entState;
	}

	public String getChangeHeadPortrait() {
		return changeHeadPortrait;
	}

	public void setChangeHeadPortrait(String changeHeadPortrait) {
		this.changeHeadPortrait = changeHeadPortrait;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}
}
