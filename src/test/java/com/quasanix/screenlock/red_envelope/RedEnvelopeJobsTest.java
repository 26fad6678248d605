/*
 * Tests the old red-envelope web page opened by the main screen's red button. Its URL carries the
 * user id and the city read from the location.city system property. Its action-bar menu switches
 * pages or opens a share panel. The hooks the page's script calls, cash-out and store sharing, are
 * invoked directly. page() sets the city before logging in and clicking, so it is present when the
 * activity starts. clearLocation removes the property after every test, so the failed-location
 * test starts with none.
 */
package com.quasanix.screenlock.red_envelope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.quasanix.screenlock.OldAppTest;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.me.account.AccountCheck;
import com.quasanix.screenlock.me.redpackage.DiscountedOrderActivity2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The OLD red envelope page: its address from the user and the located city, its menu, its JavaScript hooks. */
public class RedEnvelopeJobsTest extends OldAppTest {

    private static final String PAGES = "https://www.screenlock-service.example/mqscreensec/m/redPackageThird/";

    @After
    public void clearLocation() {
        System.clearProperty("location.city");
    }

    private RedEnvelopeActivity page(String phone) throws InterruptedException {
        System.setProperty("location.city", "广州市");
        oldLogin(phone);
        // The result of click is cast, because the red button must open this page.
        return (RedEnvelopeActivity) click(host.top().findViewById(R.id.main_btn_red));
    }

    private String url() {
        return shadowOf((WebView) host.top().findViewById(R.id.wv)).getLastLoadedUrl();
    }

    private View actionBar(int id) {
        return host.top().getActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void pageLoadsForTheUserAndTheLocatedCityAndOpensTheCashOut() throws Exception {
        RedEnvelopeActivity page = page("13800000001");
        // userid=1 is the user with this phone number, and the city is the property value set in
        // page().
        assertEquals(PAGES + "rpindex.html?userid=1&city=广州市", url());
        assertEquals("抢红包", page.getTitle().toString());
        page.discountedOrder();
        assertTrue(run(1000) instanceof DiscountedOrderActivity2);
    }

    @Test
    public void menuReloadsRelocatesAndShares() throws Exception {
        page("13800000001");
        View menu = host.top().findViewById(R.id.ll);
        // The control button lives in the action bar's custom view and toggles the menu R.id.ll.
        // Picking an entry loads its page and hides the menu again.
        click(actionBar(R.id.control));
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(host.top().findViewById(R.id.tv2));
        assertEquals(PAGES + "redPListSecond.html?userid=1&city=广州市", url());
        assertEquals(View.GONE, menu.getVisibility());

        click(actionBar(R.id.control));
        click(host.top().findViewById(R.id.tv1));
        assertEquals(PAGES + "rpindex.html?userid=1&city=广州市", url());

        click(actionBar(R.id.control));
        click(host.top().findViewById(R.id.tv3));
        // The third entry opens the share panel R.id.c instead of loading a page. Choosing a share
        // target hides the panel even when the share itself fails, as with the not-installed toast
        // here.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.c).getVisibility());
        click(host.top().findViewById(R.id.share_wechat));
        assertEquals("未安装微信或版本不支持", toast());
        assertEquals(View.GONE, host.top().findViewById(R.id.c).getVisibility());

        // The yes button loads the ranking page, whose URL carries only the user id and no city.
        click(actionBar(R.id.yes));
        assertEquals(PAGES + "rinkingList.html?userid=1", url());
    }

    @Test
    public void storeSharedFromThePageOpensTheSharePanel() throws Exception {
        RedEnvelopeActivity page = page("13800000001");
        page.shareStore("咖啡店", "新店开业", "http://www.app.example/store/1", "http://img.app-server.example/img/seed/store1.png");
        // run(300) lets the hook's work proceed before the panel's visibility is read.
        run(300);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.c).getVisibility());
        click(host.top().findViewById(R.id.share_qq));
        assertEquals(View.GONE, host.top().findViewById(R.id.c).getVisibility());
    }

    @Test
    public void cashOutAsksToCompleteAnIncompleteProfile() throws Exception {
        // The second test user's profile is incomplete. Cash-out therefore shows an AccountCheck
        // dialog, and the page stays on top instead of the order screen opening.
        RedEnvelopeActivity page = page("13800000002");
        page.discountedOrder();
        run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountCheck && dialog.isShowing());
        assertSame(page, host.top());
    }

    @Test
    public void failedLocationIsToldAndThePageLoadsWithoutACity() throws Exception {
        // No location.city property is set here, so locating fails, a toast reports it and the
        // city parameter is left empty.
        oldLogin("13800000001");
        click(host.top().findViewById(R.id.main_btn_red));
        assertEquals("定位失败，请稍后再试", toast());
        assertEquals(PAGES + "rpindex.html?userid=1&city=", url());
    }
}
