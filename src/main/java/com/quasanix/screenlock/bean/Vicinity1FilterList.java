/*
 * Holds a first-level area filter and its list of second-level areas. setAreaName also writes the
 * inherited name field, so code that reads FilterList's name sees the area name.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class Vicinity1FilterList extends FilterList {
	private String areaName;
	private List<Vicinity2FilterList> secondMenu;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
		// Keeps the inherited name equal to areaName, as TypeFilterList does.
		this.name = areaName;
	}

	public List<Vicinity2FilterList> getSecondMenu() {
		return secondMenu;
	}

	public void setSecondMenu(List<Vicinity2FilterList> secondMenu) {
		this.secondMenu = secondMenu;
	}
}
