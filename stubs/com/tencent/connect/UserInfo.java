/* Stand-in for the QQ SDK (not available from any registry): the signed-in user's profile. No session ever
   exists, so getUserInfo never completes and the listener is not called. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {}
}
