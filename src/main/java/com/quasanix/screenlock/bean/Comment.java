/*
 * Tree-shaped comment record in which each Comment can hold further Comment objects in
 * secCommentList, so replies nest to whatever depth the data gives. The class has only getters and
 * setters.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * star is a number in text, e.g. "4.5". secCommentList holds the replies; beReplyName is set on a reply to a reply.
 */
public class Comment {
	private int cid;
	/**
	 * userid is kept as a String, unlike the int cid.
	 */
	private String userid;
	private String username;
	private String logo;
	private String content;
	private String createTime;
	/**
	 * Stored as text, so any arithmetic on the rating needs parsing first, for example
	 * Float.parseFloat("4.5").
	 */
	private String star;
	private String beReplyName;
	/**
	 * Null until set, so a comment with no replies may hold either null or an empty list,
	 * depending on what was set.
	 */
	private List<Comment> secCommentList;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getBeReplyName() {
		return beReplyName;
	}

	public void setBeReplyName(String beReplyName) {
		this.beReplyName = beReplyName;
	}

	public List<Comment> getSecCommentList() {
		return secCommentList;
	}

	public void setSecCommentList(List<Comment> secCommentList) {
		this.secCommentList = secCommentList;
	}
}
