/*
 * Drives the old shopping-guide flow on the test host. A category list leads to an article list,
 * and an article opens a web page. The page's item hook then opens an item screen, where
 * favourite, comment and buy are tried against the test server's store. The second test starts the
 * item screen directly and rotates it, to check that the recreated screen still renders the item.
 */
package com.quasanix.screenlock.recommended;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.OldMainBase;

import org.junit.Test;

/** The OLD shopping guide: categories, articles, an article's page and a Taobao item. */
public class OldGuideJobsTest extends OldMainBase {

    @Test
    public void categoriesArticlesPageShareAndTaobaoItem() throws Exception {
        loginAs("13800000001");
        start(ProductRecommendActivity.class, new Intent()); // nothing in the app starts it
        assertTrue(screenText().contains("数码\nDigital\n美妆"));
        assertTrue(tapRow("数码") instanceof ArticleListActivity);
        assertTrue(screenText().contains("五款耳机横评\n充电宝选购指南") && !screenText().contains("夏季防晒清单"));
        ArticleDetailsActivity page = (ArticleDetailsActivity) tapRow("五款耳机横评");
        // The article is passed to the web page as the gaid query parameter, so only the tail of
        // the loaded URL is compared.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("recommendationAndroid.html?gaid=1"));
        tap(R.id.share);
        assertTrue(texts(dialog()), texts(dialog()).contains("微信\n朋友圈"));
        dialog().dismiss();
        page.toDetail(501, "降噪耳机", 299, "主动降噪"); // what the page's script calls for an item
        // The value checked is what host.run returns after two seconds, which gives the screen
        // started by toDetail time to come up.
        assertTrue(host.run(2000) instanceof RecommendedDetailActivity2);
        assertTrue(screenText().contains("降噪耳机\n￥299.00\n主动降噪，续航30小时"));
        tap(R.id.store_favorites);
        // A favourite of an item is stored with type 21 and the item id. It is matched here for
        // uid 1, the user logged in above, and exactly one row must exist.
        assertEquals(1, server.store.all("favorites", f -> f.getIntValue("uid") == 1 && f.getIntValue("type") == 21 && f.getIntValue("id") == 501).size());
        tap(R.id.tv_comment);
        ((android.widget.EditText) dialog().findViewById(R.id.et_content)).setText("音质很好");
        tapInDialog(R.id.iv_submit);
        assertEquals("评论成功", toast());
        assertEquals(1, server.store.all("comments", c -> c.getIntValue("type") == 21 && c.getIntValue("id") == 501 && "音质很好".equals(c.getString("content"))).size());
        tap(R.id.btn_apply_exchange);
        // Buying is answered with failure at once, so no other screen opens and the item screen
        // stays on top.
        assertEquals("购买失败", toast()); // the trade stand-in answers unpaid
        assertTrue(host.top() instanceof RecommendedDetailActivity2);
    }

    @Test
    public void anItemTurnedWithThePhoneStillShowsItsPictures() throws Exception {
        loginAs("13800000001");
        start(RecommendedDetailActivity2.class, new Intent().putExtra("pid", 501)); // as ArticleDetailsActivity.toDetail starts it
        host.rotate();
        assertTrue(screenText(), screenText().contains("降噪耳机\n￥299.00") && !screenText().contains("还没有图文详情噢"));
    }
}
