/*
 * Runs the app's exchange flows against the test server and checks both the screens' text and the
 * server's store records, such as users' coin and money, orders, issued codes, favourites,
 * comments and prizes. It covers a product taken from the exchange tab through the quantity picker
 * to a paid order, and a coupon bought up to its limit per user. It also covers the server's
 * refusals for stock, cash and coins, comments and replies, a guest sent to bind a phone, and a
 * lottery prize at half price. Navigation comes from ExchangeBase, and fillInAndPay does the
 * shared tail of an order: buyer details, submit, then pay.
 */
package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.fragment.CouponSearchResultFragment;
import com.quasanix.screenlock.fragment.ExchangeBase;

import java.util.List;

import org.junit.Test;

/** A coupon or product from its detail screen to a paid order, its comments, and the rules the server applies. */
public class GoodsOrderTest extends ExchangeBase {

    /** On the order screen: fills in the buyer, then submits and pays. */
    private Activity fillInAndPay(String name, String tel) throws InterruptedException {
        assertTrue(tap(R.id.rl_info) instanceof LocalGoodsOrderUserInfoActivity);
        type(R.id.et_name, name);
        type(R.id.et_tel, tel);
        tap(R.id.tv_ok);
        // After saving, the order screen must show the buyer on its 收货人 line.
        assertTrue(screenText().contains("收货人：" + name));
        assertTrue(tap(R.id.tv_pay) instanceof LocalGoodsOrderPayActivity);
        // Returns the screen on top after paying: the detail screen after a product order
        // succeeds, and the pay screen when the server refuses.
        return tap(R.id.tv_pay);
    }

    private JSONObject user(int id) {
        return server.store.find("users", "id", id);
    }

    @Test
    public void productFromTileThroughQuantityPickerToPaidOrder() throws Exception {
        openExchangeTab();
        assertTrue(tapText("咖啡杯") instanceof LocalGoodsDetailActivity);
        String detail = screenText();
        // The seeded stock reads 37 left and 3 exchanged; ordering two later moves these to 35 and
        // 5.
        assertTrue(detail, detail.contains("咖啡杯\n350毫升\n80银元\n市场价：30\n剩余：37\n已换购：3"));
        assertTrue(detail, detail.contains("海滨咖啡馆\n总销量：3"));
        // similar goods, and the shop's own goods
        tap(R.id.exchange_tab_2);
        String similar = rowsText(R.id.mgv_like);
        assertTrue(similar, similar.contains("手打牛肉丸") && similar.contains("周一至周五可用") && !similar.contains("陶瓷杯"));
        tap(R.id.exchange_tab_3);
        String shop = rowsText(R.id.mgv_related);
        assertTrue(shop, shop.contains("全场通用") && shop.contains("精选咖啡豆") && !shop.contains("手打牛肉丸"));
        // favourite it; the shop is a favourite already, and stops being one
        tap(R.id.tv_favorites);
        assertEquals(1, server.store.all("favorites", f -> f.getIntValue("uid") == 1 && f.getIntValue("id") == 204).size());
        // The shop starts as a favourite, shown as 收 藏; tapping removes it from shopFavs and the
        // label turns to +收藏.
        assertEquals("收 藏", ((TextView) host.top().findViewById(R.id.rl_tv_favorites)).getText().toString());
        tap(R.id.rl_tv_favorites);
        assertEquals("+收藏", ((TextView) host.top().findViewById(R.id.rl_tv_favorites)).getText().toString());
        assertTrue(server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 1).isEmpty());
        // pick two in the quantity picker and go on to the order
        tap(R.id.tv_count);
        // iv_sum raises the count from 1 to 2, so the total is 2 × 80 = 160 银元.
        dialog().findViewById(R.id.iv_sum).performClick();
        assertTrue(dialogText().contains("160银元"));
        assertTrue(tapDialog(R.id.tv_pay) instanceof LocalGoodsOrderActivity);
        assertTrue(screenText().contains("160银元"));
        fillInAndPay("王小明", "13912345678");
        assertEquals("提交成功", toast());
        // back on the detail screen, reloaded; the server took the coins and the stock
        assertTrue(host.top() instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("剩余：35\n已换购：5"));
        // User 1's coins fall by 160 to 640, so they were 800 before.
        assertEquals(640, user(1).getIntValue("coin"));
        List<JSONObject> orders = server.store.all("orders", o -> o.getIntValue("uid") == 1 && o.getIntValue("gid") == 204);
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).getIntValue("count"));
        assertEquals("王小明", orders.get(0).getString("contact"));
        assertEquals("13912345678", orders.get(0).getString("mobile"));
    }

    @Test
    public void couponOrderIssuesCodesUpToTheUsersLimit() throws Exception {
        openExchangeTab();
        tap(R.id.tv_search);
        tapRow(R.id.lv_hotsearch, 2);
        assertTrue(tapRow(listOf(CouponSearchResultFragment.class), 1) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("火锅100元券\n不含酒水\n￥ 9.9+50银元"));
        assertTrue(tap(R.id.btn_apply_exchange) instanceof LocalGoodsOrderActivity);
        tap(R.id.iv_sum);
        assertEquals("2", ((TextView) host.top().findViewById(R.id.et_count)).getText().toString());
        fillInAndPay("王小明", "13800000001");
        assertEquals("提交成功", toast());
        // Two coupons at ￥9.9 + 50 银元 each cost 19.8 yuan and 100 coins, leaving 30.7 yuan and 700
        // coins from 50.5 and 800.
        assertEquals(30.7, user(1).getDoubleValue("money"), 0.001);
        assertEquals(700, user(1).getIntValue("coin"));
        List<JSONObject> codes = server.store.all("codes", c -> c.getIntValue("uid") == 1 && c.getIntValue("vid") == 102);
        assertEquals(2, codes.size());
        // Each issued code carries a 12-character shortNum.
        assertEquals(12, codes.get(0).getString("shortNum").length());
        // the limit is two a user: a third is refused
        assertTrue(tap(R.id.btn_apply_exchange) instanceof LocalGoodsOrderActivity);
        fillInAndPay("王小明", "13800000001");
        // A third coupon exceeds the limit of two; the server reports 0 left, the pay screen
        // stays, and no third code is issued.
        assertEquals("已超过每个用户可兑换数量，还可兑换数量：0", toast());
        assertTrue(host.top() instanceof LocalGoodsOrderPayActivity);
        assertEquals(2, server.store.all("codes", c -> c.getIntValue("uid") == 1 && c.getIntValue("vid") == 102).size());
    }

    @Test
    public void serverRefusesWhenStockCoinsOrMoneyFallShort() throws Exception {
        // user 2 has 20 coins and 3 yuan
        loginAs("13800000002");
        host.run(2000);
        openTab();
        // the sauce has one jar left
        tapText("沙茶酱");
        // Two jars exceed the one in stock, so the first payment is refused for stock.
        tap(R.id.btn_apply_exchange);
        tap(R.id.iv_sum);
        fillInAndPay("小红", "13800000002");
        assertEquals("库存不足", toast());
        back();
        // Back on the order screen, the count drops to one; the first tv_pay submits and the
        // second pays, which now fails for cash because user 2 has 3 yuan.
        tap(R.id.iv_minus);
        tap(R.id.tv_pay);
        tap(R.id.tv_pay);
        assertEquals("现金不足", toast());
        back();
        back();
        back();
        // Three backs return to the tab; the cup costs 80 coins against user 2's 20.
        tapText("咖啡杯");
        tap(R.id.btn_apply_exchange);
        fillInAndPay("小红", "13800000002");
        assertEquals("银元不足", toast());
        // None of the refusals may change user 2's balances or the sauce record.
        assertEquals(20, user(2).getIntValue("coin"));
        assertEquals(3, user(2).getDoubleValue("money"), 0.001);
        assertEquals(2, server.store.find("goods", "id", 206).getIntValue("isExchange"));
    }

    @Test
    public void commentsListPostReplyAndReplyToReply() throws Exception {
        openExchangeTab();
        tapText("挂耳咖啡礼盒");
        assertTrue(screenText().contains("商品评价 1"));
        assertTrue(rowsText((AdapterView<?>) host.top().findViewById(R.id.mlv_comment)).contains("咖啡很香，包装也好"));
        assertTrue(tap(R.id.tv_comment) instanceof CommentActivity);
        ListView list = (ListView) host.top().findViewById(R.id.xListView);
        String rows = rowsText(list);
        assertTrue(rows, rows.contains("小红") && rows.contains("咖啡很香，包装也好") && rows.contains("谢谢支持"));
        // a rated comment
        tap(R.id.tv_ll_comment);
        ((TextView) dialog().findViewById(R.id.et_content)).setText("杯子很好看");
        ((RatingBar) dialog().findViewById(R.id.rb_star)).setRating(4);
        tapDialog(R.id.iv_submit);
        assertEquals("评论成功", toast());
        assertTrue(rowsText(list).contains("杯子很好看"));
        // The rating of 4 is stored as the string 4.0.
        assertEquals("4.0", server.store.find("comments", "content", "杯子很好看").getString("star"));
        // a second one is refused
        tap(R.id.tv_ll_comment);
        tapDialog(R.id.iv_submit);
        // The dialog is submitted empty, yet the answer is the repeat refusal, so the repeat check
        // comes before the empty-content check.
        assertEquals("不可以重复评论", toast());
        // reply to 小红's comment, then to the shop's reply under it
        int row = positionOf(list, "咖啡很香");
        // getView builds the row for that position, and its reply button opens the reply dialog.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_comment).performClick();
        ((TextView) dialog().findViewById(R.id.et_content)).setText("同感");
        tapDialog(R.id.iv_submit);
        assertEquals("回复成功", toast());
        // The replies list is fetched again from a freshly built row after each change.
        ListView replies = (ListView) list.getAdapter().getView(positionOf(list, "咖啡很香"), null, list).findViewById(R.id.mlv);
        assertTrue(rowsText(replies).contains("同感"));
        replies.getAdapter().getView(positionOf(replies, "谢谢支持"), null, replies).findViewById(R.id.tv_sec_comment).performClick();
        tapDialog(R.id.iv_submit);
        // An empty reply is refused and the dialog stays open for the text typed next.
        assertEquals("内容不能为空", toast());
        ((TextView) dialog().findViewById(R.id.et_content)).setText("老板客气");
        tapDialog(R.id.iv_submit);
        replies = (ListView) list.getAdapter().getView(positionOf(list, "咖啡很香"), null, list).findViewById(R.id.mlv);
        assertTrue(rowsText(replies), rowsText(replies).contains("小明回复咖啡店老板"));
        // beReplyName records whose reply was answered.
        assertEquals("咖啡店老板", server.store.find("comments", "content", "老板客气").getString("beReplyName"));
    }

    @Test
    public void userWithoutBoundPhoneIsSentToBindOne() throws Exception {
        launch();
        back();
        // A guest login leaves the user without a bound phone.
        tap(R.id.tv_goago);
        host.run(2000);
        openTab();
        tapText("咖啡杯");
        tap(R.id.btn_apply_exchange);
        // The exchange button then shows a dialog whose positive button opens phone binding.
        assertTrue(tapDialog(POSITIVE) instanceof BindMobileActivity);
    }

    @Test
    public void lotteryGoodsStartedByIntentExchangesAtHalfPrice() throws Exception {
        loginAs("13800000001");
        host.run(2000);
        start(LotteryGoodsDetailActivity.class, new android.content.Intent().putExtra("id", 2));
        // The prize halves the price: ￥9.95 + 100 银元, leaving 40.55 yuan from 50.5 and 700 coins
        // from 800.
        assertTrue(screenText(), screenText().contains("挂耳咖啡礼盒\n￥ 9.95+100银元（已打五折）"));
        tap(R.id.btn_apply_exchange);
        assertTrue(dialogText().contains("确定兑换？"));
        tapDialog(POSITIVE);
        assertEquals("提交成功，请到“我的订单”查询", toast());
        assertEquals(40.55, user(1).getDoubleValue("money"), 0.001);
        assertEquals(700, user(1).getIntValue("coin"));
        // The prize is marked used, so the second attempt below is refused.
        assertTrue(server.store.find("prizes", "id", 2).getBooleanValue("used"));
        // the prize can be taken once
        start(LotteryGoodsDetailActivity.class, new android.content.Intent().putExtra("id", 2));
        tap(R.id.btn_apply_exchange);
        tapDialog(POSITIVE);
        assertEquals("提交失败", toast());
    }
}
