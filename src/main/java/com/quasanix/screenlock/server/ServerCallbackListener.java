package com.quasanix.screenlock.server;

/**
 * 请求回调接口
 */
public interface ServerCallbackListener<T> {

    /**
     * This method will be invoked when a request succeeds.
     * @param model Response data.
     */
    void onSuccess(T model);

    /**
     * This method will be invoked when a request fails.
     * @param errorMsg Error message.
     */
    void onFailure(String errorMsg);
}
