/*
 * Wraps a reply status string and a list of Answer entries, and both stay null until their setters
 * run.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class AnswerList {
	private String result;
	private List<Answer> questionList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<Answer> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Answer> questionList) {
		this.questionList = questionList;
	}
}
