/* Stand-in for the Alibaba (Taobao) trade SDK (not available from any registry): the result of initialising the SDK. */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
