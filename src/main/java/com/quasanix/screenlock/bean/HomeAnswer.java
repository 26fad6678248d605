/*
 * Plain holder for one home entry with an int qid, a picture, an entName string and an int coin
 * amount, all read and set through accessors.
 */
package com.quasanix.screenlock.bean;

public class HomeAnswer {
	private int qid;
	private String quadranglePic;
	private String entName;
	private int coin;

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public String getQuadranglePic() {
		return quadranglePic;
	}

	public void setQuadranglePic(String quadranglePic) {
		this.quadranglePic = quadranglePic;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
