/*
 * Holds a result string and a list of Comment items; both start null, and the setters store the
 * given references as they are.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class CommentList {
	private String result;
	private List<Comment> commentList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
