/*
 * Holds one second-level area with its latitude, longitude and scope kept as text and stored as
 * given. A caller that needs numbers must parse them. Double.parseDouble throws
 * NumberFormatException on an empty string, so check for the whole-area case first.
 */
package com.quasanix.screenlock.bean;

/**
 * Empty latitude, longitude and scope mean the whole area.
 */
public class Vicinity2FilterList {
	private String areaName;
	private String latitude;
	private String longitude;
	private String scope;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
