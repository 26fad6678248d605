/*
 * Pairs a result string with two PaymentDetails histories, one for coins and one for money, held
 * as separate lists of the same element type so both can be handled the same way.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class PaymentDetailsList {

	private String result;
	private List<PaymentDetails> coinHistory;
	private List<PaymentDetails> moneyHistory;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<PaymentDetails> getCoinHistory() {
		return coinHistory;
	}
	public void setCoinHistory(List<PaymentDetails> coinHistory) {
		this.coinHistory = coinHistory;
	}
	public List<PaymentDetails> getMoneyHistory() {
		return moneyHistory;
	}
	public void setMoneyHistory(List<PaymentDetails> moneyHistory) {
		this.moneyHistory = moneyHistory;
	}
	
	
}
