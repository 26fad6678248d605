/* Stand-in for the Alibaba (Taobao) trade SDK (not available from any registry): affiliate parameters of an item page. */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
}
