/*
 * Covers the withdrawal list reached from the exchange tab: a phone top-up, an Alipay withdrawal
 * that first binds a payout account, the profile check that sends an incomplete user to the
 * account screen, and the balance and daily-count limits. Each step is checked both on screen and
 * in the server store's user and order rows. grid() and user() look up the top screen's option
 * grid and a user row again on every call, because the top screen changes between steps.
 */
package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;

import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.fragment.ExchangeBase;

import org.junit.Test;

/** Withdrawals and phone top-ups from the 趣换 tab, with binding a payout account. */
public class WithdrawJobsTest extends ExchangeBase {

    private AdapterView<?> grid() {
        return (AdapterView<?>) host.top().findViewById(R.id.gv_content);
    }

    private JSONObject user(int id) {
        return server.store.find("users", "id", id);
    }

    @Test
    public void topUpThenWithdrawAfterBindingAnAlipayAccount() throws Exception {
        // user 4: complete profile, 100 yuan, no payout account yet
        loginAs("13800000004");
        // Gives the login flow two seconds of run time before the tab is opened.
        host.run(2000);
        openTab();
        assertTrue(tap(R.id.tv_withdrawal) instanceof WithdrawalListActivity);
        assertTrue(screenText().contains("我的余额￥:100.00"));
        // The options are matched in grid order as one joined string.
        assertTrue(rowsText(grid()).contains("支付宝提现10元\n支付宝提现50元\n话费充值10元"));
        // phone top-up
        assertTrue(tapRow(grid(), positionOf(grid(), "话费充值10元")) instanceof RechargeActivity);
        assertTrue(screenText().contains("13800000004"));
        tap(R.id.tv_confirm);
        assertEquals("充值成功", toast());
        assertTrue(host.top() instanceof WithdrawalListActivity);
        assertTrue(screenText().contains("我的余额￥:90.00"));
        // The 10-yuan top-up takes the balance from 100.00 to 90.00; the stored double is compared
        // with a 0.001 tolerance.
        assertEquals(90, user(4).getDoubleValue("money"), 0.001);
        // withdrawal to Alipay: bind the account first
        assertTrue(tapRow(grid(), positionOf(grid(), "支付宝提现10元")) instanceof WithdrawActivity);
        assertTrue(screenText().contains("支付宝提现\n提现账号\n未绑定"));
        assertTrue(tap(R.id.tv_bind) instanceof BindWithdrawNumActivity);
        tap(R.id.tv_ok);
        assertEquals("支付宝不能为空", toast());
        type(R.id.et_num, "boss@example.com");
        type(R.id.et_name, "陈老板");
        tap(R.id.tv_ok);
        assertTrue(dialogText().contains("提现账号绑定后不得修改"));
        // Confirming the warning dialog returns to the withdrawal screen, which now shows the
        // bound account and name.
        assertTrue(tapDialog(POSITIVE) instanceof WithdrawActivity);
        assertEquals("绑定成功", toast());
        assertEquals("boss@example.com", user(4).getString("alipaypay"));
        assertTrue(screenText().contains("boss@example.com\n真实姓名\n陈老板"));
        tap(R.id.tv_confirm);
        assertEquals("提现申请已提交", toast());
        assertTrue(host.top() instanceof WithdrawalListActivity);
        assertTrue(screenText().contains("我的余额￥:80.00"));
        assertEquals(80, user(4).getDoubleValue("money"), 0.001);
        // The top-up and the withdrawal each leave an order of type 17 or higher for user 4, two
        // in all.
        assertEquals(2, server.store.all("orders", o -> o.getIntValue("uid") == 4 && o.getIntValue("type") >= 17).size());
        // the goods recommended under the list open as what they are (here a coupon)
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.xListView);
        // The coupon row is found by its usage note, and it opens the local goods detail for the
        // hot-pot coupon.
        assertTrue(tapRow(list, positionOf(list, "周一至周五可用")) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("火锅100元券"));
    }

    @Test
    public void incompleteProfileIsSentToTheAccountScreen() throws Exception {
        // user 2's profile has no address: the dialog sends her to complete it
        loginAs("13800000002");
        host.run(2000);
        openTab();
        tap(R.id.tv_withdrawal);
        // Row 0 is enough: for this user the profile dialog appears instead of an option screen.
        tapRow(grid(), 0);
        assertTrue(dialogText().contains("您的个人资料不完善，是否前去完善？"));
        assertTrue(tapDialog(POSITIVE) instanceof MyAccountActivity);
    }

    @Test
    public void withdrawalsStopAtTheBalanceAndTheDailyLimit() throws Exception {
        // user 1 has 50.50 yuan and an Alipay account
        openExchangeTab();
        tap(R.id.tv_withdrawal);
        // Three 10-yuan withdrawals take user 1 from 50.50 to 20.50.
        for (int i = 0; i < 3; i++) {
            tapRow(grid(), positionOf(grid(), "支付宝提现10元"));
            tap(R.id.tv_confirm);
            assertEquals("提现申请已提交", toast());
        }
        assertEquals(20.5, user(1).getDoubleValue("money"), 0.001);
        // 50 yuan is more than the remaining 20.50, so it is refused with the balance toast;
        // back() then leaves the open withdrawal screen.
        tapRow(grid(), positionOf(grid(), "支付宝提现50元"));
        tap(R.id.tv_confirm);
        assertEquals("余额不足", toast());
        back();
        // A fourth 10-yuan request would fit within the 20.50 balance but is refused by the
        // daily-count limit, and the balance is left as it was.
        tapRow(grid(), positionOf(grid(), "支付宝提现10元"));
        tap(R.id.tv_confirm);
        assertTrue(dialogText().contains("提现失败\n今日提现次数已达上限"));
        assertEquals(20.5, user(1).getDoubleValue("money"), 0.001);
    }
}
