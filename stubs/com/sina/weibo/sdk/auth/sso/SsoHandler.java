/* Stand-in for the Weibo SDK (not available from any registry): single sign-on. The Weibo client is never
   installed, so authorize() never completes and the listener is not called. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {}

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
