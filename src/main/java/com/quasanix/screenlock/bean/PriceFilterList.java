package com.quasanix.screenlock.bean;

/**
 * min and max of -1 mean any price.
 */
public class PriceFilterList extends FilterList {
	private int min;
	private int max;
	private String text;

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// Keeps the inherited name equal to text, as TypeFilterList does.
		this.name = text;
	}
}
