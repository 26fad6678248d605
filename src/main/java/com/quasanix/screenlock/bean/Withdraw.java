/*
 * Holds a withdrawal reply as two strings, result and msg, each stored and returned unchanged.
 */
package com.quasanix.screenlock.bean;

public class Withdraw {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
