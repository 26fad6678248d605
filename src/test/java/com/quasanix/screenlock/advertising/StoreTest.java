/*
 * Covers the merchant side of a store in three states: under review, rejected and free to reapply,
 * and open with its phone, industries, features and address being edited. Accounts are chosen by
 * phone number from the seeded data. One test edits a store row before the home screen opens so
 * that the home shows the rejected state. Each edit is checked on screen and then in the stores
 * row.
 */
package com.quasanix.screenlock.advertising;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.home.StoreRegistActivity;
import com.quasanix.screenlock.advertising.setings.StoreInformationSettingsActivity;
import com.quasanix.screenlock.advertising.setings.StoreTelSettingsActivity;
import com.quasanix.screenlock.me.business.BusinessHomeActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** Merchant entry, registration and store information: the rules they rest on. */
public class StoreTest extends MerchantBase {

    @Test
    public void storeUnderReviewShowsPendingNotice() throws Exception {
        merchantHome("13800000005");
        assertTrue(screenText(), screenText().contains("您的注册申请还在审核中，请耐心等待"));
        // While the store is under review, the button that would open registration is hidden.
        assertEquals(View.GONE, top().findViewById(R.id.tv1).getVisibility());
    }

    @Test
    public void merchantRowTellsApplicantTheStoreIsUnderReview() throws Exception {
        login("13800000005");
        start(MainActivity.class, new Intent());
        back();
        host.run(4000);
        tap(R.id.main_tab_me);
        tap(R.id.tv10);
        // From the me tab, an applicant under review gets only a toast and stays on the main
        // screen instead of reaching the merchant home.
        assertEquals("您的申请还在审核中", toast());
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void rejectedStoreMayApplyAgain() throws Exception {
        // Setting entState to 2 on store 4 before the home opens makes it show the rejected notice
        // and the reapply button.
        row("stores", "eid", 4).put("entState", 2);
        merchantHome("13800000005");
        assertTrue(screenText(), screenText().contains("您的注册申请不通过"));
        assertTrue(tap(R.id.tv1) instanceof StoreRegistActivity);
        fillRegistration("小刚鲜果铺", "购物", "13800000005", "汕头市澄海区1号");
        assertTrue(tap(R.id.tv_yes) instanceof BusinessHomeActivity);
        JSONObject store = row("stores", "uid", 5);
        assertEquals("小刚鲜果铺", store.getString("enterpriseName"));
        // Reapplying rewrites the same store: eid stays 4, the name is replaced, and entState goes
        // back to 0.
        assertEquals(4, store.getIntValue("eid"));
        assertEquals(0, store.getIntValue("entState"));
    }

    @Test
    public void registrationNeedsNameIndustryAndCity() throws Exception {
        merchantHome("13800000001");
        tap(R.id.tv1);
        tap(R.id.tv_yes);
        // Registration checks the name, then the industry, then the city, each with its own toast.
        // A typed phone does not get past a missing city, and no store row is made for user 1.
        assertEquals("公司名称不能为空", toast());
        type(R.id.et_name, "街角面包房");
        tap(R.id.tv_yes);
        assertEquals("请设置行业类别", toast());
        tap(R.id.tv_trade);
        tapGrid("美食");
        type(R.id.et_tel, "0754-12345678");
        tap(R.id.tv_yes);
        assertEquals("请选择市区", toast());
        assertNull(row("stores", "uid", 1));
    }

    @Test
    public void unchangedStorePhoneIsNotSent() throws Exception {
        merchantHome("13800000004");
        tap(R.id.rr);
        assertTrue(tap(R.id.rr2) instanceof StoreTelSettingsActivity);
        type(R.id.et, "12345");
        tapBar(R.id.yes);
        // "12345" fails the phone check. The second number equals the stored tel asserted at the
        // end of the next test, so the form reports nothing to submit and stays open.
        assertEquals("请输入正确电话号码", toast());
        type(R.id.et, "0754-88880001");
        tapBar(R.id.yes);
        assertEquals("没有可提交的内容", toast());
        assertTrue(top() instanceof StoreTelSettingsActivity);
    }

    @Test
    public void subIndustriesFeaturesAndAddressAreSent() throws Exception {
        merchantHome("13800000004");
        tap(R.id.rr);
        tap(R.id.rr3);
        tapGrid("火锅");
        assertTrue(tapBar(R.id.yes) instanceof StoreInformationSettingsActivity);
        tap(R.id.rr5);
        type(R.id.et, "海景座位，可带宠物");
        tapBar(R.id.yes);
        tap(R.id.content6);
        type(R.id.et, "汕头市龙湖区长平路18号");
        tapBar(R.id.yes);
        assertEquals("海景座位，可带宠物", text(R.id.content4));
        assertEquals("汕头市龙湖区长平路18号", text(R.id.content6));
        JSONObject store = row("stores", "eid", 1);
        assertEquals("11,12", store.getString("ciids"));
        assertEquals("海景座位，可带宠物", store.getString("features"));
        assertEquals("汕头市龙湖区长平路18号", store.getString("address"));
        // Tel keeps its earlier value, since only the industries, features and address were
        // edited.
        assertEquals("0754-88880001", store.getString("tel"));
    }

    @Test
    public void redEnvelopeMenuOpensStorePages() throws Exception {
        merchantHome("13800000004");
        tap(R.id.tv_r_e);
        tap(R.id.tv_create);
        android.webkit.WebView web = findWebView(top().getWindow().getDecorView());
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        // The red-envelope page loads in a WebView whose URL carries this store's eid 1 and the
        // merchant's uid 4.
        assertTrue(url, url.contains("rPActivity.html?eid=1&uid=4"));
    }

    /**
     * Depth-first search of the view tree: it checks a node before its children, returns the first
     * WebView it meets, and returns null when there is none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
