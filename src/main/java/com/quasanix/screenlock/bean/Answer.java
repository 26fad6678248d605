/*
 * Plain holder for one entry of AnswerList's question list, with a getter and setter per field and
 * no other logic. Int fields read 0 until set, so an unset shopFav is neither of the two
 * documented values.
 */
package com.quasanix.screenlock.bean;

/**
 * shopFav is 1 when the user keeps the store as a favourite, 2 when not.
 */
public class Answer {
	private int qid;
	private int eid;
	private String questionsPic;
	private String entName;
	private int shopFav;

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public String getQuestionsPic() {
		return questionsPic;
	}

	public void setQuestionsPic(String questionsPic) {
		this.questionsPic = questionsPic;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public int getShopFav() {
		return shopFav;
	}

	public void setShopFav(int shopFav) {
		this.shopFav = shopFav;
	}
}
