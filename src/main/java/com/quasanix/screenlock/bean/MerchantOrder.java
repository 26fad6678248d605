/*
 * Mutable record of one order as a merchant sees it, holding order number, product name, picture,
 * cost in coin and money, a count, creation time, mailingForm text and a state.
 */
package com.quasanix.screenlock.bean;

public class MerchantOrder {
	/**
	 * Field names here are all lowercase, such as ordernumber and createtime, unlike the
	 * camel-case names in CouponOrder and ProductOrder.
	 */
	private String ordernumber;
	private String productname;
	private String pic;
	private int costcoin;
	/**
	 * costmoney is a float and costcoin an int; count is a separate int, and nothing here
	 * multiplies it into either cost.
	 */
	private float costmoney;
	private int count;
	private String createtime;
	private String mailingForm;
	private int state;

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getCostcoin() {
		return costcoin;
	}

	public void setCostcoin(int costcoin) {
		this.costcoin = costcoin;
	}

	public float getCostmoney() {
		return costmoney;
	}

	public void setCostmoney(float costmoney) {
		this.costmoney = costmoney;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMailingForm() {
		return mailingForm;
	}

	public void setMailingForm(String mailingForm) {
		this.mailingForm = mailingForm;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
