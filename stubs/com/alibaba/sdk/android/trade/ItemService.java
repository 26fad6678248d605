/* Stand-in for the Alibaba (Taobao) trade SDK (not available from any registry): opening an item page. No Taobao or Tmall
   page opens and nothing is bought: the callback gets onFailure at once, never onPaySuccess.
   webViewSettings stands for a parameter the callers always pass as null. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

public class ItemService {
    public static final int NOT_AVAILABLE = -1;

    public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback,
            Object webViewSettings, long itemId, int itemType, Map<String, String> exParams,
            TaokeParams taokeParams) {
        if (callback != null) callback.onFailure(NOT_AVAILABLE, "trade service not available");
    }
}
