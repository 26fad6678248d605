/*
 * Runs three merchant jobs end to end as the merchant who owns store 1. Each result is checked on
 * screen, through toasts, list text or the top activity, and in the server rows read with row.
 * Each test opens the merchant home first and then taps and types in the order a user would, so
 * every assertion sees the state left by the steps before it.
 */
package com.quasanix.screenlock.advertising;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.exchange.ProductDeliveryActivity;
import com.quasanix.screenlock.advertising.exchange.UnshippedProductOrderFragment2;
import com.quasanix.screenlock.advertising.setings.StoreDelSettingsActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** Voucher codes, product orders and closing the store: the rules they rest on. */
public class OrdersTest extends MerchantBase {

    @Test
    public void voucherCodeMustBeThisStoresAndUnused() throws Exception {
        // The three submits hit the voucher rules in order: an empty field, a code that was
        // already verified, and a code that matches no voucher.
        merchantHome("13800000004");
        tap(R.id.tv_q_a);
        tap(R.id.btn_submit);
        assertEquals("请输入代金券号", toast());
        type(R.id.et_verification, "100000000002");
        tap(R.id.btn_submit);
        assertEquals("该代金券已验证过", toast());
        type(R.id.et_verification, "999999999999");
        tap(R.id.btn_submit);
        assertEquals("找不到该代金券", toast());
    }

    @Test
    public void refundFromPendingTabReturnsBuyersMoneyAndCoins() throws Exception {
        merchantHome("13800000004");
        JSONObject buyer = row("users", "id", 1);
        // Money and coin are kept as plain values before the refund, so the sums below compare the
        // buyer's rows with what the buyer had at the start.
        double money = buyer.getDoubleValue("money");
        int coin = buyer.getIntValue("coin");
        start(ProductDeliveryActivity.class, new Intent());
        tap(R.id.exchange_tab_2);
        ListView pending = null;
        // Walks every fragment of the top activity and keeps the list of the unshipped-orders
        // fragment. If that fragment is absent, pending stays null and the next line fails.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof UnshippedProductOrderFragment2) pending = (ListView) f.getView().findViewById(R.id.xListView);
        }
        assertTrue(Host.texts(pending), Host.texts(pending).contains("名称：挂耳咖啡礼盒"));
        pending.getChildAt(1).findViewById(R.id.refund).performClick();
        host.run(300);
        tapDialog(R.id.btn_exchange_yes);
        assertEquals(3, row("orders", "orderNumber", "202405030000000002").getIntValue("state"));
        // After the refund the buyer must have 19.9 more money and 200 more coins than before.
        assertEquals(money + 19.9, buyer.getDoubleValue("money"), 0.001);
        assertEquals(coin + 200, buyer.getIntValue("coin"));
        tap(R.id.exchange_tab_1);
        assertTrue(screenText(), screenText().contains("状态：退款"));
    }

    @Test
    public void closingStoreNeedsTheRightCode() throws Exception {
        merchantHome("13800000004");
        start(StoreDelSettingsActivity.class, new Intent());
        tap(R.id.btn_verification);
        type(R.id.et, "123");
        tap(R.id.tv_4);
        assertEquals("请输入6位数验证码", toast());
        String code = row("smsCodes", "phone", "13800000004").getString("code");
        // Picks a six-digit code that cannot match the stored one: a stored 111111 gives 222222,
        // and any other stored code gives 111111.
        type(R.id.et, code.equals("111111") ? "222222" : "111111");
        tap(R.id.tv_4);
        tapDialog(R.id.btn_exchange_yes);
        assertEquals("注销失败，错误码IntroductionTask02", toast());
        // A failed close leaves the store row in place and keeps the user on the close screen.
        assertNotNull(row("stores", "eid", 1));
        assertTrue(top() instanceof StoreDelSettingsActivity);
    }
}
