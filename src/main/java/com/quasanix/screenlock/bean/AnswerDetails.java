package com.quasanix.screenlock.bean;

/**
 * One content page of a question: a text line and a picture URL.
 */
public class AnswerDetails {
	private String text;
	private String pic;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
