/*
 * Drives the shop screens reached from the exchange tab through the base's tap, back and search
 * helpers, checking screen text and the server store. One test filters the shop list by industry
 * and city popups, opens a shop page, and repeats a keyword search from its saved history. The
 * other moves two goods' listing dates relative to today, then walks a shop page's goods tabs and
 * its favourite, call, share and comment actions. names() reads shop names straight from the list
 * adapter, so a list can be compared as one joined string.
 */
package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.fragment.ExchangeBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Finding shops from the 趣换 tab, and a shop's own page. */
public class ShopJobsTest extends ExchangeBase {

    @Test
    public void shopListFiltersByIndustryAndCityAndSearchKeepsHistory() throws Exception {
        openExchangeTab();
        assertTrue(tap(R.id.tv_search_shop) instanceof ShopListActivity);
        // names() joins the names with no separator, so this checks both the exact names and their
        // order.
        assertEquals("海滨咖啡馆潮汕牛肉火锅城市书店", names());
        tap(R.id.rl_type);
        // Popup row 2 is the industry that the next line expects to see shown; under it only the
        // bookshop remains.
        tapPopupRow(R.id.listView, 2);
        assertEquals("购物", ((TextView) host.top().findViewById(R.id.tv_type)).getText().toString());
        assertEquals("城市书店", names());
        tap(R.id.rl_type);
        // Row 0 is picked before filtering by city, so the city result below can hold two shops,
        // which the shopping-only filter would not allow.
        tapPopupRow(R.id.listView, 0);
        tap(R.id.rl_city);
        tapPopupRow(R.id.listView, 2);
        assertEquals("汕头市", ((TextView) host.top().findViewById(R.id.tv_city)).getText().toString());
        assertEquals("海滨咖啡馆潮汕牛肉火锅", names());
        // List positions count the header row that the HeaderViewListAdapter wraps, so position 2
        // is the second shop, the hot-pot one that the next line checks.
        assertTrue(tapRow(R.id.xListView, 2) instanceof StoreIndexDetailActivity);
        assertTrue(screenText().contains("潮汕牛肉火锅"));
        back();
        // search by keyword; the word is kept and searches again from the history
        assertTrue(tap(R.id.iv_search) instanceof SearchShopActivity);
        tap(R.id.tv_search);
        assertTrue(search(R.id.et_search, "书店") instanceof ShopSearchResultActivity);
        assertEquals("城市书店", names());
        back();
        tap(R.id.iv_search);
        tap(R.id.tv_search);
        // On the second visit the earlier keyword is found as tappable text in the search history,
        // and tapping it runs the same search again.
        assertTrue(tapText("书店") instanceof ShopSearchResultActivity);
        assertEquals("城市书店", names());
        assertTrue(tapRow(R.id.xListView, 1) instanceof StoreIndexDetailActivity);
        assertTrue(screenText().contains("城市书店"));
    }

    /** The shop names of the list on the top screen, run together. */
    private String names() {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.xListView);
        // The list's adapter is a HeaderViewListAdapter, so the inner adapter is unwrapped to
        // count and read only shop rows, not header or footer views.
        android.widget.Adapter a = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh from the adapter with a null convertView, so rows that are off
        // screen are read too.
        for (int i = 0; i < a.getCount(); i++) sb.append(((TextView) a.getView(i, null, list).findViewById(R.id.tv_name)).getText());
        return sb.toString();
    }

    @Test
    public void storePageShowsGoodsTabsAndFavouritesCallsAndShares() throws Exception {
        // the sauce was listed today and the hot-pot coupon yesterday (seed dates are fixed, so they are moved here)
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Goods 206 gets today's date and goods 102 gets yesterday's, both at 08:00, so the
        // new-listings tab shows them on whatever day the test runs.
        server.store.find("goods", "id", 206).put("createTime", day.format(new Date()) + " 08:00:00");
        server.store.find("goods", "id", 102).put("createTime", day.format(yesterday.getTime()) + " 08:00:00");
        openExchangeTab();
        tap(R.id.tv_search_shop);
        assertTrue(tapRow(R.id.xListView, 2) instanceof StoreIndexDetailActivity);
        String page = screenText();
        // The header is matched as one newline-joined run of texts in view order, so reordering
        // the layout breaks this check even if every text is still shown.
        assertTrue(page, page.contains("潮汕牛肉火锅\n收藏店铺\n联系商家\n3\n全部商品\n1\n新品上架\n2\n热销"));
        assertTrue(page, page.contains("现切牛肉"));
        assertTrue(rowsText(R.id.mgv_all).contains("手打牛肉丸"));
        // new listings, today's and yesterday's
        tap(R.id.exchange_tab_2);
        // Calendar months start at 0, so one is added to match the month shown on screen; for a
        // yesterday in March, MONTH is 2 and m is 3.
        int m = yesterday.get(Calendar.MONTH) + 1;
        String fresh = rowsText(R.id.mlv_new);
        assertTrue(fresh, fresh.contains("潮汕沙茶酱"));
        // Yesterday's coupon shows its listing date as month and day with no zero padding,
        // followed by its usage note.
        assertTrue(fresh, fresh.contains(m + "月" + yesterday.get(Calendar.DAY_OF_MONTH) + "日\n周一至周五可用"));
        tap(R.id.exchange_tab_3);
        assertEquals(3, ((AdapterView<?>) host.top().findViewById(R.id.mgv_hot)).getAdapter().getCount());
        // favourite the shop
        tap(R.id.tv_fav);
        assertEquals("取消收藏", ((TextView) host.top().findViewById(R.id.tv_fav)).getText().toString());
        // Exactly one favourite row is expected for user 1 and shop 2, so a duplicate insert would
        // fail here.
        assertEquals(1, server.store.all("shopFavs", f -> f.getIntValue("uid") == 1 && f.getIntValue("eid") == 2).size());
        // call it: the dialer opens with its number
        host.top().findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0754-88880002", dial.getDataString());
        // share it
        tap(R.id.iv_share);
        assertTrue(dialog().isShowing());
        // The share dialog is closed so that the next tap reaches the shop page beneath it.
        dialog().dismiss();
        // its comments
        assertTrue(tap(R.id.tv_comment) instanceof CommentActivity);
        // This shop has no comments, so the comment screen shows its empty-state view.
        assertEquals(android.view.View.VISIBLE, host.top().findViewById(R.id.tv_empty).getVisibility());
    }
}
