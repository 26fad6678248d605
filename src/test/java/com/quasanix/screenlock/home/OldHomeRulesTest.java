/*
 * Checks the rules of the older earn-coins flow through the helpers of OldScreensTest. Answers are
 * ignored during the countdown, a wrong answer pays nothing and starts a shorter retry countdown,
 * and a question's screen can favourite, comment on and share a store.
 */
package com.quasanix.screenlock.home;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.AdapterView;

import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.store.CommentActivity;

import org.junit.Test;

/** The rules of the OLD earn-coins screens: answering, retrying, favourites, comments and share. */
public class OldHomeRulesTest extends OldScreensTest {

    @Test
    public void wrongAnswerPaysNothingAndTheRetryWaitsFiveSeconds() throws Exception {
        oldMain("13800000001");
        tap(R.id.main_btn_earnjqb);
        AdapterView<?> questions = list(android.R.id.list);
        await(() -> rowsText(questions).contains("海滨咖啡馆"), "the questions");
        tapRow(questions, 2);
        View question = lastRow(list(R.id.list));
        await(() -> Host.texts(question).contains("手冲咖啡"), "the question");
        tap(question.findViewById(R.id.a)); // during the countdown: nothing happens
        // No dialog, or none showing, means the early tap was ignored.
        assertFalse(dialog() != null && dialog().isShowing());
        host.run(6500);
        tap(question.findViewById(R.id.a)); // 奶茶: wrong
        await(() -> dialog().isShowing() && dialogText().contains("答错了"), "the wrong-answer dialog");
        // The coins stay at 800 after the wrong answer; the right answer below raises them to 810.
        assertEquals(800, server.store.find("users", "id", 1).getIntValue("coin"));
        tapDialog(R.id.btn_exchange_yes);
        assertTrue(Host.texts(question).contains("秒后开始答题"));
        // Waits 5.5 s, just past the five-second retry countdown, before answering again.
        host.run(5500);
        tap(question.findViewById(R.id.b));
        await(() -> dialog().isShowing() && dialogText().contains("答对了嗷，+10银元"), "the reward");
        assertEquals(810, server.store.find("users", "id", 1).getIntValue("coin"));
    }

    @Test
    public void storeFavouritesCommentsAndShareFromTheQuestions() throws Exception {
        oldMain("13800000001");
        tap(R.id.main_btn_earnjqb);
        AdapterView<?> questions = list(android.R.id.list);
        await(() -> rowsText(questions).contains("潮汕牛肉火锅"), "the questions");
        // Tapping the favourite mark of a store that is already a favourite removes its entry from
        // the server's shop favourites.
        tap(row(questions, 2).findViewById(R.id.store_favorites)); // 海滨咖啡馆, a favourite
        await(() -> server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 1).isEmpty(), "the unfavourite");
        tapRow(questions, 3); // 潮汕牛肉火锅
        assertTrue(host.top() instanceof QuestionActivity1);
        tap(R.id.ll_favorite_button);
        // The question screen's favourite button adds the second store to user 1's shop
        // favourites.
        await(() -> !server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 2).isEmpty(), "the favourite");
        tap(R.id.ll_comment_button);
        assertTrue(host.top() instanceof CommentActivity);
        tap(R.id.yes);
        type(R.id.content1, "题目很有趣");
        tap(R.id.send);
        assertEquals("评论成功", toast());
        await(() -> screenText().contains("题目很有趣"), "the comment on the question");
        // The comment is stored on the server with type 19.
        assertEquals(19, server.store.find("comments", "content", "题目很有趣").getIntValue("type"));
        back();
        tap(R.id.ll_share_button);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.c).getVisibility());
        tap(R.id.share_wechat);
        // Sharing to the chat app ends in a not-installed or not-supported toast, read through
        // await because it can come later.
        await(() -> "未安装微信或版本不支持".equals(toast()), "the share answer");
        tap(R.id.back);
        assertTrue(host.top() instanceof EarnCoinActivity3);
    }
}
