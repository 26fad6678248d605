package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.fragment.ExchangeBase;

import org.junit.Test;

/** The gift street: guide types, their articles, an article's page and the Taobao goods it shows. */
public class GiftStreetTest extends ExchangeBase {

    @Test
    public void typesArticlesArticleAndGiftDetailUpToTaobao() throws Exception {
        openExchangeTab();
        assertTrue(tap(R.id.tv_gift_street) instanceof GiftTypeActivity);
        assertTrue(rowsText(R.id.gridview).contains("数码\nDigital\n美妆"));
        assertTrue(tapRow(R.id.gridview, 1) instanceof ArticleListActivity);
        assertTrue(screenText().contains("美妆"));
        // ten articles a page; "more" brings the eleventh
        android.widget.ListView list = (android.widget.ListView) host.top().findViewById(R.id.xListView);
        assertEquals(10, list.getAdapter().getCount() - 2);
        loadMore(list);
        String rows = rowsText(list);
        assertEquals(11, list.getAdapter().getCount() - 2);
        assertTrue(rows, rows.startsWith("夏季防晒清单\n卸妆油怎么选") && rows.endsWith("身体乳测评\n"));
        // the article's page; opening it asks for its share card, not for an ad click
        assertTrue(tapRow(list, 1) instanceof ArticleDetailsActivity);
        WebView page = (WebView) host.top().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/m/shoppingGuide/recommendationAndroid.html?gaid=3"));
        assertTrue(server.store.all("adClicks", c -> c.containsKey("gaid")).isEmpty());
        tap(R.id.iv_share);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        // the page's goods link (its JavaScript calls toDetail)
        ((ArticleDetailsActivity) host.top()).toDetail(502, "防晒霜", 89, "SPF50");
        assertTrue(host.run(1500) instanceof GiftStreetGoodsDetailActivity);
        assertTrue(screenText(), screenText().contains("防晒霜\nSPF50\n￥89.00"));
        tap(R.id.tv_favorites);
        assertEquals(1, server.store.all("favorites", f -> f.getIntValue("uid") == 1 && f.getIntValue("type") == 21 && f.getIntValue("id") == 502).size());
        assertTrue(tap(R.id.tv_comment) instanceof CommentActivity);
        back();
        // buying goes to Tmall (the Taobao trade SDK), which answers unpaid
        assertEquals("跳转到天猫购买", ((android.widget.TextView) host.top().findViewById(R.id.btn_apply_exchange)).getText().toString());
        tap(R.id.btn_apply_exchange);
        assertEquals("购买失败", toast());
    }
}
