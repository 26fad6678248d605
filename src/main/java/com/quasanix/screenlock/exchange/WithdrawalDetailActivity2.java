package com.quasanix.screenlock.exchange;

/**
 * 提现详情页，由提现列表（ExchangeWithdrawalFragment/2）和优惠订单页打开，extra "wid"（int）。
 * 与 WithdrawalDetailActivity 是同一个页面：读取同一个 "wid"，显示详情并提交提现申请，全部沿用它的实现。
 */
public class WithdrawalDetailActivity2 extends WithdrawalDetailActivity {
}
