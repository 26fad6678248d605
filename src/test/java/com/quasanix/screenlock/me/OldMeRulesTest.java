/*
 * Checks the rules and error paths of the old me screens by driving them as seeded users and
 * comparing toasts, the top activity and the test server's store. Each test either opens the me
 * tab for a phone number or starts AccountActivity, BalanceHistoryActivity or MyRedPackageActivity
 * directly. Several tests first add records to the store so that lists run longer than one page.
 * Some toasts are asserted right after the tap, while those that depend on a server answer are
 * awaited. The private helpers switch a balance-history page, tap a list's load-more footer and
 * count how often a row title appears in the joined list text.
 */
package com.quasanix.screenlock.me;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.EnterActivity;
import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.home.OldScreensTest;
import com.quasanix.screenlock.me.account.AccountActivity;
import com.quasanix.screenlock.me.account.AccountAddress;
import com.quasanix.screenlock.me.account.AccountPhotoActivity;
import com.quasanix.screenlock.me.account.TelBindingActivity;
import com.quasanix.screenlock.me.redpackage.DiscountedHistoryActivity2;
import com.quasanix.screenlock.me.redpackage.DiscountedOrderActivity2;
import com.quasanix.screenlock.me.redpackage.MyRedPackageActivity;
import com.quasanix.screenlock.me.redpackage.RedPackageHistoryActivity;
import com.quasanix.screenlock.me.redpackage.RedPackageShareActivity;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;

import org.junit.Test;

import server.Store;

/** The rules and error paths of the OLD me screens: account, merchant entry, histories, red-packet wallet. */
public class OldMeRulesTest extends OldScreensTest {

    @Test
    public void merchantRowTellsUsersWithoutAnApprovedStore() throws Exception {
        // User 1 has no store, so the merchant row only shows the refusal toast.
        meTab("13800000001");
        tap(R.id.tv10);
        await(() -> "您还不是商家，请与我们的工作人员联系，申请注册商家".equals(toast()), "the refusal");
        JSONObject apply = new JSONObject();
        apply.put("uid", 1);
        apply.put("enterpriseName", "小明书店");
        assertEquals("success", server.call("enterprise/createEnterprise", apply).getString("result")); // the user applies
        // With an application pending, the same row shows a different toast and still does not
        // open the business home.
        tap(R.id.tv10);
        await(() -> "您的申请还在审核中".equals(toast()), "the pending notice");
        assertFalse(host.top() instanceof com.quasanix.screenlock.me.business.BusinessHomeActivity);
    }

    @Test
    public void bindingAPhoneShowsTheNewNumberOnTheAccount() throws Exception {
        server.store.find("users", "id", 2).put("mobilecheck", "0"); // a user who has not verified a phone yet
        open("13800000002", AccountActivity.class, new Intent());
        // Row 2 of the account list is the phone row; with mobilecheck at 0 it leads to the
        // binding screen.
        tapRow(list(R.id.lv_account_data), 2);
        assertTrue(host.top() instanceof TelBindingActivity);
        type(R.id.et_regist_tel, "13900000002");
        tap(R.id.btn_verification);
        // The test reads the verification code that the server stored for the new number, rather
        // than receiving an SMS.
        JSONObject sms = server.store.find("smsCodes", "phone", "13900000002");
        assertNotNull(sms);
        type(R.id.et_regist_password, "123456");
        type(R.id.et_verification, sms.getString("code"));
        ((CheckBox) host.top().findViewById(R.id.regist_details)).setChecked(false);
        tap(R.id.btn_regist);
        assertEquals("是否同意秒趣多多用户协议？", toast()); // the agreement box is required
        ((CheckBox) host.top().findViewById(R.id.regist_details)).setChecked(true);
        tap(R.id.btn_regist);
        await(() -> host.top() instanceof AccountActivity, "the account again");
        assertEquals("绑定成功", toast());
        // The bound number must replace the user's mobile on the server and show on the account
        // screen.
        assertEquals("13900000002", server.store.find("users", "id", 2).getString("mobile"));
        assertTrue(screenText(), screenText().contains("13900000002"));
    }

    @Test
    public void logoutLeavesNoProfileForTheNextUser() throws Exception {
        meTab("13800000004");
        tap(R.id.tv10); // the merchant's store is remembered
        // User 4's store id 1 is saved in Settings under eid, the value that must not survive the
        // logout.
        await(() -> "1".equals(new Settings(app).getUserInfo("eid")), "the store");
        back();
        tap(R.id.tv1);
        tap(R.id.account_logout_btn);
        tapDialog(R.id.account_logout_btn_out);
        // Logging out clears the uid at once, and the login screen follows.
        assertNull(new Settings(app).getUid());
        await(() -> host.top() instanceof EnterActivity, "the OLD login"); // the OLD main screen again, without a user
        type(R.id.et_login_tel, "13800000002"); // has no address
        type(R.id.et_login_password, "123456");
        tap(R.id.btn_login);
        await(() -> host.top() instanceof MainActivity, "the OLD main screen");
        // User 2 has no store, so eid must be missing or empty rather than still holding user 4's
        // value.
        assertTrue(new Settings(app).getUserInfo("eid") == null || new Settings(app).getUserInfo("eid").isEmpty());
        ((RadioButton) host.top().findViewById(R.id.main_tab_me)).setChecked(true);
        host.run(1500);
        tap(R.id.tv1);
        assertTrue(host.top() instanceof AccountActivity);
        assertTrue(screenText(), screenText().contains("未填"));
    }

    @Test
    public void passwordNeedsTheRightOldOneAndSixToTwelveChars() throws Exception {
        open("13800000001", AccountActivity.class, new Intent());
        // Row 7 opens the password dialog, with the right old password but a new one of only five
        // characters.
        tapRow(list(R.id.lv_account_data), 7);
        type(dialog(), R.id.et_account_oldpassword, "123456");
        type(dialog(), R.id.et_account_newpassword, "12345");
        tapDialog(R.id.btn_account_password);
        // This refusal is for the length alone, since the old password given is correct.
        assertEquals("密码长度有误", toast());
        // A valid six-character password paired with a wrong old one is refused next, and that
        // toast is awaited.
        type(dialog(), R.id.et_account_oldpassword, "654321");
        type(dialog(), R.id.et_account_newpassword, "abcdef");
        tapDialog(R.id.btn_account_password);
        await(() -> "旧密码错误".equals(toast()), "the refusal");
        // The dialog is opened again for the attempt that succeeds.
        tapRow(list(R.id.lv_account_data), 7);
        type(dialog(), R.id.et_account_oldpassword, "123456");
        type(dialog(), R.id.et_account_newpassword, "abcdef");
        tapDialog(R.id.btn_account_password);
        await(() -> "修改成功".equals(toast()), "the change");
        assertEquals("e80b5017098950fc58aad83c8c14978e", server.store.find("users", "id", 1).getString("pwd")); // MD5 of abcdef
    }

    @Test
    public void inviterCodeMustExistAndCanBeSetOnce() throws Exception {
        open("13800000004", AccountActivity.class, new Intent()); // no inviter yet
        // Row 4 opens the inviter-code dialog.
        tapRow(list(R.id.lv_account_data), 4);
        type(dialog(), R.id.et_account_invitation, "12345");
        tapDialog(R.id.btn_account_invitation);
        // Five digits fail the length check; 999999 has the right length but matches no user;
        // 100001 is accepted.
        assertEquals("邀请码位数有误", toast());
        type(dialog(), R.id.et_account_invitation, "999999");
        tapDialog(R.id.btn_account_invitation);
        await(() -> "邀请码无效".equals(toast()), "the unknown code");
        tapRow(list(R.id.lv_account_data), 4);
        type(dialog(), R.id.et_account_invitation, "100001");
        tapDialog(R.id.btn_account_invitation);
        await(() -> "修改成功".equals(toast()), "the inviter");
        assertEquals("100001", server.store.find("users", "id", 4).getString("sirCode"));
        assertTrue(screenText().contains("100001"));
        // The number of shown dialogs is taken before tapping again; an unchanged count proves
        // that no new form opened once an inviter is set.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        tapRow(list(R.id.lv_account_data), 4); // set once: no form again
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void photoFromTheCameraIsUploadedAsTheAvatar() throws Exception {
        open("13800000001", AccountActivity.class, new Intent());
        // Row 0 opens the photo screen.
        tapRow(list(R.id.lv_account_data), 0);
        assertTrue(host.top() instanceof AccountPhotoActivity);
        tap(R.id.btn_camera);
        // the camera app answers with its picture
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The result reaches the top activity as if the capture intent had returned, with the
        // bitmap under the data extra that camera apps use for a thumbnail.
        shadowOf(host.top()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", picture));
        await(() -> host.top() instanceof AccountActivity, "the account again");
        assertEquals("修改成功", toast());
        String url = server.store.find("users", "id", 1).getString("headPortrait");
        // The uploaded avatar url must start with the store's image prefix followed by u, and the
        // same url must be kept in Settings.
        assertTrue(url, url.startsWith(Store.IMG + "u"));
        assertEquals(url, new Settings(app).getUserInfo("headimgurl"));
    }

    @Test
    public void addressMustBeFilledAndThenShowsAsFilled() throws Exception {
        open("13800000002", AccountActivity.class, new Intent()); // no address
        assertTrue(screenText().contains("未填"));
        // Row 3 opens the address screen, where an empty address is refused by toast.
        tapRow(list(R.id.lv_account_data), 3);
        assertTrue(host.top() instanceof AccountAddress);
        tap(R.id.btn_account_addr);
        assertEquals("请填写地址", toast());
        type(R.id.et_addr_input, "汕头市龙湖区1号");
        tap(R.id.btn_account_addr);
        await(() -> host.top() instanceof AccountActivity, "the account again");
        assertEquals("汕头市龙湖区1号", server.store.find("users", "id", 2).getString("address"));
        // After saving, the address row switches from the unfilled label to the filled one.
        assertTrue(screenText(), screenText().contains("已填"));
    }

    @Test
    public void sexAndBirthdayAreSaved() throws Exception {
        open("13800000001", AccountActivity.class, new Intent());
        // Row 5 opens the sex dialog and row 6 the birthday picker.
        tapRow(list(R.id.lv_account_data), 5);
        tapDialog(R.id.tv_sex_women);
        await(() -> "女".equals(server.store.find("users", "id", 1).getString("sex")), "the sex");
        tapRow(list(R.id.lv_account_data), 6);
        android.app.DatePickerDialog birth = (android.app.DatePickerDialog) dialog();
        // DatePicker months count from zero, so month index 1 is saved as 2月 in the birthday text.
        birth.getDatePicker().updateDate(1992, 1, 29);
        birth.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "1992年2月29日".equals(server.store.find("users", "id", 1).getString("birthday")), "the birthday");
        assertTrue(screenText().contains("1992年2月29日"));
    }

    @Test
    public void moneyHistoryLoadsEveryRecordPageByPage() throws Exception {
        JSONObject user = server.store.find("users", "id", 2);
        // Twelve numbered money records are added for user 2, with creation times one day apart so
        // that their order is fixed.
        for (int i = 1; i <= 12; i++) server.store.book(user, "money", i, "奖励" + i).put("createTime", "2024-06-" + (10 + i) + " 09:00:00");
        open("13800000002", BalanceHistoryActivity.class, new Intent());
        AdapterView<?> money = page(0);
        // The newest records come first, so the first page reaches record 3 but not record 2; the
        // newline ends the match at the row title.
        await(() -> rowsText(money).contains("奖励3"), "the first page");
        assertFalse(rowsText(money).contains("奖励2\n"));
        loadMore(money);
        // The second page is done once the user's earlier invite reward row appears after the
        // added records.
        await(() -> rowsText(money).contains("邀请好友奖励"), "the second page");
        String rows = rowsText(money);
        // Each numbered title must appear exactly once, so no record is repeated or dropped across
        // pages; the newline lets title 1 match record 1 but not records 10 to 12.
        for (int i = 1; i <= 12; i++) assertEquals(rows, 1, count(rows, "奖励" + i + "\n"));
    }

    @Test
    public void historyLongerThanTheScreenScrollsToItsEndOnBothTabs() throws Exception {
        JSONObject user = server.store.find("users", "id", 2);
        // Twelve money and twelve coin records are added, so both tabs hold more rows than fit on
        // the screen.
        for (int i = 1; i <= 12; i++) {
            server.store.book(user, "money", i, "奖励" + i).put("createTime", "2024-06-" + (10 + i) + " 09:00:00");
            server.store.book(user, "coin", i, "答题" + i).put("createTime", "2024-06-" + (10 + i) + " 10:00:00");
        }
        open("13800000002", BalanceHistoryActivity.class, new Intent());
        for (int tab = 0; tab < 2; tab++) {
            AdapterView<?> list = page(tab);
            await(() -> list.getCount() > 12, "the first page");
            // Before scrolling the last row is off-screen; after swipeToEnd it must be the last
            // visible position.
            assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
            swipeToEnd(list);
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        }
    }

    @Test
    public void withdrawalRecordsLoadMoreThanOnePage() throws Exception {
        // Twelve withdrawal records, D101 to D112, are added for user 1 with draw times rising by
        // one day.
        for (int i = 1; i <= 12; i++) {
            JSONObject d = new JSONObject(true);
            d.put("orderNum", "D" + (100 + i));
            d.put("userid", 1);
            d.put("money", 1);
            d.put("realname", "王小明");
            d.put("payWayId", "xiaoming@example.com");
            d.put("payWayType", 1);
            d.put("mobile", "13800000001");
            d.put("orderState", 1);
            d.put("reason", "");
            d.put("drawtime", "2024-06-" + (10 + i) + " 09:00:00");
            server.store.add("rpDraws", d);
        }
        open("13800000001", MyRedPackageActivity.class, new Intent());
        tap(R.id.tv3);
        assertTrue(host.top() instanceof DiscountedHistoryActivity2);
        AdapterView<?> records = list(R.id.xListView);
        // D112, the newest, is on the first page while D102 is not; D101 arrives only after load
        // more.
        await(() -> rowsText(records).contains("D112"), "the newest records");
        assertFalse(rowsText(records).contains("D102"));
        loadMore(records);
        await(() -> rowsText(records).contains("D101"), "the older records");
    }

    @Test
    public void withdrawalNeedsMoreThanHalfAYuanTwoDecimalsAndTheBalance() throws Exception {
        meTab("13800000001"); // stores the profile the withdrawal asks for
        tap(R.id.tv9);
        tap(R.id.tv2);
        assertTrue(host.top() instanceof DiscountedOrderActivity2);
        host.top().onWindowFocusChanged(true);
        await(() -> "xiaoming@example.com".equals(text(R.id.et_mode_of_payment)), "the bound account");
        // The screen also lists goods with prices, which are awaited before the form is used.
        await(() -> rowsText(list(R.id.list_view)).contains("19.9元"), "the guessed goods' prices");
        tapRow(list(R.id.list_view), 0); // the form itself
        assertTrue(host.top() instanceof DiscountedOrderActivity2);
        // 0.5 is refused as too small, and a lone dot or three decimals are refused as malformed,
        // each by a toast right after the tap.
        type(R.id.withdrawal_amount, "0.5");
        tap(R.id.btn_cashcoupon_yes);
        assertEquals("提现金额不得低于0.5元", toast());
        type(R.id.withdrawal_amount, ".");
        tap(R.id.btn_cashcoupon_yes);
        assertEquals("输入的金额有误", toast());
        type(R.id.withdrawal_amount, "1.234");
        tap(R.id.btn_cashcoupon_yes);
        assertEquals("输入的金额有误", toast());
        // An amount of 5 passes the form but exceeds user 1's red-packet balance of 1.34, so the
        // refusal comes after confirming and no draw record is stored.
        type(R.id.withdrawal_amount, "5");
        tap(R.id.btn_cashcoupon_yes);
        tapDialog(R.id.btn_exchange_yes);
        await(() -> "余额不足以提现".equals(toast()), "the refusal");
        assertTrue(server.store.list("rpDraws").isEmpty());
    }

    @Test
    public void withdrawalAsksForACompleteProfile() throws Exception {
        meTab("13800000002"); // no address
        tap(R.id.tv9);
        tap(R.id.tv2);
        // Without an address the screen stays on the wallet and shows a dialog whose confirm
        // button leads to the account screen.
        assertTrue(host.top() instanceof MyRedPackageActivity);
        tapDialog(R.id.btn_exchange_yes);
        assertTrue(host.top() instanceof AccountActivity);
    }

    @Test
    public void withdrawalBindsAPayoutAccountFirst() throws Exception {
        meTab("13800000004"); // a complete profile, no payout account
        tap(R.id.tv9);
        tap(R.id.tv2);
        assertTrue(host.top() instanceof DiscountedOrderActivity2);
        host.top().onWindowFocusChanged(true);
        // The host runs a moment so the screen finishes loading before typing.
        host.run(1000);
        type(R.id.withdrawal_amount, "1");
        tap(R.id.btn_cashcoupon_yes);
        // Submitting with no payout account is refused; binding then needs both the account and a
        // real name.
        assertEquals("请先绑定您的提现方式", toast());
        type(R.id.et_bind_mode_of_payment, "boss@example.com");
        tap(R.id.bind);
        assertEquals("真实姓名不能为空", toast());
        type(R.id.et_bind_name, "老板");
        tap(R.id.bind);
        await(() -> "绑定成功".equals(toast()), "the binding");
        assertEquals("boss@example.com", text(R.id.et_mode_of_payment));
        JSONObject boss = server.store.find("users", "id", 4);
        // The binding is stored on the user record, with payWayState set to 1.
        assertEquals("boss@example.com", boss.getString("alipaypay"));
        assertEquals("1", boss.getString("payWayState"));
    }

    @Test
    public void redPacketRecordsInviteShareAndExplanation() throws Exception {
        meTab("13800000001");
        tap(R.id.tv9);
        // Within the wallet, tv4, tv5 and tv6 open the records, the invite share page and the
        // explanation web page in turn.
        tap(R.id.tv4);
        assertTrue(host.top() instanceof RedPackageHistoryActivity);
        await(() -> screenText().contains("海滨咖啡馆 红包"), "the own red packets");
        ((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(1);
        await(() -> screenText().contains("小红"), "the invitees' commission");
        back();
        tap(R.id.tv5);
        assertTrue(host.top() instanceof RedPackageShareActivity);
        // User 1 has one invitee, and the share page shows the user's own invite code.
        await(() -> screenText().contains("邀请朋友人数：1"), "the invite stats");
        assertTrue(screenText(), screenText().contains("100001"));
        back();
        tap(R.id.tv6);
        assertTrue(host.top() instanceof SystemNoticeWebActivity);
    }

    /**
     * Switches the balance-history pager and runs the host so the fragment's view is created, then
     * fetches that page's fragment from the adapter and returns its list.
     */
    private AdapterView<?> page(int page) throws InterruptedException {
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.pager);
        pager.setCurrentItem(page);
        host.run(500);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (AdapterView<?>) f.getView().findViewById(R.id.xListView);
    }

    /** Taps the list's "load more" footer. */
    private void loadMore(AdapterView<?> list) throws InterruptedException {
        // The footer is found from the list's root view. The check fails early if load more is
        // hidden, and the tap goes to the footer's parent container.
        View footer = list.getRootView().findViewById(R.id.xlistview_footer_content);
        assertEquals("load more is offered", View.VISIBLE, footer.getVisibility());
        tap((View) footer.getParent());
    }

    /**
     * Counts occurrences of part by restarting the search one character after each hit, so
     * overlapping hits count too: "aa" occurs 2 times in "aaa", and no hit returns 0.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
