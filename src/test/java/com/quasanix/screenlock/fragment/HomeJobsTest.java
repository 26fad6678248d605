/*
 * Drives the home tab the way a user does, from login through openHome, then taps views, rows,
 * dialogs and web hooks, and checks the screen text, the intents started and the server's store.
 * Most tests begin with openHome, which waits until the user card and the discount grid are
 * filled. Server state and the location.city property are set before openHome so the app reads
 * them on its first load; HomeBase's @After clears the city again. await repeats host.run until a
 * condition holds, because server replies arrive on their own time.
 */
package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.UserCitySelectActivity;
import com.quasanix.screenlock.activity.AnswerDetailsActivity;
import com.quasanix.screenlock.activity.AnswerListActivity;
import com.quasanix.screenlock.activity.ExchangeListActivity;
import com.quasanix.screenlock.activity.InviteFriendsActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.LoginActivity;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MessageCentreActivity;
import com.quasanix.screenlock.activity.MyOrderActivity;
import com.quasanix.screenlock.activity.RobRedPacketActivity;
import com.quasanix.screenlock.activity.SignInActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.exchange.DiscountMerchandiseDetailActivity;
import com.quasanix.screenlock.home.MiningSnatchActivity;
import com.quasanix.screenlock.util.GuiderDialog;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.sina.weibo.sdk.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The jobs of the NEW 首页 tab, each from the launcher and login. */
public class HomeJobsTest extends HomeBase {

    @Test
    public void userCardShowsProfileRefreshesOnPullAndLevelTapShowsRules() throws Exception {
        openHome();
        String card = screenText();
        assertTrue(card, card.contains("小明\nLv 2\n"));
        // The 800 shown here is the coin count that the 10-coin reward below raises to 810.
        assertTrue(card, card.contains("：50.50\n：800\n"));
        assertTrue(card, card.contains("今日已获得0银元"));

        // coins earned elsewhere show after a pull-to-refresh
        server.call("entQue/answerQuestion", JSONObject.parseObject("{uid:'1',qid:1,choose:'B'}"));
        // The answer went straight to the server, so the card on screen does not show it until the
        // pull makes the app load the card again.
        pull(view(R.id.xListView));
        // Polls up to 80 steps of 300 ms, as the reload reply may land after pull's own 2 s run.
        await(() -> "：810".equals(text(R.id.tv_user_coin)), "the refreshed card");
        assertEquals("今日已获得10银元", text(R.id.tv_coin));

        tap(view(R.id.tv_user_level));
        // The level rules are checked in the latest popup Robolectric recorded for the
        // application.
        PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rules.isShowing());
        assertTrue(Host.texts(rules.getContentView()).contains("已连续完成每天任务12天"));
    }

    @Test
    public void bannerAdOpensItsTargetByJumpTypeAndCountsTheClick() throws Exception {
        openHome();
        // The ViewPager inside the banner container is looked up by id 100.
        ViewPager banner = (ViewPager) view(R.id.adViewPager).findViewById(100);
        // As in ExchangeBase.tapPicture, banner pages are offset by one, so item 1 is the first ad
        // and item 3 the third.
        banner.setCurrentItem(1, false); // the first ad: a coupon
        tap(banner);
        Activity detail = await(() -> host.top() instanceof LocalGoodsDetailActivity, "the coupon");
        assertEquals(101, detail.getIntent().getIntExtra("id", 0));
        assertEquals(15, detail.getIntent().getIntExtra("type", 0));
        // The click is counted by a separate request; wait for any row, then require exactly one
        // for ad 101 and user 1.
        await(() -> !server.store.list("adClicks").isEmpty(), "the click count");
        assertEquals(1, server.store.all("adClicks", c -> "101".equals(c.getString("advId")) && "1".equals(c.getString("userid"))).size());

        back();
        // Looked up again after back() so the tap goes to the pager on the screen now on top.
        banner = (ViewPager) view(R.id.adViewPager).findViewById(100);
        banner.setCurrentItem(3, false); // the third ad: a store's questions
        tap(banner);
        Activity questions = await(() -> host.top() instanceof AnswerListActivity, "the store's questions");
        assertEquals(2, questions.getIntent().getIntExtra("eid", 0));
        await(() -> screenText().contains("潮汕牛肉火锅"), "the question of 潮汕牛肉火锅");
        // The list opened with eid 2 holds that store's questions only; the other store's name
        // must not appear.
        assertFalse(screenText().contains("海滨咖啡馆"));
    }

    @Test
    public void redPacketsOfTheLocatedCityOpenTheGrabPage() throws Exception {
        System.setProperty("location.city", "汕头市");
        // The stored round is edited before the app asks for it, so the reply carries the new
        // start time.
        server.store.find("rpRounds", "esid", 2).put("startTime", "00:00");
        openHome();
        assertEquals("汕头市", text(R.id.tv_location_button));
        AdapterView<?> packets = (AdapterView<?>) view(R.id.lv_red_packet);
        await(() -> packets.getAdapter().getCount() > 0, "the red packets");
        assertEquals(2, packets.getAdapter().getCount()); // the two rounds of 汕头市, not the one of 广州市
        tap(row(packets, 1).findViewById(R.id.tv_rob_red_packet_button));
        Activity grab = await(() -> host.top() instanceof RobRedPacketActivity, "the grab page");
        // The grab page gets both ids as string extras, taken from the tapped row.
        assertEquals("2", grab.getIntent().getStringExtra("esid"));
        assertEquals("2", grab.getIntent().getStringExtra("eid"));
        WebView page = (WebView) view(R.id.webView);
        await(() -> shadowOf(page).getLastLoadedUrl() != null, "the packet's page");
        // The page URL joins the user id, the located city, type 1 and the row's two ids.
        assertEquals("https://www.app-server.example/mqscreenthird/m/redPackageThird/index.html?userid=1&city=汕头市&type=1&esid=2&eid=2",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void problemGridAnswerPaysCoinsAndListFavouritesAShop() throws Exception {
        openHome();
        AdapterView<?> grid = (AdapterView<?>) view(R.id.gv_problem);
        assertEquals(2, grid.getCount());
        tapRow(grid, 0);
        await(() -> host.top() instanceof AnswerDetailsActivity && screenText().contains("海滨咖啡馆的招牌是什么？"), "the question");
        // Option B is the answer that pays: the dialog shows 10 coins and the user's coins go from
        // 800 to 810.
        tap(view(R.id.tv_optionB));
        await(() -> dialog().isShowing() && dialogText().contains("恭喜您回答正确\n奖励10银元"), "the reward");
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
        // The dialog is closed before back(), so back leaves the question screen and not the
        // dialog.
        dialog().findViewById(R.id.tv_confirm).performClick();

        back();
        tap(view(R.id.tv_problem_all));
        await(() -> host.top() instanceof AnswerListActivity, "the question list");
        XListView rows = (XListView) view(R.id.xListView);
        await(() -> rows.getCount() > 2, "the questions");
        // rowsText leaves the header out and gives each row's shop name and label.
        assertEquals("海滨咖啡馆\n答题赚银元\n潮汕牛肉火锅\n答题赚银元\n", rowsText(rows));
        // Positions count the list's header, so position 2 is the second row of rowsText.
        tap(row(rows, 2).findViewById(R.id.iv_collect)); // 潮汕牛肉火锅, not yet a favourite
        // The favourite is confirmed by the toast first, then by the one matching row in shopFavs.
        await(() -> "收藏成功".equals(toast()), "the favourite");
        assertEquals(1, server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 2).size());
    }

    @Test
    public void rankingPagerShowsTheUsersOwnRank() throws Exception {
        openHome();
        ViewPager pager = (ViewPager) view(R.id.vp_ranking_list).findViewById(100);
        // Switching to page 1 and back makes page 0 a real change, so the pager's listener fills
        // the own-rank text; setting 0 while already on 0 would not notify it.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        assertEquals("您抢到红包1个，排行第2位", text(R.id.tv_oneself_ranking));
        pager.setCurrentItem(1, false);
        assertEquals("您挖矿次数2次，排行第1位", text(R.id.tv_oneself_ranking));
    }

    @Test
    public void discountGridOpensGoodsDetailAndTheFullList() throws Exception {
        openHome();
        AdapterView<?> grid = (AdapterView<?>) view(R.id.gv_discount_privilege);
        // The grid's first item opens goods 202 with type 16, and the full list is opened with the
        // same type.
        assertEquals(4, grid.getCount());
        tapRow(grid, 0);
        Activity detail = await(() -> host.top() instanceof LocalGoodsDetailActivity, "the goods detail");
        assertEquals(202, detail.getIntent().getIntExtra("id", 0));
        assertEquals(16, detail.getIntent().getIntExtra("type", 0));
        back();
        tap(view(R.id.tv_discount_privilege_all));
        Activity all = await(() -> host.top() instanceof ExchangeListActivity, "the full list");
        assertEquals(16, all.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void cityLabelShowsTheLocatedCityThenThePickFromTheCityList() throws Exception {
        System.setProperty("location.city", "广州市");
        openHome();
        assertEquals("广州市", text(R.id.tv_location_button));
        tap(view(R.id.tv_location_button));
        // getCount includes the header, so 4 means the three cities of rowsText.
        await(() -> host.top() instanceof UserCitySelectActivity && ((ListView) view(R.id.list)).getCount() == 4, "the city list");
        assertEquals("广州市\n汕头市\n深圳市\n", rowsText((ListView) view(R.id.list)));

        // the A-Z slider: a finger on "S" shows the letter
        View slider = view(R.id.slider);
        // The slider height is split into 27 equal slots (int division first); the finger goes 2
        // px into slot 19 counted from 0, e.g. a 540 px slider gives 20 * 19 + 2 = 382.
        float y = slider.getHeight() / 27 * 19 + 2;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The letter is read while the finger is still down, before the UP event below.
        assertEquals("S", text(R.id.tag));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));

        // Typing into the search box narrows the list to matching cities.
        type(R.id.search_content, "深");
        ListView found = (ListView) view(R.id.list);
        assertEquals("深圳市\n", rowsText(found));
        tapRow(found, 0);
        await(() -> host.top() instanceof MainActivity && "深圳市".equals(text(R.id.tv_location_button)), "the picked city on the home tab");
        // The pick is kept in Settings under userCity as well as shown on the tab.
        assertEquals("深圳市", new Settings(app).getUserInfo("userCity"));
    }

    @Test
    public void guideOverlayShowsOnTheTabsFirstOpeningOnly() throws Exception {
        openHome();
        // guides() collects every GuiderDialog shown so far in the test; the first opening shows
        // exactly one.
        List<Dialog> guides = guides();
        assertEquals(1, guides.size());
        Dialog guide = guides.get(0);
        assertTrue(guide.isShowing());
        // Tapping the first guide image hides it; tapping iv_d closes the whole guide.
        guide.findViewById(R.id.iv_a).performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.iv_a).getVisibility());
        guide.findViewById(R.id.iv_d).performClick();
        assertFalse(guide.isShowing());

        // the next start of the app opens the tab again, without the guide
        start(MainActivity.class, new Intent());
        await(() -> ((TextView) view(R.id.tv_user_name)).length() > 0, "the home tab again");
        // getShownDialogs keeps earlier dialogs, so a count still of 1 means the restart showed no
        // new guide.
        assertEquals(1, guides().size());
    }

    /**
     * Filters Robolectric's record of every dialog shown during the test down to the guide
     * dialogs.
     */
    private static List<Dialog> guides() {
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof GuiderDialog) l.add(d);
        return l;
    }

    @Test
    public void dailySignInPaysCoinsOnceAndMarksTheDay() throws Exception {
        openHome();
        tap(view(R.id.tv_sign_in));
        // Before signing in the history counts 1 day; the sign-in below makes it 2.
        await(() -> host.top() instanceof SignInActivity && "1天".equals(text(R.id.title_count)), "the sign-in history");
        tap(view(R.id.checkin_addcoin));
        await(() -> dialog().isShowing() && dialogText().contains("获得10银元"), "the reward");
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
        // Store.day() gives today's date in the form the check-in rows store.
        assertEquals(1, server.store.all("checkins", c -> c.getIntValue("uid") == 1 && Store.day().equals(c.getString("date"))).size());
        await(() -> "2天".equals(text(R.id.title_count)), "today in the history");
    }

    @Test
    public void signInReminderIsSetOnTheSignInScreenAndItsNotificationOpensIt() throws Exception {
        openHome();
        tap(view(R.id.tv_sign_in));
        await(() -> host.top() instanceof SignInActivity, "the sign-in screen");
        CompoundButton warn = (CompoundButton) view(R.id.cb_open_notification);
        // The reminder switch starts checked.
        assertTrue(warn.isChecked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        tap(warn);
        // isSignInWarn keeps the switch as 0 or 1, and turning it off cancels every scheduled
        // alarm.
        assertEquals(0, new Settings(app).isSignInWarn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        tap(warn);
        assertEquals(1, new Settings(app).isSignInWarn());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Turning it on again schedules a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // a day later the alarm goes off: the reminder is posted; tapping it opens the login screen, which opens the home tab and the sign-in screen over it
        alarm.operation.send();
        // Lets the alarm's receiver post the notification.
        host.run(500);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("签到时间到啦，点击进入签到", shadowOf(posted.get(0)).getContentText().toString());
        while (shadowOf(host.top()).getNextStartedActivity() != null) ; // what was started before
        // Earlier starts were drained just above, so the started list below holds only what the
        // login screen starts.
        Activity login = host.launch(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        assertTrue(login instanceof LoginActivity);
        List<String> started = new ArrayList<>();
        // Each intent is put at the front, so started holds them in the reverse of the order they
        // come out.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) started.add(0, i.getComponent().getClassName());
        int main = started.indexOf(MainActivity.class.getName()), signIn = started.indexOf(SignInActivity.class.getName());
        // MainActivity must be found, and SignInActivity after it in that list.
        assertTrue(started.toString(), main >= 0 && signIn > main);
    }

    @Test
    public void miningPageCarriesTheUserIdAndItsHooksShareAndOpenAPrize() throws Exception {
        openHome();
        tap(view(R.id.tv_mining_snatch));
        await(() -> host.top() instanceof MiningSnatchActivity, "the mining page");
        WebView page = (WebView) view(R.id.wv);
        // The mining page URL carries the logged-in user's id.
        assertEquals("https://www.lockscreen.example/screensec/m/luckyDraw/wkindex.html?uid=1", shadowOf(page).getLastLoadedUrl());
        // The hook named wkshare is the activity itself, registered as the page's JavaScript
        // interface.
        MiningSnatchActivity js = (MiningSnatchActivity) shadowOf(page).getJavascriptInterface("wkshare");
        // The hook runs on a separate thread, and host.run then lets the UI work it posted take
        // place.
        fromPage(() -> js.shareStore("挖矿夺宝", "一起来挖矿", "http://www.lockscreen.example/share", Store.IMG + "seed/store1.png"));
        host.run(1000);
        assertEquals(View.VISIBLE, view(R.id.c).getVisibility());
        tap(view(R.id.btn_close));
        // toChange(2, 2) opens the prize screen with id 2.
        fromPage(() -> ((MiningSnatchActivity) shadowOf(page).getJavascriptInterface("wkindex")).toChange(2, 2));
        Activity prize = await(() -> host.top() instanceof DiscountMerchandiseDetailActivity, "the prize");
        assertEquals(2, prize.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void inviteFriendsShowsTheInviteTreeAndSharesBySms() throws Exception {
        // a friend of user 2 (whom user 1 invited) registers with user 2's code: user 1 gains an indirect friend
        String code = server.call("mobile/checkMobile", JSONObject.parseObject("{phone:'13900000009',type:1}")).getString("checkCode");
        JSONObject reg = new JSONObject();
        reg.put("phone", "13900000009");
        reg.put("pwd", MD5.hexdigest("123456"));
        reg.put("mobileCode", code);
        reg.put("inviter", "100002");
        assertEquals("success", server.call("user/userRegister", reg).getString("result"));

        openHome();
        tap(view(R.id.tv_invite_friends));
        // Waits for the direct count, the last of the invite figures to load.
        await(() -> host.top() instanceof InviteFriendsActivity && text(R.id.tv_direct_count).contains("：1"), "the invite counts");
        assertEquals("间接朋友人数：2", text(R.id.tv_indirect_count));
        assertEquals("直接朋友提成：10%", text(R.id.tv_direct_rate));
        assertEquals("间接朋友提成：5%", text(R.id.tv_indirect_rate));
        assertEquals("直接朋友奖励：1.0", text(R.id.tv_direct_money));
        assertEquals("间接朋友奖励：1.0", text(R.id.tv_indirect_money));
        assertEquals("我的邀请码：100001", text(R.id.tv_invite_code));

        tap(view(R.id.tv_invite_friend));
        AdapterView<?> share = (AdapterView<?>) dialog().findViewById(R.id.mgv_share);
        // Share item 8 is the SMS entry; it is clicked with a null view, as only the position is
        // needed.
        assertEquals("短信", ((TextView) share.getAdapter().getView(8, null, share).findViewById(R.id.tv_item)).getText().toString());
        share.performItemClick(null, 8, 8);
        // peekNextStartedActivity reads the SMS intent without removing it.
        Intent sms = shadowOf(host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("注册时填写我的邀请码100001"));
        // The message ends with the QR share link for user 1.
        assertTrue(body, body.endsWith("ShareQrcode?uid=1"));
    }

    @Test
    public void grabPageCarriesUserAndCityAndItsShareHookOpensThePicker() throws Exception {
        System.setProperty("location.city", "汕头市");
        openHome();
        tap(view(R.id.tv_rob_red_packet));
        // Waits for both the grab screen and its loaded URL, since the page loads after the screen
        // opens.
        await(() -> host.top() instanceof RobRedPacketActivity && shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl() != null, "the grab page");
        WebView page = (WebView) view(R.id.webView);
        assertEquals("https://www.app-server.example/mqscreenthird/m/redPackageThird/rpindexNew.html?userid=1&city=汕头市",
                shadowOf(page).getLastLoadedUrl());
        RobRedPacketActivity js = (RobRedPacketActivity) shadowOf(page).getJavascriptInterface("index");
        fromPage(() -> js.shareStore("海滨咖啡馆的红包", "快来抢", "http://www.app-server.example/share/1", Store.IMG + "seed/store1.png"));
        host.run(1000);
        // The share hook opens a dialog of share targets, among them 朋友圈.
        assertTrue(dialog().isShowing());
        assertTrue(dialogText(), dialogText().contains("朋友圈"));
    }

    @Test
    public void messageCentreTabsListNoticesOffersAndTradesAndOpenTheirTargets() throws Exception {
        // the user's order leaves a trade notice
        assertEquals("success", server.call("vouchers/createVouchersOrder", JSONObject.parseObject("{vid:102,uid:'1',count:1}")).getString("result"));
        openHome();
        tap(view(R.id.iv_notification_button));
        await(() -> host.top() instanceof MessageCentreActivity, "the message centre");

        // The three tabs share the list id, so each list is found through its fragment's class.
        XListView system = list(SystemMessageFragment.class);
        // More than one row means a notice came in besides the header.
        await(() -> system.getCount() > 1, "the notices");
        assertTrue(rowsText(system).contains("系统升级公告"));
        tapRow(system, 1);
        Activity notice = await(() -> host.top() instanceof StaticWebActivity, "the notice page");
        // The notice row opens the static web screen with that notice's page.
        assertEquals("http://api.app-server.example/mqscreenthird/m/notice/1.html", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        back();

        tap(view(R.id.tv_favorable));
        XListView offers = list(FavorableMessageFragment.class);
        await(() -> offers.getCount() > 1, "the offers");
        assertTrue(rowsText(offers).contains("挂耳咖啡礼盒限时特惠"));
        tapRow(offers, 1);
        Activity goods = await(() -> host.top() instanceof LocalGoodsDetailActivity, "the offer's goods");
        assertEquals(201, goods.getIntent().getIntExtra("id", 0));
        back();

        tap(view(R.id.tv_deal));
        XListView trades = list(DealMessageFragment.class);
        await(() -> trades.getCount() > 1, "the trades");
        assertTrue(rowsText(trades), rowsText(trades).contains("潮汕牛肉火锅"));
        tapRow(trades, 1);
        Activity orders = await(() -> host.top() instanceof MyOrderActivity, "the orders");
        // A trade notice opens the orders screen with type 15.
        assertEquals(15, orders.getIntent().getIntExtra("type", 0));
    }

    /** The list of one tab of the message centre. */
    private XListView list(Class<?> tab) {
        // The first fragment of the given class in the top screen's fragment manager supplies the
        // list.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (XListView) f.getView().findViewById(R.id.xListView);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void qrScanOffersADecodedLinkAndOpensIt() throws Exception {
        openHome();
        // openScanner adds a back camera first, so the scanner can open one.
        openScanner();
        String link = "http://www.app-server.example/mqscreenthird/m/activity/spring.html";
        // showToCamera draws the link as a QR code into a preview frame and hands it to the camera
        // callbacks.
        showToCamera(link);
        await(() -> dialog().isShowing() && dialogText().contains("是否打开" + link), "the decoded link");
        // Confirming the dialog opens the link in the static web screen with goto 6.
        tap(dialog().findViewById(R.id.tv_positive));
        Activity web = await(() -> host.top() instanceof StaticWebActivity, "the link's page");
        assertEquals(6, web.getIntent().getIntExtra("goto", 0));
        assertEquals(link, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void staticPagesLoadTheirUrlsAndMailAndPhoneLinksLeaveTheApp() throws Exception {
        openHome();
        // The arrays are indexed by goto, so slot 0 is null and goto 1 to 4 index them directly.
        String[] urls = {null,
                "https://www.company.example/app/m/commonQuestion/commonProblemAndroid.html",
                "https://www.company.example/app/m/donateSystem/donateSystem.html?userid=1",
                "https://www.company.example/app/m/legalAid/legalAid.html",
                "https://www.company.example/app/agreement/announce/redP.htm"};
        String[] titles = {null, "常见问题", "爱心系统", "法律援助", "红包说明"};
        for (int go = 1; go <= 4; go++) {
            start(StaticWebActivity.class, new Intent().putExtra("goto", go));
            assertEquals(titles[go], text(R.id.tv_title));
            assertEquals(urls[go], shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
            back();
        }
        // goto 5 loads the link extra, and goto 7 loads the adv extra under the 商铺广告 title.
        start(StaticWebActivity.class, new Intent().putExtra("goto", 5).putExtra("link", "http://a.example/n.html"));
        assertEquals("http://a.example/n.html", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        back();
        start(StaticWebActivity.class, new Intent().putExtra("goto", 7).putExtra("adv", "http://a.example/ad.html"));
        assertEquals("商铺广告", text(R.id.tv_title));
        assertEquals("http://a.example/ad.html", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());

        WebView page = (WebView) view(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // mailto and tel links are handed to another app with ACTION_VIEW and return true; an http
        // link returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@company.example"));
        Intent mail = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@company.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:075588880001"));
        assertEquals("tel:075588880001", shadowOf(host.top()).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page, "http://a.example/next.html"));
    }

    /** Runs a JavaScript hook the way the page calls it: on the WebView's own bridge thread. */
    private static void fromPage(Runnable hook) throws InterruptedException {
        // The thread carries the name JavaBridge; join makes the hook finish before the test goes
        // on.
        Thread bridge = new Thread(hook, "JavaBridge");
        bridge.start();
        bridge.join();
    }
}
