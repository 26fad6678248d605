/*
 * Checks the old message centre opened from the main screen's bell, and a web page that downloads
 * a document. The first test creates a voucher order on the server so that a trade message exists,
 * then opens a row on each tab and checks the screen it leads to. The second starts the web
 * activity with a url code, taps download, then sends the completion broadcast itself.
 */
package com.quasanix.screenlock.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.OldMainBase;
import com.quasanix.screenlock.me.order.MyOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The OLD messages (the main screen's bell) and web pages. */
public class OldNoticeJobsTest extends OldMainBase {

    @Test
    public void bellOpensSystemNoticesDiscountsAndTradeMessages() throws Exception {
        JSONObject order = new JSONObject();
        order.put("uid", "1");
        order.put("vid", 102);
        order.put("count", 1);
        assertEquals("success", server.call("vouchers/createVouchersOrder", order).getString("result")); // a trade to be told of
        openOldMain("13800000001");
        // android.R.id.button1 is the positive button of the dialog shown over the main screen,
        // and it opens the notice list.
        assertTrue(tap(android.R.id.button1) instanceof NoticePushActivity);
        assertTrue(tapRow("系统升级公告") instanceof NoticeDetailActivity);
        assertTrue(screenText().contains("2024-05-01 08:00\n系统升级公告"));
        back();
        tap(R.id.notice_tab_discount);
        assertTrue(tapRow("火锅100元券上新") instanceof CouponDetailActivity2);
        assertTrue(screenText().contains("周一至周五可用"));
        back();
        tap(R.id.notice_tab_order);
        // The trade message for the voucher 102 order opens the orders screen.
        assertTrue(tapRow("您已成功兑换 火锅100元券 x1") instanceof MyOrderActivity);
    }

    @Test
    public void pledgePageDownloadsTheDocumentIntoTheAppFolder() throws Exception {
        // External storage is reported as mounted so the download has a destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the merchant's coupon and product forms start it
        start(SystemNoticeWebActivity.class, new Intent().putExtra("url", 4));
        WebView wv = (WebView) host.top().findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/agreement/announce/chengnuoshu.htm"));
        assertTrue(screenText().contains("承诺书\n下载承诺书"));
        tap(R.id.yes);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is read from Settings, where the page saves it, to find the request that
        // DownloadManager received.
        long id = new Settings(app).getDownloadCouponId();
        String to = shadowOf(shadowOf(dm).getRequest(id)).getDestination().toString();
        assertTrue(to, to.endsWith("/" + app.getString(R.string.download_path) + "/代金券申请协议书.doc"));
        // The completion broadcast carries that id, and the host then runs so the receiver can
        // show its toast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.run(500);
        assertEquals("代金券承诺书下载完毕", toast());
    }
}
