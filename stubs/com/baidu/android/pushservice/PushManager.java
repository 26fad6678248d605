/* Stand-in for the Baidu push SDK (not available from any registry): push is never started and
   no message ever arrives. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private PushManager() {}

    public static void startWork(Context context, int loginType, String apiKey) {}

    public static void stopWork(Context context) {}
}
