/*
 * Exercises the home screen's refusal and error paths against a test server whose store the tests
 * read and edit directly. Each test opens the home screen, taps through to a feature, waits for a
 * given screen state, and then checks the visible text and the matching store records. Some tests
 * change the store before the home screen opens, by answering a question through the server or by
 * moving red-packet start times, so the screen is built from the changed data.
 */
package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.AnswerDetailsActivity;
import com.quasanix.screenlock.activity.AnswerListActivity;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MessageCentreActivity;
import com.quasanix.screenlock.activity.QRCodeScanActivity;
import com.quasanix.screenlock.activity.SignInActivity;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.Calendar;

import org.junit.Test;

/** The rules and error paths the 首页 jobs rest on. */
public class HomeRulesTest extends HomeBase {

    @Test
    public void wrongAnswerSaysSoPaysNothingAndLetsTheUserTryAgain() throws Exception {
        openHome();
        tapRow((AdapterView<?>) view(R.id.gv_problem), 1); // 潮汕牛肉火锅: the right answer is C
        await(() -> host.top() instanceof AnswerDetailsActivity && screenText().contains("潮汕牛肉火锅的牛肉是？"), "the question");
        tap(view(R.id.tv_optionA));
        await(() -> dialog().isShowing() && dialogText().contains("很遗憾，回答错误"), "the wrong-answer dialog");
        assertEquals("再想想", ((TextView) dialog().findViewById(R.id.tv_confirm)).getText().toString());
        // The wrong choice leaves the user's coins at 800. Only the later correct choice adds the
        // 15 reward, giving 815.
        assertEquals(800, server.store.find("users", "id", 1).getIntValue("coin"));
        // Closing the dialog keeps the question screen on top, so another option can still be
        // tapped.
        tap(dialog().findViewById(R.id.tv_confirm));
        assertFalse(dialog().isShowing());
        tap(view(R.id.tv_optionC));
        await(() -> dialog().isShowing() && dialogText().contains("奖励15银元"), "the reward");
        assertEquals(815, server.store.find("users", "id", 1).getIntValue("coin"));
    }

    @Test
    public void answeredQuestionLeavesTheGridAndShowsNoOptions() throws Exception {
        // Answering question 1 on the server before the home screen loads removes it from the
        // grid, which leaves a count of 1.
        server.call("entQue/answerQuestion", JSONObject.parseObject("{uid:'1',qid:1,choose:'B'}"));
        openHome();
        AdapterView<?> grid = (AdapterView<?>) view(R.id.gv_problem);
        assertEquals(1, grid.getCount());
        start(AnswerDetailsActivity.class, new Intent().putExtra("qid", 1));
        await(() -> screenText().contains("手冲咖啡，每一杯现磨"), "the question's pages");
        // A missing option view means an answered question is shown without its choices.
        assertNull(host.top().findViewById(R.id.tv_optionA));
    }

    @Test
    public void unfavouringAShopOnTheQuestionListRemovesIt() throws Exception {
        openHome();
        tap(view(R.id.tv_earn_coin));
        await(() -> host.top() instanceof AnswerListActivity && ((AdapterView<?>) view(R.id.xListView)).getCount() > 2, "the questions");
        tap(row((AdapterView<?>) view(R.id.xListView), 1).findViewById(R.id.iv_collect)); // 海滨咖啡馆, a favourite
        await(() -> "取消收藏成功".equals(toast()), "the unfavourite");
        assertTrue(server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 1).isEmpty());
    }

    @Test
    public void secondSignInTheSameDayIsRefused() throws Exception {
        openHome();
        tap(view(R.id.tv_sign_in));
        // "1天" is the sign-in history as it stands before today's sign-in.
        await(() -> host.top() instanceof SignInActivity && "1天".equals(((TextView) view(R.id.title_count)).getText().toString()), "the history");
        tap(view(R.id.checkin_addcoin));
        await(() -> dialog().isShowing() && dialogText().contains("获得10银元"), "the first sign-in");
        // The dialog's button is clicked directly to close it, so the second tap reaches the
        // screen again.
        dialog().findViewById(R.id.btn_exchange_yes).performClick();
        tap(view(R.id.checkin_addcoin));
        await(() -> dialog().isShowing() && dialogText().contains("今天已经签到过了"), "the refusal");
        // 810 is 800 plus a single 10-coin reward, which shows the refused second sign-in paid
        // nothing.
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
    }

    @Test
    public void redPacketOutsideTheUsersCityIsRefusedAndOneNotStartedShowsItsTime() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Round 1 starts at 00:00, so it has always started by the time the test runs.
        server.store.find("rpRounds", "esid", 1).put("startTime", "00:00");
        // Round 2 starts at half past the next hour. For example, at 14:xx it starts at "15:30".
        // Math.min caps the hour at 23, so a run during 23:xx yields a start time that may already
        // be past, and the check at the end is skipped in that case.
        server.store.find("rpRounds", "esid", 2).put("startTime", String.format("%02d:30", Math.min(hour + 1, 23)));
        // no location: the label falls back to 汕头市, and no round is in the user's area
        openHome();
        assertEquals("汕头市", ((TextView) view(R.id.tv_location_button)).getText().toString());
        AdapterView<?> packets = (AdapterView<?>) view(R.id.lv_red_packet);
        await(() -> packets.getAdapter().getCount() == 3, "the red packets");
        View grab = row(packets, 0).findViewById(R.id.tv_rob_red_packet_button);
        assertEquals("立即抢", ((TextView) grab).getText().toString());
        tap(grab);
        // The grab is refused with a toast because the fallback city lies outside every round's
        // area, and no screen opens.
        assertEquals("您所在地区不属活动范围内", toast());
        assertTrue(host.top() instanceof MainActivity);

        if (hour < 23) { // no round of today starts later than 23:xx
            TextView later = (TextView) row(packets, 1).findViewById(R.id.tv_rob_red_packet_button);
            assertEquals(String.format("%02d:30", hour + 1), later.getText().toString());
            // A round that has not started shows its start time in place of the grab label and
            // cannot be clicked.
            assertFalse(later.isClickable());
        }
    }

    @Test
    public void tapOnTheOffersListHeaderOpensNothing() throws Exception {
        openHome();
        tap(view(R.id.iv_notification_button));
        await(() -> host.top() instanceof MessageCentreActivity, "the message centre");
        tap(view(R.id.tv_favorable));
        XListView offers = null;
        // Scans the message centre's fragments for the offers fragment. If there is more than one,
        // the last match wins.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FavorableMessageFragment) offers = (XListView) f.getView().findViewById(R.id.xListView);
        }
        // The lambda below needs an effectively final local, and offers is reassigned inside the
        // loop.
        XListView list = offers;
        await(() -> list.getCount() > 1, "the offers");
        // tapRow returns whatever activity is on top after the tap. Here that must still be the
        // message centre.
        Activity after = tapRow(list, 0);
        assertTrue(after instanceof MessageCentreActivity);
    }

    @Test
    public void scannedTextThatIsNoLinkIsOnlyShown() throws Exception {
        openHome();
        openScanner();
        // The scanned text is a Wi-Fi credential string, not a link.
        showToCamera("WIFI:S:coffee;T:WPA;P:12345678;;");
        await(() -> dialog().isShowing() && dialogText().contains("WIFI:S:coffee;T:WPA;P:12345678;;"), "the decoded text");
        // With the negative button gone, the dialog offers only one way out.
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_negative).getVisibility());
        tap(dialog().findViewById(R.id.tv_positive));
        assertTrue(host.top() instanceof QRCodeScanActivity);
        assertFalse(dialog().isShowing());
    }
}
