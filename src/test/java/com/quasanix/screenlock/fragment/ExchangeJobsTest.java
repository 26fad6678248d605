package com.quasanix.screenlock.fragment;

import static org.junit.Assert.*;

import android.widget.AdapterView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.ExchangeHotSearchActivity;
import com.quasanix.screenlock.activity.ExchangeListActivity;
import com.quasanix.screenlock.activity.GuessLikeActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.SearchResultActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.activity.StoreIndexDetailActivity;

import org.junit.Test;

/** The 趣换 tab of the main screen and the lists it opens. */
public class ExchangeJobsTest extends ExchangeBase {

    @Test
    public void tabShowsNewHotAndAllGoodsWithAdsAndOpensThem() throws Exception {
        openExchangeTab();
        // new-product tiles (five a page, newest first), hot strip, and the goods list with its ad rows
        String header = screenText();
        assertTrue(header, header.contains("咖啡杯\n80银元\n精装笔记本\n0银元\n手工牛肉丸\n300银元\n挂耳咖啡礼盒\n200银元\n沙茶酱\n20银元"));
        assertTrue(header, header.contains("热门兑换"));
        assertTrue(header, header.contains("手打牛肉丸\n300银元"));
        String rows = rowsText(R.id.xlv_exchange);
        assertTrue(rows, rows.contains("海滨咖啡馆\n市场价：￥30 可兑换：37\n80银元\n换购"));
        assertTrue(rows, rows.contains("潮汕牛肉火锅\n周一至周五可用\n50银元\n兑换"));

        // 换一批 shows the next page of new products
        tapText("换一批");
        assertTrue(screenText().contains("新品上架\n换一批\n书签套装\n0银元\n热门兑换"));

        // the banner's first ad is a web page, the second a product
        assertTrue(tapPicture(R.id.mAdViewPager, 0) instanceof StaticWebActivity);
        back();
        assertTrue(tapPicture(R.id.mAdViewPager, 1) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("手工牛肉丸"));
        back();
        // the ad row above the goods (position 16) opens its store
        assertTrue(tapRow(R.id.xlv_exchange, 2) instanceof StoreIndexDetailActivity);
        assertTrue(screenText().contains("潮汕牛肉火锅"));
        back();
        // a tile opens its product, with its store
        assertTrue(tapText("书签套装") instanceof LocalGoodsDetailActivity);
        host.run(1500);
        assertTrue(screenText(), screenText().contains("书签套装\n六枚装") && screenText().contains("城市书店"));
        back();

        // a hot product and a coupon row of the list open their detail
        assertTrue(tapRow(R.id.mHorizontalListView, 0) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("手工牛肉丸"));
        back();
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.xlv_exchange);
        assertTrue(tapRow(list, positionOf(list, "周一至周五可用")) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("火锅100元券"));
        back();

        // pull to refresh starts the tiles again at the first page, and the hot strip keeps its six products
        pullToRefresh(R.id.xlv_exchange);
        assertTrue(screenText().contains("新品上架\n换一批\n咖啡杯\n80银元"));
        assertEquals(6, ((AdapterView<?>) host.top().findViewById(R.id.mHorizontalListView)).getAdapter().getCount());
    }

    @Test
    public void exchangeListFiltersProductsByTypePriceAndNearby() throws Exception {
        // the phone is next to the seaside cafe (store 1); the "1千米" row of the area list is elsewhere in town
        System.setProperty("location.lat", "23.3712");
        System.setProperty("location.lng", "116.7031");
        try {
            openExchangeTab();
            assertTrue(tap(R.id.tv_all) instanceof ExchangeListActivity);
            AdapterView<?> goods = listOf(ExchangeProductFragment.class);
            assertEquals("精选咖啡豆手打牛肉丸A5笔记本陶瓷杯金属书签潮汕沙茶酱", titles(goods));
            tap(R.id.rl_type);
            tapPopupRow(R.id.listView, 1);
            assertEquals("美食", ((TextView) host.top().findViewById(R.id.tv_type)).getText().toString());
            assertEquals("精选咖啡豆手打牛肉丸陶瓷杯潮汕沙茶酱", titles(goods));
            tap(R.id.rl_price);
            tapPopupRow(R.id.listView, 1);
            assertEquals("陶瓷杯潮汕沙茶酱", titles(goods));
            // nearby, 1 km: around the phone's own position
            tap(R.id.rl_vicinity);
            tapPopupRow(R.id.listView2, 1);
            assertEquals("1千米", ((TextView) host.top().findViewById(R.id.tv_vicinity)).getText().toString());
            assertEquals("陶瓷杯", titles(goods));
            assertTrue(tapRow(goods, 1) instanceof LocalGoodsDetailActivity);
            assertTrue(screenText().contains("咖啡杯\n350毫升"));
            back();
            // the coupon and withdrawal tabs
            tap(R.id.tv_type_left_button);
            assertEquals("全场通用周一至周五可用图书类商品", titles(listOf(ExchangeCouponFragment.class)));
            tap(R.id.tv_type_right_button);
            assertTrue(rowsText(listOf(ExchangeWithdrawalFragment.class)).contains("话费充值10元"));
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    @Test
    public void searchFromHotWordsThenKeywordThenHistory() throws Exception {
        openExchangeTab();
        assertTrue(tap(R.id.tv_search) instanceof ExchangeHotSearchActivity);
        assertTrue(rowsText(R.id.lv_hotsearch).startsWith("咖啡\n火锅\n代金券"));
        // a hot word: coupons, products, shops and gifts that match it, each in its tab
        assertTrue(tapRow(R.id.lv_hotsearch, 1) instanceof SearchResultActivity);
        assertEquals("咖啡", ((TextView) host.top().findViewById(R.id.et_search)).getText().toString());
        assertEquals("", rowsText(listOf(CouponSearchResultFragment.class)));
        assertTrue(rowsText(listOf(ProductSearchResultFragment.class)).contains("精选咖啡豆"));
        tap(R.id.tv_shop);
        assertTrue(rowsText(listOf(ShopSearchResultFragment.class)).contains("海滨咖啡馆"));
        // a keyword typed on the result screen searches again and goes into the history
        search(R.id.et_search, "火锅");
        assertTrue(rowsText(listOf(CouponSearchResultFragment.class)).contains("周一至周五可用"));
        assertTrue(rowsText(listOf(ShopSearchResultFragment.class)).contains("潮汕牛肉火锅"));
        tap(R.id.tv_gift);
        assertEquals("", rowsText(listOf(GiftSearchResultFragment.class)));
        // the history word searches again from the hot-search screen
        back();
        tap(R.id.tv_search);
        tap(R.id.tv_search);
        assertTrue(tapText("火锅") instanceof SearchResultActivity);
        assertEquals("火锅", ((TextView) host.top().findViewById(R.id.et_search)).getText().toString());
        assertTrue(rowsText(listOf(CouponSearchResultFragment.class)).contains("周一至周五可用"));
        assertTrue(tapRow(listOf(CouponSearchResultFragment.class), 1) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("火锅100元券"));
    }

    @Test
    public void guessLikeListsGoodsAndOpensThem() throws Exception {
        openExchangeTab();
        assertTrue(tap(R.id.iv_like) instanceof GuessLikeActivity);
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.xListView);
        String rows = titles(list);
        assertTrue(rows, rows.contains("周一至周五可用") && rows.contains("手打牛肉丸"));
        assertTrue(tapRow(list, positionOf(list, "周一至周五可用")) instanceof LocalGoodsDetailActivity);
        assertTrue(screenText().contains("火锅100元券"));
    }

    /** The titles of the rows of an exchange list, run together. */
    private static String titles(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        android.widget.Adapter a = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) sb.append(((TextView) a.getView(i, null, list).findViewById(R.id.tv_title)).getText());
        return sb.toString();
    }
}
