/* Stand-in for the Weibo SDK (not available from any registry): the Weibo client is never installed, so
   registering fails and a share request is not sent and never calls the listener. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private WeiboShareSDK() {}

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return false;
            }
        };
    }
}
