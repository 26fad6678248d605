/* Stand-in for the Alibaba (Taobao) trade SDK (not available from any registry): initialisation always reports failure
   ("not available"); getService hands out the stand-in services (only ItemService exists). */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.ItemService;

public class AlibabaSDK {
    private static final ItemService ITEM_SERVICE = new ItemService();

    private AlibabaSDK() {}

    public static void asyncInit(Context context, InitResultCallback callback) {
        if (callback != null) callback.onFailure(-1, "not available");
    }

    public static <T> T getService(Class<T> type) {
        if (type == ItemService.class) return type.cast(ITEM_SERVICE);
        return null;
    }
}
