/* Stand-in for the Weibo SDK (not available from any registry): open-API requests. Nothing is sent: a
   request is never answered and the listener is not called, as no sign-in ever completes. */
package com.sina.weibo.sdk.net;

import android.content.Context;

public class AsyncWeiboRunner {
    private final Context context;

    public AsyncWeiboRunner(Context context) {
        this.context = context;
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {}
}
