/*
 * Holds a reply status string and a check code string, each with a getter and setter and each null
 * until set.
 */
package com.quasanix.screenlock.bean;

public class CheckCode {
	private String result;
	private String checkCode;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
