/* Stand-in for the Alibaba (Taobao) trade SDK (not available from any registry): a completed purchase (never produced). */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
