/*
 * Tests the older main screen's home tab, reached through oldMain, which logs in and starts that
 * screen by intent. Each test taps a part of the tab, then uses await to run the app until the
 * expected text appears, because loading is asynchronous and a fixed wait could be too short. The
 * rest of each test checks the top activity, list rows, toasts and users' coins in the stub
 * server's store.
 */
package com.quasanix.screenlock.home;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.quasanix.screenlock.Host;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;

import org.junit.Test;

/** The OLD main screen's home tab and the screens it opens. */
public class OldHomeJobsTest extends OldScreensTest {

    @Test
    public void homeTabShowsUserCountBalancesAndNotices() throws Exception {
        oldMain("13800000001");
        await(() -> screenText().contains("已有5人参与") && screenText().contains("系统升级公告"), "the dashboard");
        String text = screenText();
        assertTrue(text, text.contains("1.5")); // money earned: 1 + 0.5 invite rewards
        tap(R.id.notice); // the notice shown opens its page
        assertTrue(host.top() instanceof SystemNoticeWebActivity);
        // The notice page's address comes from the intent extra and is checked by its ending only.
        assertTrue(host.top().getIntent().getStringExtra("jumpUrl").endsWith("/notice/1.html"));
        back();
        // the banner's ad (jumpType 2) opens the questions of its store
        View banner = host.top().findViewById(R.id.gallery).findViewById(R.id.content);
        // A down and an up event at the same point, 100 ms apart, make a tap on the banner's
        // content view.
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        host.run(1500);
        assertTrue(host.top() instanceof EarnCoinActivity3);
        AdapterView<?> questions = list(android.R.id.list);
        // The questions list shows only the ad's store: one store's questions appear and another's
        // must not.
        await(() -> rowsText(questions).contains("海滨咖啡馆"), "the store's questions");
        assertFalse(rowsText(questions).contains("潮汕牛肉火锅"));
    }

    @Test
    public void categoryListShowsTheCategorysGoodsPagesAndOpensDetails() throws Exception {
        oldMain("13800000001");
        tap(R.id.clothes);
        assertTrue(host.top() instanceof HomeBasicNecessitiesActivity);
        // The category screen must list the goods of category 1, including the all-purpose coupon,
        // and none from another category.
        await(() -> rowsText(list(R.id.list)).contains("精选咖啡豆"), "the goods of category 1");
        String rows = rowsText(list(R.id.list));
        assertTrue(rows, rows.contains("全场通用") && !rows.contains("A5笔记本"));
        // Swiping to the end asks for the next page, and the toast says the server has no more
        // rows.
        swipeToEnd(list(R.id.list));
        assertEquals("没有更多数据了噢", toast());
        AdapterView<?> list = list(R.id.list);
        // Position 0 is the banner header, which leaves the category screen on top; position 3
        // opens goods details.
        tapRow(list, 0); // the banner header
        assertTrue(host.top() instanceof HomeBasicNecessitiesActivity);
        tapRow(list, 3);
        assertTrue(host.top() instanceof ProductDetailActivity);
    }

    @Test
    public void weekendSpecialsKeepCouponsAndPageOverTheServersRows() throws Exception {
        // The city is set only while logging in and opening the screen, and the finally block
        // clears it so later tests start without it.
        System.setProperty("location.city", "广州市"); // the phone is in 广州, where the weekend goods are
        try {
            oldMain("13800000001");
        } finally {
            System.clearProperty("location.city");
        }
        tap(R.id.special);
        assertTrue(host.top() instanceof HomeSpecialActivity);
        await(() -> rowsText(list(R.id.list)).contains("图书类商品"), "the weekend coupon");
        assertFalse(rowsText(list(R.id.list)).contains("A5笔记本")); // a product, not a coupon
        swipeToEnd(list(R.id.list));
        assertEquals("没有更多数据了噢", toast());
        // Row 1 opens the coupon's detail screen.
        tapRow(list(R.id.list), 1);
        assertTrue(host.top() instanceof CouponDetailActivity2);
    }

    @Test
    public void checkinPaysCoinsOnce() throws Exception {
        oldMain("13800000001");
        // The check-in count goes from 1 day to 2 once today is added, and user 1's coins from 800
        // to 810.
        tap(R.id.main_btn_checkin);
        await(() -> "1天".equals(text(R.id.title_count)), "the check-in history");
        tap(R.id.checkin_addcoin);
        await(() -> dialog().isShowing() && dialogText().contains("获得10银元"), "the reward");
        // The new balance is read from the server's store, not from the screen.
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
        await(() -> "2天".equals(text(R.id.title_count)), "today in the history");
    }

    @Test
    public void earnCoinsAnswerRightPaysAndTheRowShowsDone() throws Exception {
        oldMain("13800000001");
        tap(R.id.main_btn_earnjqb);
        assertTrue(host.top() instanceof EarnCoinActivity3);
        AdapterView<?> questions = list(android.R.id.list);
        await(() -> rowsText(questions).contains("海滨咖啡馆"), "the questions");
        assertTrue(rowsText(questions).contains("+10银元"));
        // Position 2 is one store's question; the answer row is the list's last row, reached by
        // scrolling.
        tapRow(questions, 2);
        assertTrue(host.top() instanceof QuestionActivity1);
        View question = lastRow(list(R.id.list));
        await(() -> Host.texts(question).contains("海滨咖啡馆的招牌是什么？"), "the question");
        host.run(6500); // the countdown before answering
        tap(question.findViewById(R.id.b)); // 手冲咖啡
        await(() -> dialog().isShowing() && dialogText().contains("答对了嗷，+10银元"), "the reward");
        // A right answer pays 10 coins: 800 before, 810 after.
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
        tapDialog(R.id.question_complete);
        // After the reward dialog closes, the answer row says the question was answered, and back
        // on the list the store's row shows it as done.
        assertTrue(Host.texts(lastRow(list(R.id.list))).contains("您已经回答过题目了嗷"));
        tap(R.id.back);
        assertTrue(host.top() instanceof EarnCoinActivity3);
        assertTrue(rowsText(list(android.R.id.list)).contains("已完成"));
    }
}
