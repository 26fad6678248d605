/*
 * Drives the app's user tab end to end on the test host. Each test first seeds state by calling
 * server endpoints through call, then logs in with openTab, taps views and list rows, and checks
 * the top activity, the text on screen, toasts and the server's store. The helpers shown in
 * TabTestBase run the host's loop for a fixed time after acting, so the next screen has loaded
 * before the next assertion. listOf finds the list inside a pager page by the page's fragment
 * class, because the pages share one list id, and tapRowOf taps a row of a list found that way.
 */
package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.AboutUsActivity;
import com.quasanix.screenlock.activity.ConsociationActivity;
import com.quasanix.screenlock.activity.CouponOrderDetailsActivity;
import com.quasanix.screenlock.activity.GiftStreetGoodsDetailActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.MerchantDistributionActivity;
import com.quasanix.screenlock.activity.MerchantManagementActivity;
import com.quasanix.screenlock.activity.MerchantRefundActivity;
import com.quasanix.screenlock.activity.MerchantVerificationActivity;
import com.quasanix.screenlock.activity.MyFavoriteActivity;
import com.quasanix.screenlock.activity.MyMoreActivity;
import com.quasanix.screenlock.activity.MyOrderActivity;
import com.quasanix.screenlock.activity.MyRedPacketActivity;
import com.quasanix.screenlock.activity.PaymentDetailsActivity;
import com.quasanix.screenlock.activity.ProductOrderDetailsActivity;
import com.quasanix.screenlock.activity.RedPacketRecordActivity;
import com.quasanix.screenlock.activity.RedPacketShareActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.activity.StoreIndexDetailActivity;
import com.quasanix.screenlock.activity.SystemSettingsActivity;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.more.about.CompanyProfileActivity;
import com.quasanix.screenlock.util.Settings;

import java.util.List;

import org.junit.Test;

/** The 我的 tab and the screens it opens: orders, payment details, favourites, red packets, merchant, more. */
public class MyJobsTest extends TabTestBase {

    /** The list of a page (fragment) of the top screen's pager. */
    private View listOf(Class<? extends Fragment> page) {
        // Walks every fragment held by the top activity's support fragment manager and takes the
        // first that is an instance of the page class; the cast fails unless the top activity is a
        // FragmentActivity.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // The pages inflate their lists under the same id, so the search is scoped to the
            // matched fragment's own view rather than the whole screen.
            if (page.isInstance(f)) return f.getView().findViewById(R.id.xListView);
        }
        // Fails with the page class named rather than returning null, so a page that is not
        // attached shows up at the lookup instead of as a later NullPointerException.
        throw new AssertionError("no page " + page);
    }

    /**
     * Unlike assertTrue, the message puts the whole text after the expected part, so a failure
     * shows what the screen actually held.
     */
    private static void assertContains(String expected, String text) {
        if (!text.contains(expected)) throw new AssertionError("expected [" + expected + "] in:\n" + text);
    }

    /**
     * The expected strings in these tests join the texts of a view tree with newlines, the form
     * Host.texts is matched against.
     */
    private String textOf(View v) {
        return Host.texts(v);
    }

    /** Taps row `position` of a list that is not the first of its id on the screen. */
    private void tapRowOf(View list, int position) throws InterruptedException {
        // Same item click as TabTestBase.tapRow, but on a list passed in, so it works on a list
        // found by listOf rather than by id on the top activity.
        AdapterView<?> l = (AdapterView<?>) list;
        // Builds a fresh row view from the adapter instead of using a shown child, so the row need
        // not be on screen; position serves as both adapter index and list position, so header
        // views counted by the adapter count here too.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        // Runs 1.5 s of app time so the screen the click starts is on top before the caller checks
        // it.
        host.run(1500);
    }

    @Test
    public void myTabShowsTheHeaderTheMenuAndTheShortcuts() throws Exception {
        // Seeds a check-in and a profile picture for user 1 before login, so the header has data
        // to show.
        call("checkin/do", "uid", 1);
        // The picture is sent inline as an encoded string; the test only checks below that the
        // photo view got a controller, not what image it shows.
        call("user/modifyUser", "uid", 1, "headPortrait", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        openTab("13800000001", "我的");
        String text = screenText();
        // The check is a single substring match, so the header, counters and menu labels must
        // appear in exactly this order with these line breaks.
        assertTrue(text, text.contains("小明\n今天的任务已完成10%\n注册用户量5\n我的红包\n我的订单\n收支明细\n我的账户\n我的收藏\n"));
        // A non-null controller on the photo background shows an image request was set up for the
        // seeded picture.
        assertNotNull(((SimpleDraweeView) host.top().findViewById(R.id.iv_user_photo_background)).getController());

        assertOn(MyRedPacketActivity.class, tap(R.id.tv_my_red_packet));
        back();
        // Menu list positions: 1 opens favourites and 4 a web page; position 3 is the merchant
        // entry used by other tests.
        assertOn(MyFavoriteActivity.class, tapRow(R.id.lv_my_list_button, 1));
        back();
        assertOn(StaticWebActivity.class, tapRow(R.id.lv_my_list_button, 4));
        back();
        assertOn(MyMoreActivity.class, tap(R.id.iv_more));
    }

    @Test
    public void ordersListCouponProductAndWithdrawalOrdersWithTheirDetails() throws Exception {
        // Creates a coupon order and a withdrawal order first so the order pages have rows; both
        // calls must answer success or the list checks below would fail for another reason.
        assertEquals("success", call("vouchers/createVouchersOrder", "uid", 1, "vid", 103, "count", 1).getString("result"));
        assertEquals("success", call("exWithdrawals/createWithdrawalsOrder", "uid", 1, "wid", 301).getString("result"));
        openTab("13800000001", "我的");
        assertOn(MyOrderActivity.class, tap(R.id.tv_my_order));
        // The coupon page's list is read before any tab is tapped.
        assertContains("城市书店\n普通订单\n购书8折券\n免费\n", textOf(listOf(CouponOrderFragment.class)));
        // Position 1 of the coupon list opens the coupon order details screen.
        tapRowOf(listOf(CouponOrderFragment.class), 1);
        assertOn(CouponOrderDetailsActivity.class, host.top());
        // The short code is taken from the first server code for voucher 103 and user 1, and must
        // appear on the details screen.
        String code = server.store.all("codes", c -> c.getIntValue("vid") == 103 && c.getIntValue("uid") == 1).get(0).getString("shortNum");
        assertContains(code, screenText());
        back();

        // Tapping the tab views brings in the product and withdrawal pages, which listOf then
        // finds by their fragment classes.
        tap(R.id.tv_product);
        assertContains("挂耳咖啡礼盒", textOf(listOf(ProductOrderFragment.class)));
        tapRowOf(listOf(ProductOrderFragment.class), 1);
        assertOn(ProductOrderDetailsActivity.class, host.top());
        assertContains("收货人：王小明", screenText());
        back();

        tap(R.id.tv_withdrawal);
        // The withdrawal order created in the setup shows as one row with its amount.
        assertContains("提现10元\n￥10\n", textOf(listOf(WithdrawalOrderFragment.class)));
    }

    @Test
    public void paymentDetailsShowTheMoneyAndCoinsAnExchangeTook() throws Exception {
        // One voucher exchange before login makes both history pages list it, one with the money
        // taken and one with the coins taken.
        assertEquals("success", call("vouchers/createVouchersOrder", "uid", 1, "vid", 102, "count", 1).getString("result"));
        openTab("13800000001", "我的");
        assertOn(PaymentDetailsActivity.class, tap(R.id.tv_payment_details));
        assertContains("兑换 火锅100元券\n", textOf(listOf(MoneyHistoryFragment.class)));
        assertContains("-9.9元", textOf(listOf(MoneyHistoryFragment.class)));
        // The coin history has its own fragment class, so listOf must name that class rather than
        // the money page.
        tap(R.id.tv_coin);
        assertContains("兑换 火锅100元券\n", textOf(listOf(CoinHistoryFragemt.class)));
        assertContains("-50银元", textOf(listOf(CoinHistoryFragemt.class)));
    }

    @Test
    public void favouritesListWhatTheUserFavouritedAndOpenIt() throws Exception {
        // Adds four favourites for user 4 of different types, the store one through its own
        // endpoint, so every favourites page has a row.
        call("favorites/addFav", "uid", 4, "type", 15, "id", 102);
        call("favorites/addFav", "uid", 4, "type", 16, "id", 204);
        call("favorites/addShopFav", "uid", 4, "eid", 2);
        call("favorites/addFav", "uid", 4, "type", 21, "id", 501);
        openTab("13800000004", "我的");
        assertOn(MyFavoriteActivity.class, tapRow(R.id.lv_my_list_button, 1));
        // The coupon and goods pages are both read before their tabs are tapped, so both must
        // already be attached to the fragment manager.
        assertContains("兑换", textOf(listOf(CouponFavoriteFragment.class)));
        String product = textOf(listOf(ProductFavoriteFragment.class));
        assertTrue(product, product.contains("咖啡杯") && product.contains("换购") && product.contains("80银元"));
        tap(R.id.tv_goods);
        // On each favourites page, row 1 opens its detail screen, and back returns to the
        // favourites screen for the next tab.
        tapRowOf(listOf(ProductFavoriteFragment.class), 1);
        assertOn(LocalGoodsDetailActivity.class, host.top());
        back();
        tap(R.id.tv_shop);
        assertContains("潮汕牛肉火锅", textOf(listOf(ShopFavoriteFragment.class)));
        tapRowOf(listOf(ShopFavoriteFragment.class), 1);
        assertOn(StoreIndexDetailActivity.class, host.top());
        back();
        tap(R.id.tv_gift);
        assertContains("降噪耳机", textOf(listOf(GiftFavoriteFragment.class)));
        tapRowOf(listOf(GiftFavoriteFragment.class), 1);
        assertOn(GiftStreetGoodsDetailActivity.class, host.top());
    }

    @Test
    public void redPacketsShowOwnAndInviteRecordsAndTheInviteStatistics() throws Exception {
        // No calls seed red packets here, so user 1's own and invite records come from the
        // server's starting data.
        openTab("13800000001", "我的");
        tap(R.id.tv_my_red_packet);
        assertOn(RedPacketRecordActivity.class, tap(R.id.tv_record));
        assertContains("海滨咖啡馆 红包\n2024-05-01 10:00:07\n+1.2元\n", textOf(listOf(PersonRedPacketRecordFragment.class)));
        String invite = textOf(listOf(InviteRedPacketRecordFragment.class));
        // Invite records are listed newest first: the later record comes before the earlier one.
        assertContains("小红\n2024-05-02 20:00:03\n+0.05元\n小红\n2024-05-01 10:00:05\n+0.09元\n", invite);
        back();

        assertOn(RedPacketShareActivity.class, tap(R.id.tv_share));
        String text = screenText();
        // The statistics must agree with the records above: the two invite amounts add up to the
        // commission total, 0.05 + 0.09 = 0.14.
        assertTrue(text, text.contains("邀请朋友提成：10%\n邀请朋友人数：1个\n红包提成金额：0.14元\n个人获得金额：1.2元"));
        tap(R.id.tv_invite_friend);
        // Inviting opens a dialog holding the share grid; dialogWith finds it among the shown
        // dialogs because it is a separate window.
        assertNotNull(dialogWith(R.id.mgv_share));
    }

    @Test
    public void anApprovedMerchantDeliversRefundsAndVerifies() throws Exception {
        // Sets up one order for each merchant job: a goods order to deliver, and a voucher order
        // of two codes, one to verify and one left unused to refund.
        call("product/createProductOrder", "uid", 1, "pid", 204, "count", 1, "contact", "王小明", "mobile", "13800000001", "address", "自提", "mailingfrom", 1);
        call("vouchers/createVouchersOrder", "uid", 1, "vid", 101, "count", 2);
        // Takes the last unused code of voucher 101; the verification step below types it in.
        List<com.alibaba.fastjson.JSONObject> codes = server.store.all("codes", c -> c.getIntValue("vid") == 101 && c.getIntValue("state") == 0);
        String code = codes.get(codes.size() - 1).getString("shortNum");
        openTab("13800000004", "我的");
        // User 4's store is approved, so row 3 opens merchant management instead of the refusal
        // toast that MyRulesTest checks.
        assertOn(MerchantManagementActivity.class, tapRow(R.id.lv_my_list_button, 3));

        assertOn(MerchantDistributionActivity.class, tap(R.id.tv_distribution));
        // The deliver button is found in the first row of the all-orders page that shows the
        // product's name, then confirmed in the dialog.
        tapInRow(listOf(MerchantAllOrderFragment.class), "咖啡杯", R.id.tv_distribution);
        tapInDialog(R.id.tv_positive);
        assertEquals("配送成功", toast());
        // Delivery moves the order for goods 204 to state 4 on the server.
        assertEquals(4, server.store.find("orders", "gid", 204).getIntValue("state"));
        back();

        assertOn(MerchantVerificationActivity.class, tap(R.id.tv_verification));
        // The typed code is submitted and confirmed, after which its state on the server goes from
        // 0 to 1.
        type(R.id.et_verification, code);
        tap(R.id.tv_verification);
        tapInDialog(R.id.tv_positive);
        assertEquals("验证成功", toast());
        assertEquals(1, server.store.find("codes", "shortNum", code).getIntValue("state"));
        back();

        // Reads user 1's coins before the refund, so the check below compares the change rather
        // than a fixed balance.
        int coin = user(1).getIntValue("coin");
        assertOn(MerchantRefundActivity.class, tap(R.id.tv_refund));
        // The refund screen has one list, found by id on the top screen; the first shown row
        // marked unused is refunded.
        tapInRow(host.top().findViewById(R.id.xListView), "未使用", R.id.tv_refund);
        tapInDialog(R.id.tv_positive);
        assertEquals("退款成功", toast());
        // The refund returns 100 coins to the buyer.
        assertEquals(coin + 100, user(1).getIntValue("coin"));
    }

    @Test
    public void moreOpensAboutWebPagesFeedbackJoinUsSettingsAndTheUpdateCheck() throws Exception {
        // Walks the entries of the more screen in turn, using back after each screen it opens.
        openTab("13800000001", "我的");
        tap(R.id.iv_more);
        assertOn(AboutUsActivity.class, tap(R.id.tv_about_us));
        assertOn(CompanyProfileActivity.class, tap(R.id.tv_company_profile));
        back();
        tap(R.id.tv_invite_friend);
        assertNotNull(dialogWith(R.id.mgv_share));
        // Copying shows a toast and puts the app's name on the system clipboard, read back through
        // the clipboard service.
        tap(R.id.tv_wechat_public_no);
        assertEquals("复制成功", toast());
        assertEquals(app.getString(R.string.app_name),
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        back();

        assertOn(StaticWebActivity.class, tap(R.id.tv_common_problem));
        back();
        // Help and feedback leaves the more screen on top.
        assertOn(MyMoreActivity.class, tap(R.id.tv_help_feedback));

        assertOn(ConsociationActivity.class, tap(R.id.tv_consociation));
        tap(R.id.tv_contact_us);
        // Taps the first number in the contact dialog; the call intent is then read from
        // Robolectric's shadow of the top activity without being consumed.
        dialogWith(R.id.tv_phone1).findViewById(R.id.tv_phone1).performClick();
        Intent call = shadowOf(host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:055500000001", call.getDataString());
        back();

        assertOn(SystemSettingsActivity.class, tap(R.id.tv_system_settings));
        CompoundButton bigPic = (CompoundButton) host.top().findViewById(R.id.cb_load_big_pic);
        // Reads the stored setting first, so the test holds from either starting value: one tap
        // must flip it, and the box ends checked exactly when small images are now off.
        boolean small = new Settings(app).isLoadSmallImage();
        tap(R.id.cb_load_big_pic);
        assertEquals(!small, new Settings(app).isLoadSmallImage());
        assertEquals(small, bigPic.isChecked());
        back();

        tap(R.id.tv_check_update);
        // With the stub server's starting data, the update check finds no newer version;
        // MyRulesTest swaps in a newer one to see the other answer.
        assertEquals("已经是最新版了噢", toast());
    }
}
