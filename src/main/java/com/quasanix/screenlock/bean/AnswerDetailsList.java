/*
 * Plain holder for one question's full data, with only getters and setters. The options sit in
 * four separate string fields, and the content pages are held in a list of AnswerDetails.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

/**
 * A question with its options A to D and its content pages; answerState 0 means not answered yet.
 * coin is the reward sent back when an answer is right.
 */
public class AnswerDetailsList {
	/**
	 * The reply status string is stored as it arrives, and nothing in this class interprets it.
	 */
	private String result;
	private String entQuestionsPic;
	/**
	 * An instance whose answerState was never set reads 0, which is the not-answered value.
	 */
	private int answerState;
	private String title;
	private String AStr;
	private String BStr;
	private String CStr;
	private String DStr;
	/**
	 * Null until set, so callers must treat an unset list differently from an empty one.
	 */
	private List<AnswerDetails> ptListJson;
	private int coin;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEntQuestionsPic() {
		return entQuestionsPic;
	}

	public void setEntQuestionsPic(String entQuestionsPic) {
		this.entQuestionsPic = entQuestionsPic;
	}

	public int getAnswerState() {
		return answerState;
	}

	public void setAnswerState(int answerState) {
		this.answerState = answerState;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The getters keep the capital letter of the field name, for example getAStr for AStr.
	 */
	public String getAStr() {
		return AStr;
	}

	public void setAStr(String AStr) {
		this.AStr = AStr;
	}

	public String getBStr() {
		return BStr;
	}

	public void setBStr(String BStr) {
		this.BStr = BStr;
	}

	public String getCStr() {
		return CStr;
	}

	public void setCStr(String CStr) {
		this.CStr = CStr;
	}

	public String getDStr() {
		return DStr;
	}

	public void setDStr(String DStr) {
		this.DStr = DStr;
	}

	public List<AnswerDetails> getPtListJson() {
		return ptListJson;
	}

	public void setPtListJson(List<AnswerDetails> ptListJson) {
		this.ptListJson = ptListJson;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
