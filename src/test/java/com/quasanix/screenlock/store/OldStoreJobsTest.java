/*
 * Tests the old store screens against the test server's store data. The first test covers a store
 * page reached from a product: favourite, goods, sharing, rated comments and replies. The second
 * finds stores by category and city with distance shown, then searches by hot word. The rest check
 * the rules on repeated comments, empty replies, empty keywords and paging. comments() looks up
 * rows by user and text, and replyOn taps the reply button of the laid-out comment row that shows
 * a given text.
 */
package com.quasanix.screenlock.store;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.OldMainBase;
import com.quasanix.screenlock.exchange.ProductDetailActivity;

import java.util.List;

import org.junit.Test;

/** The OLD store screens: a store's page and its comments, finding stores, store search. */
public class OldStoreJobsTest extends OldMainBase {

    private List<JSONObject> comments(int userid, String content) {
        // Matches on userid and exact content, so a test can find the comment it just sent among
        // the seeded ones.
        return server.store.all("comments", c -> c.getIntValue("userid") == userid && content.equals(c.getString("content")));
    }

    // ---- one test a job

    @Test
    public void storePageTakesFavouriteOpensGoodsAndTakesRatedCommentsAndReplies() throws Exception {
        openOldMain("13800000002");
        tap(R.id.main_tab_exchange);
        tapRow("精选咖啡豆");
        assertTrue(tap(R.id.tv_store) instanceof StoreActivity3);
        assertTrue(screenText(), screenText().contains("海滨咖啡馆") && screenText().contains("手冲咖啡与甜点"));
        tap(R.id.ll_favorite_button);
        // Exactly one shopFavs row must link uid 2 to store eid 1.
        assertEquals(1, server.store.all("shopFavs", f -> f.getIntValue("uid") == 2 && f.getIntValue("eid") == 1).size());
        tap(R.id.exchange_tab_2); // all goods
        assertTrue(tapRow("陶瓷杯") instanceof ProductDetailActivity);
        back();
        tap(R.id.ll_share_button);
        tap(R.id.share_wechat);
        assertEquals("未安装微信或版本不支持", toast()); // the WeChat stand-in
        assertTrue(tap(R.id.ll_comment_button) instanceof CommentActivity);
        assertTrue(screenText().contains("环境很好"));
        tap(R.id.yes);
        type(R.id.content1, "咖啡不错");
        ((RatingBar) host.top().findViewById(R.id.rb)).setRating(4);
        tap(R.id.send);
        assertEquals("评论成功", toast());
        assertEquals(4, comments(2, "咖啡不错").get(0).getDoubleValue("star"), 0.01);
        assertTrue(screenText().contains("咖啡不错"));
        replyOn("环境很好");
        type(R.id.content2, "同感");
        tap(R.id.send2);
        assertEquals("评论成功", toast());
        // The reply is stored with parent 3, which the test expects to be the comment it replied
        // on.
        assertEquals(3, comments(2, "同感").get(0).getIntValue("parent"));
    }

    @Test
    public void findStoresByCategoryAndCityWithDistanceThenSearchByHotWord() throws Exception {
        // locateAt fixes the reported city and coordinates before the main screen opens, so the
        // first store's distance line is the one asserted next.
        locateAt("汕头市", "23.3700", "116.7020");
        openOldMain("13800000001");
        assertTrue(tap(R.id.main_btn_search) instanceof FindStoreActivity);
        assertTrue(screenText(), screenText().contains("海滨咖啡馆\n手冲咖啡与甜点\n距离商家：200米内"));
        // The trade filter first keeps only the 购物 category. Resetting it to all categories and
        // then choosing a city narrows the list by city alone.
        tap(R.id.cb_trade);
        tapRow(host.top().findViewById(R.id.lv_trade), "购物");
        assertTrue(screenText().contains("城市书店") && !screenText().contains("海滨咖啡馆"));
        tap(R.id.cb_trade);
        tapRow(host.top().findViewById(R.id.lv_trade), "全部类别");
        tap(R.id.cb_city);
        tapRow(host.top().findViewById(R.id.lv_city), "广州市");
        assertTrue(screenText().contains("城市书店") && !screenText().contains("潮汕牛肉火锅"));
        assertTrue(tapRow("城市书店") instanceof StoreActivity3);
        back();
        assertTrue(tap(R.id.search) instanceof SearchStoreActivity);
        assertTrue(screenText().contains("咖啡\n火锅"));
        assertTrue(tap(R.id.tv1) instanceof SearchStoreResultActivity);
        assertTrue(screenText(), screenText().contains("海滨咖啡馆"));
        assertTrue(tapRow("海滨咖啡馆") instanceof StoreActivity3);
        back();
        back();
        // The two backs leave the store page and the result list, returning to the search screen,
        // which now lists the used hot word under search history.
        assertTrue(screenText().contains("搜索历史\n咖啡"));
    }

    // ---- rules and error paths

    @Test
    public void aSecondCommentOnTheSameStoreIsRefusedAndAnEmptyReplyIsNotSent() throws Exception {
        // User 1 already has a comment on store 1, so a new comment of type 20 on id 1 is refused.
        // A reply with no text is refused before it is sent, and no row with the new text is
        // stored.
        loginAs("13800000001"); // commented on store 1 before
        start(CommentActivity.class, new Intent().putExtra("id", 1).putExtra("type", 20)); // as StoreActivity3 starts it
        tap(R.id.yes);
        type(R.id.content1, "再来一次");
        tap(R.id.send);
        assertEquals("不可重复评论", toast());
        replyOn("环境很好");
        tap(R.id.send2);
        assertEquals("评论不能为空", toast());
        assertTrue(comments(1, "再来一次").isEmpty());
    }

    @Test
    public void storeSearchNeedsAKeywordAndResultsLoadMoreOnScroll() throws Exception {
        loginAs("13800000001");
        start(SearchStoreActivity.class, new Intent());
        tap(R.id.search);
        assertEquals("请输入关键字", toast());
        type(R.id.content, "书");
        assertTrue(tap(R.id.search) instanceof SearchStoreResultActivity);
        assertTrue(screenText().contains("城市书店"));
        // swipeUp scrolls to the list end, which asks for the next page; with no further matches
        // the no-more-data toast shows.
        swipeUp((android.view.ViewGroup) host.top().findViewById(R.id.list_view)); // the next page is asked for
        assertEquals("没有更多数据了噢", toast());
    }

    @Test
    public void aStoreFilterChosenAfterTheListEndedStillLoadsItsNextPage() throws Exception {
        // The eleven added stores with iid 2 bring the lists to the counts checked below: 14 rows
        // unfiltered and 12 under the 购物 filter.
        for (int i = 0; i < 11; i++) {
            server.store.add("stores", new JSONObject().fluentPut("eid", 20 + i).fluentPut("enterpriseName", "书店" + i)
                    .fluentPut("city", "广州市").fluentPut("iid", 2).fluentPut("entState", 1));
        }
        loginAs("13800000001");
        start(FindStoreActivity.class, new Intent()); // as MainHomeFragment's search button starts it
        android.widget.ListView list = (android.widget.ListView) host.top().findViewById(R.id.lv);
        // Swipes at most five times, stopping once the no-more-data toast shows, so the unfiltered
        // list has reached its end before the filter is chosen.
        for (int i = 0; i < 5 && !"没有更多数据了噢".equals(toast()); i++) swipeUp(list);
        assertEquals(14, list.getCount());
        tap(R.id.cb_trade);
        tapRow(host.top().findViewById(R.id.lv_trade), "购物");
        // After the filter, further pages must still load although the unfiltered list had already
        // ended, until 12 rows show or five swipes are used.
        for (int i = 0; i < 5 && list.getCount() < 12; i++) swipeUp(list);
        assertEquals(12, list.getCount());
    }

    /** Taps 回复 on the comment row showing text. */
    private void replyOn(String text) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.xListView);
        // Only rows currently laid out as children are searched, so the comment must be on screen.
        // A comment not found fails the test with an AssertionError naming the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains(text)) {
                row.findViewById(R.id.reply).performClick();
                host.run(500);
                return;
            }
        }
        throw new AssertionError("no comment " + text);
    }
}
