/*
 * Checks the refusals and limits behind the user tab's merchant and update features against the
 * stub server, using the helpers of TabTestBase. The cases are a user without an approved store;
 * voucher codes that are malformed, unknown or already verified; a refund of an order whose
 * vouchers are used; and a newer version on the server.
 */
package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MerchantManagementActivity;
import com.quasanix.screenlock.activity.MerchantRefundActivity;
import com.quasanix.screenlock.activity.MerchantVerificationActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import server.Store;
import server.StubServer;

/** The rules behind the 我的 tab's jobs: who may manage a store, voucher codes, refunds, updates. */
public class MyRulesTest extends TabTestBase {

    @Test
    public void onlyAnApprovedStoreOpensTheMerchantSystem() throws Exception {
        openTab("13800000001", "我的");
        // User 1 has no store, so tapping the merchant row leaves the main screen on top and only
        // shows a toast.
        assertOn(MainActivity.class, tapRow(R.id.lv_my_list_button, 3));
        assertEquals("您还不是商家，请与我们的工作人员联系，注册商家", toast());

        // The user applies for a store; the home tab reloads the user's data.
        assertEquals("success", call("enterprise/createEnterprise", "uid", 1, "enterpriseName", "小明小吃").getString("result"));
        tapTab("首页");
        tapTab("我的");
        assertOn(MainActivity.class, tapRow(R.id.lv_my_list_button, 3));
        // With an application pending, the row still leaves the main screen on top, now with the
        // under-review toast.
        assertEquals("您的申请还在审核中", toast());
    }

    @Test
    public void aVoucherCodeIsTwelveCharactersOfThisStoreAndVerifiedOnce() throws Exception {
        openTab("13800000004", "我的");
        tapRow(R.id.lv_my_list_button, 3);
        assertOn(MerchantVerificationActivity.class, tap(R.id.tv_verification));

        // Eleven digits fail the format check before any dialog opens, so no confirmation is
        // tapped here.
        type(R.id.et_verification, "10000000000");
        tap(R.id.tv_verification);
        assertEquals("验证码格式不对", toast());

        // Twelve digits pass the format check and reach the server, which finds no such voucher.
        type(R.id.et_verification, "999999999999");
        tap(R.id.tv_verification);
        tapInDialog(R.id.tv_positive);
        assertEquals("找不到该代金券", toast());

        // This code is already verified in the server's starting data, so the second verification
        // is refused.
        type(R.id.et_verification, "100000000002");
        tap(R.id.tv_verification);
        tapInDialog(R.id.tv_positive);
        assertEquals("该代金券已验证过", toast());
    }

    @Test
    public void anOrderWhoseVouchersAreAllUsedIsNotRefunded() throws Exception {
        // Verifies the order's voucher on the server first, so the order has no unused voucher
        // when the refund is tried.
        call("vouchers/entVoucherVerification", "uid", 4, "eid", 1, "vcode", "100000000001");
        int coin = user(1).getIntValue("coin");
        openTab("13800000004", "我的");
        tapRow(R.id.lv_my_list_button, 3);
        assertOn(MerchantManagementActivity.class, host.top());
        assertOn(MerchantRefundActivity.class, tap(R.id.tv_refund));
        tapInRow(host.top().findViewById(R.id.xListView), "202405020000000001", R.id.tv_refund);
        tapInDialog(R.id.tv_positive);
        assertEquals("退款失败", toast());
        // A refused refund leaves the buyer's coins unchanged and the order in state 1.
        assertEquals(coin, user(1).getIntValue("coin"));
        assertEquals(1, server.store.find("orders", "orderNumber", "202405020000000001").getIntValue("state"));
    }

    @Test
    public void theUpdateCheckOffersANewerVersion() throws Exception {
        openTab("13800000001", "我的");
        // The server now has version 2 (the data file with a newer version record).
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // Raises the version record to 2 and adds an update message in a parsed copy of the seed
        // file; the file on disk is not written.
        seed.getJSONObject("version").fluentPut("versionCode", 2).put("updateMsg", "修复若干问题");
        // The running server is replaced by one built on the changed data, and both proxy ports
        // are pointed at it; start(0) returns the port it bound.
        server.stop();
        server = new StubServer(new Store(seed));
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));

        tap(R.id.iv_more);
        tap(R.id.tv_check_update);
        // The dialog text holds the update message and both buttons, in that order.
        assertEquals("发现新版本\n修复若干问题\n取消\n确定\n", dialogText(R.id.tv_positive));
    }
}
