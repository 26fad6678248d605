/*
 * Tests the 趣购 tab and the purchase of interesting goods, from detail screen through order, buyer
 * details and payment. The helpers open the tab and dismiss its guide, use up a user's daily
 * chances by creating three server orders, and pick out the user's latest order of type 6 from the
 * store. With chances left, the tab shows a web page whose hooks the tests call directly. Without
 * chances, it shows a countdown, more products and the moon box. The tests check toasts, order
 * records and the users' coin and money balances.
 */
package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.InterestingGoodsDetailActivity;
import com.quasanix.screenlock.activity.InterestingGoodsOrderActivity;
import com.quasanix.screenlock.activity.InterestingGoodsOrderPayActivity;
import com.quasanix.screenlock.activity.InterestingGoodsOrderUserInfoActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.LocalGoodsOrderUserInfoActivity;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MoonBoxActivity;

import org.junit.Test;

/** The 趣购 tab: web page or countdown, more products, moon box; buying interesting goods. */
public class InterestingJobsTest extends TabTestBase {

    /** Opens the 趣购 tab and closes its first-run guide. */
    private InterestingShoppingFragment openInteresting(String phone) throws InterruptedException {
        openTab(phone, "趣购");
        tapInDialog(R.id.iv_d);
        // The fragment is looked up by its tag so tests can call its page hooks directly.
        return (InterestingShoppingFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("趣购");
    }

    /** Uses up the user's chances for today the way the page does: three orders (of the free pickup item). */
    private void useUpChances(int uid) {
        for (int i = 0; i < 3; i++) {
            // Each order is for item 402, quantity 1, mailing form 1, with nothing paid from the
            // account or elsewhere.
            call("interest/createInterestOrder", "userid", uid, "id", 402, "count", 1, "mailingfrom", 1, "accountPay", "0", "otherPay", "0");
        }
    }

    private JSONObject lastInterestOrder(int uid) {
        JSONObject last = null;
        // Walks every order in store order and keeps the last match, so it returns the newest
        // matching order, or null if there is none.
        for (Object o : server.store.list("orders")) {
            JSONObject x = (JSONObject) o;
            if (x.getIntValue("uid") == uid && x.getIntValue("orderType") == 6) last = x;
        }
        return last;
    }

    @Test
    public void withChancesTheTabShowsTheUsersWebPageWhoseHooksOpenGoodsOrTheCountdown() throws Exception {
        InterestingShoppingFragment tab = openInteresting("13800000001");
        WebView web = (WebView) host.top().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The page URL carries the user's id, which is 1 for this phone number.
        assertEquals("https://www.shop.example/screenthird/m/interestedBuy/interestedBuy.html?userid=1", shadowOf(web).getLastLoadedUrl());

        // Calls the page's hook the way the web page would, opening goods 401.
        tab.detail("401");
        assertOn(InterestingGoodsDetailActivity.class, host.run(2000));
        assertTrue(screenText().contains("蓝牙耳机"));
        back();

        // The zero hook switches the tab from the web page to the countdown.
        tab.zero(800);
        host.run(500);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(screenText().contains("距离下次观看还有 "));
    }

    @Test
    public void withoutChancesTheTabCountsDownOffersMoreProductsAndTheMoonBox() throws Exception {
        useUpChances(1);
        openInteresting("13800000001");
        String text = screenText();
        // (?s) lets .* cross line breaks, and the countdown must read as HH:MM:SS.
        assertTrue(text, text.matches("(?s).*距离下次观看还有 \\d\\d:\\d\\d:\\d\\d.*"));
        assertTrue(text, text.contains("更多好物\n") && text.contains("陶瓷杯\n80银元\n"));

        assertOn(LocalGoodsDetailActivity.class, tapRow(R.id.gv_product, 0));
        back();

        tap(R.id.tv_moon_box);
        assertTrue(dialogText(R.id.tv_positive).contains("200银元"));
        assertOn(MoonBoxActivity.class, tapInDialog(R.id.tv_positive));
        assertTrue(screenText().contains("蓝牙耳机"));
        // Opening the moon box costs 200 coins: 800 - 200 = 600.
        assertEquals(600, user(1).getIntValue("coin"));
    }

    @Test
    public void mailedGoodsWithTheirFeeArePaidFromTheBalance() throws Exception {
        InterestingShoppingFragment tab = openInteresting("13800000004");
        tab.detail("401");
        host.run(2000);
        assertOn(InterestingGoodsOrderActivity.class, tap(R.id.btn_apply_exchange));
        String text = screenText();
        assertTrue(text, text.contains("￥6") && text.contains("￥7"));

        assertOn(InterestingGoodsOrderUserInfoActivity.class, tap(R.id.rl_info));
        type(R.id.et_name, "张三");
        type(R.id.et_tel, "13900000000");
        type(R.id.et_addr, "汕头市龙湖区1号");
        tap(R.id.tv_ok);
        assertTrue(screenText().contains("收货人：张三"));

        assertOn(InterestingGoodsOrderPayActivity.class, tap(R.id.tv_pay));
        // The second tap on the pay screen submits the order and returns to the main screen.
        assertOn(MainActivity.class, tap(R.id.tv_pay));
        assertEquals("提交成功，请到“我的订单”查询", toast());
        JSONObject order = lastInterestOrder(4);
        assertEquals(1, order.getIntValue("state"));
        assertEquals("张三", order.getString("contact"));
        assertEquals("汕头市龙湖区1号", order.getString("address"));
        // The mailed order ends with the balance at 93.0. The picked-up order in the next test
        // ends at 99.0, a difference of 6.
        assertEquals(93.0, user(4).getDoubleValue("money"), 0.001);
    }

    @Test
    public void goodsThatMayBeMailedOrPickedUpAreOrderedWithoutTheFeeWhenPickedUp() throws Exception {
        // mailingForm 3 is set so the order screen offers the pickup choice tapped below.
        server.store.find("interestGoods", "id", 401).put("mailingForm", 3);
        loginAs("13800000004");
        start(InterestingGoodsDetailActivity.class, new Intent().putExtra("id", 401));
        assertOn(InterestingGoodsOrderActivity.class, tap(R.id.btn_apply_exchange));
        assertTrue(screenText().contains("￥7"));
        // Choosing pickup opens a buyer form that asks only for name and phone, with no address.
        tap(R.id.tv_self);
        assertOn(LocalGoodsOrderUserInfoActivity.class, tap(R.id.rl_info));
        type(R.id.et_name, "张三");
        type(R.id.et_tel, "13900000000");
        tap(R.id.tv_ok);
        String text = screenText();
        assertTrue(text, text.contains("自提") && !text.contains("￥7"));

        assertOn(InterestingGoodsOrderPayActivity.class, tap(R.id.tv_pay));
        assertOn(MainActivity.class, tap(R.id.tv_pay));
        assertEquals("提交成功，请到“我的订单”查询", toast());
        // The picked-up order costs 1.0, so the balance drops only to 99.0.
        assertEquals(1.0, lastInterestOrder(4).getDoubleValue("costMoney"), 0.001);
        assertEquals(99.0, user(4).getDoubleValue("money"), 0.001);
    }

    @Test
    public void aRemainderLeftUnpaidByAlipayCancelsTheOrderAndKeepsTheUserOnThePayScreen() throws Exception {
        loginAs("13800000002");
        start(InterestingGoodsDetailActivity.class, new Intent().putExtra("id", 401));
        tap(R.id.btn_apply_exchange);
        tap(R.id.rl_info);
        type(R.id.et_name, "小红");
        type(R.id.et_tel, "13800000002");
        type(R.id.et_addr, "广州");
        tap(R.id.tv_ok);
        tap(R.id.tv_pay);
        // The pay screen stays on top because the part left to Alipay was not paid.
        assertOn(InterestingGoodsOrderPayActivity.class, tap(R.id.tv_pay));
        assertEquals("支付未完成，订单已取消", toast());
        JSONObject order = lastInterestOrder(2);
        // The 7.0 total is split into 3.0 from the account and 4.0 to pay elsewhere.
        assertEquals(3.0, order.getDoubleValue("accountPay"), 0.001);
        assertEquals(4.0, order.getDoubleValue("otherPay"), 0.001);
        assertEquals(2, order.getIntValue("state"));
        // The account balance is back to 3.0, so the cancelled order (state 2) took nothing from
        // it.
        assertEquals(3.0, user(2).getDoubleValue("money"), 0.001);
    }

    @Test
    public void theMoonBoxNeedsCoins() throws Exception {
        useUpChances(2);
        openInteresting("13800000002");
        tap(R.id.tv_moon_box);
        assertEquals("您的银元不足\n确定\n", dialogText(R.id.tv_positive));
        assertOn(MainActivity.class, tapInDialog(R.id.tv_positive));
        // The refused moon box leaves the user's 20 coins untouched.
        assertEquals(20, user(2).getIntValue("coin"));
    }

    @Test
    public void anOrderNeedsTheBuyersDetails() throws Exception {
        loginAs("13800000001");
        start(InterestingGoodsDetailActivity.class, new Intent().putExtra("id", 402));
        tap(R.id.btn_apply_exchange);
        // Item 402 defaults to pickup, and paying before entering the buyer's details is refused
        // while the order screen stays on top.
        assertTrue(screenText().contains("自提"));
        assertOn(InterestingGoodsOrderActivity.class, tap(R.id.tv_pay));
        assertEquals("收货信息填写不完整", toast());
    }
}
