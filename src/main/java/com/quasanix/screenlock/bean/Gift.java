/*
 * Plain holder for one gift with an int id and a text picture, title and price; price is text, so
 * any numeric use needs parsing.
 */
package com.quasanix.screenlock.bean;

public class Gift {
	private int id;
	private String pic;
	private String title;
	private String price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
