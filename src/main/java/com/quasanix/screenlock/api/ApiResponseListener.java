/*
 * Callback pair for Api calls; failures carry no error details.
 */
package com.quasanix.screenlock.api;

public interface ApiResponseListener<T> {
	void onRequestSuccess(T result);
	void onRequestFailure();
}
