/*
 * Plain holder for one ledger row with a creation time, a remark and two amount fields.
 */
package com.quasanix.screenlock.bean;

/**
 * One ledger row: coin is filled in coin history, money in money history.
 */
public class PaymentDetails {
	private String createTime;
	private String remark;
	/**
	 * coin and money are both text, so whichever one a history does not fill stays null rather
	 * than 0.
	 */
	private String coin;
	private String money;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
