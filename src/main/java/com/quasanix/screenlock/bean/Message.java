/*
 * Mutable record of one message with an int id and type, a title, an enterpriseName, the message
 * text, a creation time and a link, all kept as given.
 */
package com.quasanix.screenlock.bean;

public class Message {
	private int id;
	private int type;
	private String title;
	private String enterpriseName;
	private String msg;
	/**
	 * createTime and link are plain text; nothing here parses the time or checks the link.
	 */
	private String createTime;
	private String link;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
