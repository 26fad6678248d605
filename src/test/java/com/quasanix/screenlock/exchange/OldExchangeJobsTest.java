/*
 * Drives the older exchange screens against a test server whose rows live in server.store. Each
 * job is checked on screen and in the stored users, orders, codes, comments and favourites. The
 * first group follows one user job per test, from the exchange tab or a detail page through to a
 * placed order or request. The second group checks refusals and edge cases: too few coins or too
 * little money, the per-user coupon limit, the terms and account fields, a missing location, a
 * used prize, and paging of search results. Tests that open a detail page directly pass the item's
 * id as an intent extra.
 */
package com.quasanix.screenlock.exchange;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.me.order.MyOrderActivity;

import org.junit.Test;

/** The OLD exchange screens: the exchange tab, product and coupon details and orders, withdrawals, the half-price item, free coupons. */
public class OldExchangeJobsTest extends OldMainBase {

    /**
     * Looks up a user row by id; the money and coin checks read it after each order.
     */
    private JSONObject user(int id) {
        return server.store.find("users", "id", id);
    }

    /**
     * Returns the last order in the list, which is the one just placed. With no orders the index
     * is -1 and get throws.
     */
    private JSONObject lastOrder() {
        return (JSONObject) server.store.list("orders").get(server.store.list("orders").size() - 1);
    }

    // ---- one test a job

    @Test
    public void exchangeTabFiltersByTypeAndSearches() throws Exception {
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        assertTrue(screenText().contains("精选咖啡豆"));
        tap(R.id.rl_type);
        // Picking the shopping type keeps the notebook in the list and drops the coffee beans.
        tapPopupRow(R.id.listView, "购物");
        String list = screenText();
        assertTrue(list, list.contains("A5笔记本") && !list.contains("精选咖啡豆"));
        assertTrue(tap(R.id.search) instanceof ExchangeSearchActivity);
        type(R.id.content, "咖啡");
        tap(R.id.search);
        // The keyword search fills both tabs: two products match, while the coupon tab reports no
        // match.
        assertTrue(screenText().contains("精选咖啡豆\n礼盒装") && screenText().contains("陶瓷杯"));
        assertTrue(screenText().contains("没有搜索到代金券"));
        assertTrue(tapRow("陶瓷杯") instanceof ProductDetailActivity);
        assertTrue(screenText().contains("350毫升"));
    }

    @Test
    public void productDetailTakesFavouriteCommentAndOrderWithTheEditedContact() throws Exception {
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        assertTrue(tapRow("精选咖啡豆") instanceof ProductDetailActivity);
        assertTrue(screenText().contains("总量50份，已兑换5份"));
        tap(R.id.store_favorites); // seeded as a favourite: taken off
        // After the tap, the favourites table must hold no row for user 1 and product 201.
        assertTrue(server.store.all("favorites", f -> f.getIntValue("uid") == 1 && f.getIntValue("id") == 201).isEmpty());
        tap(R.id.share_all);
        tap(R.id.share_wechat);
        assertEquals("未安装微信或版本不支持", toast()); // the WeChat stand-in
        tap(R.id.v_comment);
        type(R.id.content1, "好喝");
        tap(R.id.send);
        assertEquals("评论成功", toast());
        // Exactly one comment with this text from user 1 is stored.
        assertEquals(1, server.store.all("comments", c -> c.getIntValue("userid") == 1 && "好喝".equals(c.getString("content"))).size());
        assertTrue(tap(R.id.btn_apply_exchange) instanceof ProductOrderActivity);
        type(R.id.et_exchange_name, "王大明");
        tap(R.id.btn_exchange_yes);
        // Confirming on the order screen opens a dialog whose own yes button places the order. On
        // success the detail page is on top again.
        tapInDialog(R.id.btn_exchange_yes);
        assertEquals("提交成功", toast());
        assertTrue(host.top() instanceof ProductDetailActivity);
        // The stored order carries the contact name typed on the form, and the user's money and
        // coins are checked after the charge.
        assertEquals("王大明", lastOrder().getString("contact"));
        assertEquals(30.6, user(1).getDoubleValue("money"), 0.001);
        assertEquals(600, user(1).getIntValue("coin"));
    }

    @Test
    public void couponDetailOrdersAndIssuesACode() throws Exception {
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        tap(R.id.exchange_tab_2);
        assertTrue(tapRow("周一至周五可用") instanceof CouponDetailActivity2);
        assertTrue(screenText().contains("价格：9.90元  ·  金币：50个"));
        assertTrue(tap(R.id.btn_apply_exchange) instanceof CouponOrderActivity);
        tap(R.id.btn_cashcoupon_sum);
        tap(R.id.btn_cashcoupon_yes);
        tapInDialog(R.id.btn_exchange_yes);
        assertEquals("提交成功", toast());
        // After the order, user 1 holds two codes for coupon 102.
        assertEquals(2, server.store.all("codes", c -> c.getIntValue("vid") == 102 && c.getIntValue("uid") == 1).size());
        assertEquals(700, user(1).getIntValue("coin"));
    }

    @Test
    public void topUpFromTheWithdrawalListPostsTheTypedPhone() throws Exception {
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        tap(R.id.exchange_tab_3);
        assertTrue(tapRow("话费充值10元") instanceof WithdrawalDetailActivity2);
        assertTrue(screenText().contains("￥10.00"));
        ((CheckBox) host.top().findViewById(R.id.regist_details)).setChecked(true);
        tap(R.id.btn);
        ((android.widget.EditText) dialog().findViewById(R.id.et_account_tel)).setText("13912345678");
        tapInDialog(R.id.btn_account_tel);
        assertEquals("提交申请成功，请等待审核", toast());
        // The phone typed in the dialog is stored as the order's account.
        assertEquals("13912345678", lastOrder().getString("account"));
        assertEquals(40.5, user(1).getDoubleValue("money"), 0.001);
    }

    @Test
    public void halfPriceItemExchangesAndOpensTheOrders() throws Exception {
        loginAs("13800000001");
        // as the mining page's toChange(id, gtype) starts it
        start(DiscountMerchandiseDetailActivity.class, new Intent().putExtra("id", 1).putExtra("type", 1));
        assertTrue(screenText(), screenText().contains("全场通用\n金币：50个 （已打五折）"));
        tap(R.id.btn_apply_exchange);
        tapInDialog(R.id.btn_exchange_yes);
        // After a successful exchange the dialog reports success, and its no button leads to the
        // orders screen showing prize orders.
        assertTrue(texts(dialog()).contains("兑换成功！"));
        assertTrue(tapInDialog(R.id.btn_exchange_no) instanceof MyOrderActivity);
        assertTrue(screenText().contains("中奖订单"));
        assertEquals(750, user(1).getIntValue("coin"));
    }

    @Test
    public void freeCouponsFromTheHomeHeartShowTheCityCouponsAndBanner() throws Exception {
        // The location is set before the main screen opens, so the free-coupon page lists that
        // city's coupon.
        locateAt("广州市", "23.1351", "113.3211");
        openOldMain("13800000001");
        assertTrue(tap(R.id.main_btn_heart) instanceof FreeCouponActivity);
        assertTrue(screenText(), screenText().contains("购书8折券\n图书类商品"));
        assertTrue(touch(host.top().findViewById(R.id.content)) instanceof CouponDetailActivity2); // the banner
        assertTrue(screenText().contains("图书类商品"));
        back();
        assertTrue(tapRow("购书8折券") instanceof CouponDetailActivity2);
    }

    @Test
    public void exchangeHubActivityShowsBannerAndThreeLists() throws Exception {
        loginAs("13800000001");
        start(MainExchangeActivity.class, new Intent()); // nothing in the app starts it
        // The hub shows the coupon and withdrawal lists together, and its second tab leads to
        // product details.
        assertTrue(screenText(), screenText().contains("周一至周五可用") && screenText().contains("话费充值10元"));
        tap(R.id.exchange_tab_2);
        assertTrue(tapRow("精选咖啡豆") instanceof ProductDetailActivity);
        back();
        assertTrue(touch(host.top().findViewById(R.id.content)) instanceof ProductDetailActivity); // the banner
        assertTrue(screenText().contains("手打牛肉丸"));
    }

    // ---- rules and error paths

    @Test
    public void nearbyFilterUsesThePhonesPlaceAndPriceFilterTheCoins() throws Exception {
        locateAt("汕头市", "23.3700", "116.7020");
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        tap(R.id.rl_vicinity);
        tapPopupRow(R.id.listView1, "汕头市");
        tapPopupRow(R.id.listView2, "1千米");
        String list = screenText();
        // With this location, the 1 km nearby filter keeps the coffee beans and drops the
        // notebook. The price filter for under 100 then keeps the cup and drops the beans.
        assertTrue(list, list.contains("精选咖啡豆") && !list.contains("A5笔记本"));
        tap(R.id.rl_price);
        tapPopupRow(R.id.listView, "100银元以下");
        list = screenText();
        assertTrue(list, list.contains("陶瓷杯") && !list.contains("精选咖啡豆"));
    }

    @Test
    public void nearbyFilterWithoutAPlaceAsksToRetry() throws Exception {
        openOldMain("13800000001"); // the location stand-in reports a failure
        tap(R.id.main_tab_exchange);
        tap(R.id.rl_vicinity);
        tapPopupRow(R.id.listView1, "汕头市");
        tapPopupRow(R.id.listView2, "1千米");
        assertEquals("定位失败，请稍后重试", toast());
    }

    @Test
    public void productOrderWithTooFewCoinsIsRefused() throws Exception {
        loginAs("13800000002"); // 20 coins
        start(ProductDetailActivity.class, new Intent().putExtra("pid", 204).putExtra("title", "陶瓷杯").putExtra("store", true));
        tap(R.id.btn_apply_exchange);
        tap(R.id.btn_exchange_yes);
        tapInDialog(R.id.btn_exchange_yes);
        // The order is refused for lack of coins, the order screen stays on top, and the user's 20
        // coins are untouched.
        assertEquals("银元不足", toast());
        assertTrue(host.top() instanceof ProductOrderActivity);
        assertEquals(20, user(2).getIntValue("coin"));
    }

    @Test
    public void productOrderNeedsNameAndPhone() throws Exception {
        loginAs("13800000001");
        start(ProductDetailActivity.class, new Intent().putExtra("pid", 204).putExtra("title", "陶瓷杯").putExtra("store", true));
        tap(R.id.btn_apply_exchange);
        // Clearing the phone field is enough to trip the name-and-phone check.
        type(R.id.et_exchange_mobile, "");
        tap(R.id.btn_exchange_yes);
        assertEquals("请填写完整收件的信息", toast());
    }

    @Test
    public void couponOrderBeyondTheUserLimitIsRefused() throws Exception {
        loginAs("13800000001"); // holds 2 of coupon 101 (limit 5)
        start(CouponDetailActivity2.class, new Intent().putExtra("vid", 101).putExtra("title", "全场通用").putExtra("store", true));
        tap(R.id.btn_apply_exchange);
        type(R.id.et_cashcoupon_num, "4");
        tap(R.id.btn_cashcoupon_yes);
        tapInDialog(R.id.btn_exchange_yes);
        // The limit of 5 minus the 2 already held leaves 3, so asking for 4 is refused and the
        // message gives the remaining count.
        assertEquals("已超过本次可兑换数量，还可兑换数量：3", toast());
    }

    @Test
    public void withdrawalNeedsTheTermsAccountAndEnoughMoney() throws Exception {
        loginAs("13800000002"); // 3 yuan
        start(WithdrawalDetailActivity2.class, new Intent().putExtra("wid", 301));
        tap(R.id.btn);
        // Without the terms box checked, the button only asks the user to confirm the terms.
        assertEquals("是否确定已经明确上述条款？", toast());
        ((CheckBox) host.top().findViewById(R.id.regist_details)).setChecked(true);
        tap(R.id.btn);
        tapInDialog(R.id.btn_account_ali);
        // Checks run in order: terms, then an empty account or name, then balance. With 3 yuan the
        // request is refused and money stays at 3.
        assertEquals("账户或姓名不能为空", toast());
        ((android.widget.EditText) dialog().findViewById(R.id.et_account_ali)).setText("xh@example.com");
        ((android.widget.EditText) dialog().findViewById(R.id.et_account_realname)).setText("李小红");
        tapInDialog(R.id.btn_account_ali);
        assertEquals("余额不足", toast());
        assertEquals(3, user(2).getDoubleValue("money"), 0.001);
    }

    @Test
    public void tappingTheSpacerBelowTheWithdrawalListOpensNothing() throws Exception {
        openOldMain("13800000001");
        tap(R.id.main_tab_exchange);
        tap(R.id.exchange_tab_3);
        // The pager holds several lists, so the withdrawal list is found by one of its row texts.
        ListView list = findListWith((android.view.ViewGroup) host.top().findViewById(R.id.pager), "话费充值10元");
        swipeUp(list); // the spacer comes into view
        // Child views cover only the visible rows, so the last adapter position is shifted by the
        // first visible one. With 6 entries and the list starting at position 2, child 3 is the
        // last.
        android.view.View spacer = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        // Touching the spacer opens nothing, and the main screen stays on top.
        assertTrue(touch(spacer) instanceof com.quasanix.screenlock.MainActivity);
    }

    @Test
    public void aUsedHalfPricePrizeIsRefused() throws Exception {
        loginAs("13800000001");
        start(DiscountMerchandiseDetailActivity.class, new Intent().putExtra("id", 2).putExtra("type", 2));
        tap(R.id.btn_apply_exchange);
        // The first exchange of prize 2 takes two dialog yes taps. Opening the same prize again
        // and confirming must give the already-exchanged toast.
        tapInDialog(R.id.btn_exchange_yes);
        tapInDialog(R.id.btn_exchange_yes);
        start(DiscountMerchandiseDetailActivity.class, new Intent().putExtra("id", 2).putExtra("type", 2));
        tap(R.id.btn_apply_exchange);
        tapInDialog(R.id.btn_exchange_yes);
        assertEquals("奖品已兑换", toast());
    }

    @Test
    public void searchPagesStayWithTheirKeywordAndARefreshStaysARefresh() throws Exception {
        // Adds 11 copies of product 202, ids 901 to 911, all sharing one keyword, so a search for
        // it spans more than one page.
        for (int i = 1; i <= 11; i++) {
            JSONObject g = (JSONObject) server.store.find("goods", "id", 202).clone();
            g.put("id", 900 + i);
            g.put("name", "样品" + i);
            g.put("title", "样品" + i);
            g.put("intro", "样品");
            server.store.add("goods", g);
        }
        start(ExchangeSearchActivity.class, new Intent());
        type(R.id.content, "样品");
        tap(R.id.search);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.top().findViewById(R.id.viewPager);
        ExchangeProductSearchFragment products = (ExchangeProductSearchFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView list = (ListView) products.getView().findViewById(R.id.xListView);
        // The adapter count minus two is the result-row count the test expects: 10 on the first
        // page, then 11 after one load-more.
        assertEquals(10, list.getAdapter().getCount() - 2);
        products.onLoadMore();
        host.run(1500);
        assertEquals(11, list.getAdapter().getCount() - 2);
        // A load-more started while the refresh runs must not add to the refreshed list, which
        // ends with page one's 10 rows.
        products.onRefresh(); // then a pull up while that refresh runs
        products.onLoadMore();
        host.run(1500);
        assertEquals("the refresh gives page one alone", 10, list.getAdapter().getCount() - 2);
        products.onLoadMore();
        host.run(1500);
        // After a load-more, a new keyword must replace the old results: only the cup shows, and
        // none of the copies do.
        type(R.id.content, "陶瓷杯"); // a new keyword after a load-more
        tap(R.id.search);
        String found = screenText();
        assertTrue(found, found.contains("陶瓷杯") && !found.contains("样品"));
    }

    /**
     * Depth-first search below g for the first ListView whose texts contain the given text. It
     * never tests g itself, and null means no such list was found.
     */
    private static ListView findListWith(android.view.ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            android.view.View v = g.getChildAt(i);
            if (v instanceof ListView && com.quasanix.screenlock.Host.texts(v).contains(text)) return (ListView) v;
            if (v instanceof android.view.ViewGroup) {
                ListView l = findListWith((android.view.ViewGroup) v, text);
                if (l != null) return l;
            }
        }
        return null;
    }
}
