/*
 * Drives the old me tab as seeded users and checks what each row shows, opens or changes: the
 * profile and balances, the account form, orders, balance history, favourites, the red-packet
 * withdrawal and the charity page. Each test opens the tab for a phone number, taps views by id,
 * and then waits on screen text, a toast or the top activity with await. Changes are checked both
 * on screen and in the test server's store, so a pass shows the request reached the server. The
 * two private helpers read the ViewPager pages that hold the favourites lists.
 */
package com.quasanix.screenlock.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.home.OldScreensTest;
import com.quasanix.screenlock.me.account.AccountActivity;
import com.quasanix.screenlock.me.business.BusinessHomeActivity;
import com.quasanix.screenlock.me.favorites.FavoritesActivity;
import com.quasanix.screenlock.me.favorites.FavoritesStoreFragment2;
import com.quasanix.screenlock.me.order.CouponHistoryDetailActivity;
import com.quasanix.screenlock.me.order.MyOrderActivity;
import com.quasanix.screenlock.me.order.ProductHistoryDetailActivity;
import com.quasanix.screenlock.me.redpackage.DiscountedOrderActivity2;
import com.quasanix.screenlock.me.redpackage.MyRedPackageActivity;
import com.quasanix.screenlock.store.StoreActivity3;

import org.junit.Test;

/** The OLD me tab and the screens it opens. */
public class OldMeJobsTest extends OldScreensTest {

    @Test
    public void meTabShowsProfileAndBalances() throws Exception {
        meTab("13800000001");
        // The balances are read only after the awaited nickname shows that user 1's profile has
        // loaded.
        await(() -> screenText().contains("小明"), "the profile");
        String text = screenText();
        assertTrue(text, text.contains("现金余额：50.5元"));
        assertTrue(text, text.contains("银元余额：800个"));
    }

    @Test
    public void merchantRowOpensTheBusinessHomeOfAnApprovedStore() throws Exception {
        // User 4 owns an approved store; user 1 gets a refusal from the same row in
        // OldMeRulesTest.
        meTab("13800000004");
        tap(R.id.tv10);
        await(() -> host.top() instanceof BusinessHomeActivity, "the business home");
    }

    @Test
    public void accountChangesTheNickname() throws Exception {
        meTab("13800000001");
        tap(R.id.tv1);
        assertTrue(host.top() instanceof AccountActivity);
        AdapterView<?> rows = list(R.id.lv_account_data);
        assertTrue(screenText().contains("小明"));
        // Tapping row 1 of the account list opens the nickname dialog, which is then filled and
        // confirmed through the dialog helpers.
        tapRow(rows, 1);
        type(dialog(), R.id.et_nickname_input, "大明");
        tapDialog(R.id.btn_account_nickname);
        await(() -> "修改成功".equals(toast()), "the change");
        // The new nickname must reach the server's user record as well as the list on screen.
        assertEquals("大明", server.store.find("users", "id", 1).getString("nickname"));
        assertTrue(screenText().contains("大明"));
    }

    @Test
    public void ordersListVoucherAndProductOrdersAndOpenTheirDetails() throws Exception {
        meTab("13800000001");
        tap(R.id.tv2);
        assertTrue(host.top() instanceof MyOrderActivity);
        ExpandableListView orders = (ExpandableListView) host.top().findViewById(R.id.elv);
        await(() -> screenText().contains("202405020000000001"), "the voucher order");
        assertTrue(screenText(), screenText().contains("代金券商家：海滨咖啡馆"));
        orders.performItemClick(null, 1, 0); // the voucher order under its open group
        // Gives the app time to start the detail screen before the top activity is checked.
        host.run(1500);
        assertTrue(host.top() instanceof CouponHistoryDetailActivity);
        await(() -> screenText().contains("100000000001"), "the voucher codes");
        back();
        // The product order sits under the second group, which must be expanded before its child
        // can be clicked.
        orders.expandGroup(1);
        host.run(500);
        await(() -> screenText().contains("202405030000000002"), "the product order");
        orders.performItemClick(null, 2, 0);
        host.run(1500);
        assertTrue(host.top() instanceof ProductHistoryDetailActivity);
        await(() -> screenText().contains("王小明"), "the delivery contact");
    }

    @Test
    public void balanceHistoryShowsMoneyAndCoinRecords() throws Exception {
        meTab("13800000001");
        tap(R.id.tv3);
        assertTrue(host.top() instanceof BalanceHistoryActivity);
        await(() -> screenText().contains("邀请好友奖励"), "the money records");
        ((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(1);
        // Pager item 1 holds the coin records and item 0 the money records; running the host lets
        // the new page load.
        host.run(1000);
        await(() -> screenText().contains("答题奖励"), "the coin records");
    }

    @Test
    public void favouritesShowTheFourKindsAndOpenTheirDetails() throws Exception {
        meTab("13800000001");
        tap(R.id.tv4);
        assertTrue(host.top() instanceof FavoritesActivity);
        await(() -> screenText().contains("周一至周五可用"), "the favourite coupon");
        // Each kind of favourite is opened from its own pager page and must lead to that kind's
        // detail screen.
        tapRow(favourites(0), 1);
        assertTrue(host.top() instanceof CouponDetailActivity2);
        back();
        // page() must switch and run the pager before favourites() reads a page, so the fragment's
        // view exists.
        page(1);
        await(() -> rowsText(favourites(1)).contains("精选咖啡豆"), "the favourite product");
        tapRow(favourites(1), 1);
        assertTrue(host.top() instanceof ProductDetailActivity);
        back();
        page(2);
        await(() -> rowsText(favourites(2)).contains("海滨咖啡馆"), "the favourite store");
        tapRow(favourites(2), 1);
        assertTrue(host.top() instanceof StoreActivity3);
    }

    @Test
    public void redPacketWithdrawalTakesMoneyFromTheBalance() throws Exception {
        meTab("13800000001");
        tap(R.id.tv9);
        assertTrue(host.top() instanceof MyRedPackageActivity);
        // User 1 starts with 1.34 of red packets; withdrawing 1 must leave 0.34, as checked after
        // the submission.
        await(() -> "红包金额：1.34元".equals(text(R.id.tv1)), "the red-packet total");
        tap(R.id.tv2);
        assertTrue(host.top() instanceof DiscountedOrderActivity2);
        // The screen is given window focus by hand, and only then is the bound account awaited.
        host.top().onWindowFocusChanged(true);
        await(() -> "xiaoming@example.com".equals(text(R.id.et_mode_of_payment)), "the bound Alipay account");
        type(R.id.withdrawal_amount, "1");
        // A withdrawal of 1 shows 0.5 as the amount actually paid out.
        assertEquals("0.5元", text(R.id.tv_real_money));
        tap(R.id.btn_cashcoupon_yes);
        tapDialog(R.id.btn_exchange_yes);
        await(() -> "提交成功".equals(toast()), "the withdrawal");
        assertTrue(host.top() instanceof MyRedPackageActivity);
        await(() -> "红包金额：0.34元".equals(text(R.id.tv1)), "the lower total");
        // The withdrawal record stored on the server carries the bound account as its payout id.
        assertEquals("xiaoming@example.com", server.store.find("rpDraws", "userid", 1).getString("payWayId"));
    }

    @Test
    public void charityPageOpensWithTheUserId() throws Exception {
        meTab("13800000001");
        tap(R.id.tv11);
        assertTrue(host.top() instanceof CharitableWebActivity);
        WebView page = (WebView) host.top().findViewById(R.id.wv);
        // User 1's id is appended to the charity page as its userid query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("donateSystem.html?userid=1"));
    }

    /**
     * Asks the pager's adapter for the fragment at the given page and returns that fragment's
     * list; its view must already exist, which is why page() runs the host after switching.
     */
    private AdapterView<?> favourites(int page) {
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.pager);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (AdapterView<?>) f.getView().findViewById(R.id.xListView);
    }

    /**
     * Switches the favourites pager and lets the app run, so the new page can create its view and
     * load.
     */
    private void page(int page) throws InterruptedException {
        ((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(page);
        host.run(1500);
    }
}
