/*
 * Holds one merchant entry: its id, logo, name and intro, each set and returned unchanged with no
 * checks. ShopList carries a list of these in its eListJson field.
 */
package com.quasanix.screenlock.bean;

public class Shop {
	private int eid;
	private String logo;
	private String enterpriseName;
	private String intro;

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
