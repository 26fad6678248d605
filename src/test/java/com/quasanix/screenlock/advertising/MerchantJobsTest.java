/*
 * Runs one merchant task per test: opening the centre from the me tab, registering a store,
 * verifying a voucher code, creating jobs, coupons, products and quiz ads, paging a published
 * list, editing store details, delivering and refunding orders, and closing a store with an SMS
 * code. Each test logs in through MerchantBase and taps through the screens. It then checks
 * toasts, screen text and the rows the server store holds. Seed rows are changed inside a test
 * before login where the flow needs them, and pick() turns PickerView wheels with synthetic touch
 * drags.
 */
package com.quasanix.screenlock.advertising;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.coinad.CoinAdActivity;
import com.quasanix.screenlock.advertising.coinad.StoreQuestionActivity;
import com.quasanix.screenlock.advertising.coinad.StoreQuestionListActivity;
import com.quasanix.screenlock.advertising.exchange.CouponOrderActivity;
import com.quasanix.screenlock.advertising.exchange.CouponRefundActivity;
import com.quasanix.screenlock.advertising.exchange.CouponVerifyActivity;
import com.quasanix.screenlock.advertising.exchange.ProductDeliveryActivity;
import com.quasanix.screenlock.advertising.home.StoreRegistActivity;
import com.quasanix.screenlock.advertising.jobs.CreateJobsActivity;
import com.quasanix.screenlock.advertising.jobs.JobsDetailActivity;
import com.quasanix.screenlock.advertising.jobs.JobsManageActivity;
import com.quasanix.screenlock.advertising.jobs.PickerView;
import com.quasanix.screenlock.advertising.release.CouponCheckHistoryActivity;
import com.quasanix.screenlock.advertising.release.CouponDetailActivity;
import com.quasanix.screenlock.advertising.release.CouponManageActivity;
import com.quasanix.screenlock.advertising.release.CreateCouponActivity;
import com.quasanix.screenlock.advertising.release.CreateProductActivity;
import com.quasanix.screenlock.advertising.release.ProductCheckHistoryActivity;
import com.quasanix.screenlock.advertising.release.ProductDetailActivity;
import com.quasanix.screenlock.advertising.release.ProductManageActivity;
import com.quasanix.screenlock.advertising.setings.StoreDelSettingsActivity;
import com.quasanix.screenlock.advertising.setings.StoreInformationSettingsActivity;
import com.quasanix.screenlock.me.business.BusinessHomeActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The OLD merchant side: one test a job, from the merchant row of the OLD me tab or the merchant centre it opens. */
public class MerchantJobsTest extends MerchantBase {

    @Test
    public void merchantRowOpensStoreHomeForApprovedStore() throws Exception {
        // login waits for the activity-package main screen; the MainActivity started here is the
        // base-package one, whose me tab is tapped after four seconds of run time.
        login("13800000004");
        start(MainActivity.class, new Intent());
        back();
        host.run(4000);
        tap(R.id.main_tab_me);
        assertTrue(tap(R.id.tv10) instanceof BusinessHomeActivity);
        host.run(1500);
        String text = screenText();
        assertTrue(text, text.contains("海滨咖啡馆"));
        assertTrue(text, text.contains("招聘管理"));
        // Opening an approved store's home saves its id and phone in the user settings.
        assertEquals("1", setting("eid"));
        assertEquals("0754-88880001", setting("storeTel"));
    }

    @Test
    public void registerStoreWithIndustryCityAndLogo() throws Exception {
        merchantHome("13800000001");
        // User 1 has no store yet, so the centre offers registration.
        assertTrue(screenText(), screenText().contains("您还不是商家"));
        assertTrue(tap(R.id.tv1) instanceof StoreRegistActivity);
        fillRegistration("街角面包房", "购物", "0754-12345678", "汕头市龙湖区金湖路1号");
        assertEquals("购物", text(R.id.tv_trade));
        assertEquals("汕头市", text(R.id.tv_addr));
        tap(R.id.iv);
        tap(R.id.tv_carema);
        // A 400 x 300 camera result goes to the clip screen, and its action-bar confirm returns to
        // the registration form.
        camera(400, 300);
        assertTrue(top() instanceof ClipPictureActivity);
        assertTrue(tapBar(R.id.yes) instanceof StoreRegistActivity);
        type(R.id.et_intro, "现烤面包");
        assertTrue(tap(R.id.tv_yes) instanceof BusinessHomeActivity);
        JSONObject store = row("stores", "uid", 1);
        assertEquals("街角面包房", store.getString("enterpriseName"));
        // The new store is saved with entState 0 and the chosen industry as iid 2, and its logo is
        // uploaded to a path that contains /img/u.
        assertEquals(0, store.getIntValue("entState"));
        assertEquals(2, store.getIntValue("iid"));
        assertEquals("汕头市", store.getString("city"));
        assertTrue(store.getString("logo"), store.getString("logo").contains("/img/u"));
    }

    @Test
    public void verifyCustomerVoucherCode() throws Exception {
        merchantHome("13800000004");
        assertTrue(tap(R.id.tv_q_a) instanceof CouponVerifyActivity);
        String text = screenText();
        // Each code is listed as its exchanged state, voucher name and short number on consecutive
        // lines.
        assertTrue(text, text.contains("未兑换\n50元代金券\n100000000001"));
        assertTrue(text, text.contains("已兑换\n50元代金券\n100000000002"));
        type(R.id.et_verification, "100000000001");
        tap(R.id.btn_submit);
        assertEquals("验证成功", toast());
        // Verification sets the code's state to 1, the same state the already-exchanged code holds
        // in the refund test.
        assertEquals(1, row("codes", "shortNum", "100000000001").getIntValue("state"));
    }

    @Test
    public void createJobWithPickersEditorsAndPreview() throws Exception {
        merchantHome("13800000004");
        assertTrue(tap(R.id.tv_customer_service) instanceof JobsManageActivity);
        assertTrue(tap(R.id.tv_about_us) instanceof CreateJobsActivity);
        tap(R.id.tv_title_2);
        type(R.id.et, "咖啡店长");
        tapBar(R.id.yes);
        // Each pick drags its wheel up by the given number of rows from where it starts; 4 rows on
        // pay gives 4000-6000, and 2 rows on education gives the value saved as 高中.
        pick(R.id.tv_pay_2, 4);
        pick(R.id.tv_edu_2, 2);
        pick(R.id.tv_experience_2, 2);
        pick(R.id.tv_count_2, 0);
        pick(R.id.tv_sex_2, 0);
        pick(R.id.tv_scale_2, 1);
        pick(R.id.tv_kind_2, 0);
        tap(R.id.tv_claim_2);
        type(R.id.et, "负责门店日常管理");
        tapBar(R.id.yes);
        tap(R.id.tv_welfare_2);
        tapRow(R.id.list_view, "包午餐");
        tapRow(R.id.list_view, "年终奖");
        tapBar(R.id.yes);
        assertEquals("4000-6000", text(R.id.tv_pay_2));
        // Several welfare choices are joined with a comma, in the order they were tapped.
        assertEquals("包午餐,年终奖", text(R.id.tv_welfare_2));
        type(R.id.tv_tel_2, "0754-88880009");
        // tab_15 picks a 15-day limit, which is saved as limitTime 15.
        tap(R.id.tab_15);
        // The preview opens the detail screen from the unsaved form, and it already shows the
        // store name next to the job.
        assertTrue(tap(R.id.look) instanceof JobsDetailActivity);
        String preview = screenText();
        assertTrue(preview, preview.contains("咖啡店长") && preview.contains("4000-6000") && preview.contains("海滨咖啡馆"));
        assertTrue(back() instanceof CreateJobsActivity);
        assertTrue(tap(R.id.create) instanceof JobsManageActivity);
        assertEquals("提交成功", toast());
        JSONObject job = row("jobs", "recruitTitle", "咖啡店长");
        assertEquals("4000-6000", job.getString("payScope"));
        assertEquals("高中", job.getString("eduRequest"));
        assertEquals("包午餐,年终奖", job.getString("welfare"));
        assertEquals(15, job.getIntValue("limitTime"));
        assertEquals(1, job.getIntValue("state"));
    }

    @Test
    public void createCouponThenSeeItUnderReview() throws Exception {
        merchantHome("13800000004");
        // In the centre tv_about_us opens the coin-ad menu, while inside the manage screens the
        // same id opens the create form.
        assertTrue(tap(R.id.tv_about_us) instanceof CoinAdActivity);
        assertTrue(tap(R.id.tv_coupon) instanceof CouponManageActivity);
        assertTrue(tap(R.id.tv_about_us) instanceof CreateCouponActivity);
        type(R.id.et_title, "周末下午茶");
        type(R.id.et_name, "20元代金券");
        type(R.id.et_coin, "100");
        type(R.id.et_count, "50");
        type(R.id.et_every, "2");
        tap(R.id.tv_description_edit);
        type(R.id.et, "每桌限用一张");
        tapBar(R.id.yes);
        // The description editor leaves only a filled marker on the form; the text itself is
        // checked later as the saved row's intro.
        assertEquals("已填写", text(R.id.tv_description_edit));
        tap(R.id.iv);
        // Three pictures are set: the main one and iv0 from the gallery, and iv1 from the camera
        // after choosing that option.
        gallery(480, 370);
        tap(R.id.iv0);
        gallery(1080, 450);
        tap(R.id.iv1);
        tap(R.id.tv_carema);
        camera(1200, 1600);
        assertTrue(tap(R.id.btn_submit) instanceof CouponManageActivity);
        assertEquals("提交成功", toast());
        JSONObject coupon = row("goods", "name", "20元代金券");
        // Coupons are saved as type 15 with state 0, which the check-history list shows as under
        // review.
        assertEquals(15, coupon.getIntValue("type"));
        assertEquals(0, coupon.getIntValue("state"));
        assertEquals(50, coupon.getIntValue("exchangeCounts"));
        assertEquals(2, coupon.getIntValue("exchangeTimes"));
        assertEquals("每桌限用一张", coupon.getString("intro"));
        assertTrue(tap(R.id.tv_customer_service) instanceof CouponCheckHistoryActivity);
        assertTrue(screenText(), screenText().contains("20元代金券\n每桌限用一张\n审核中"));
        assertTrue(tapRow(R.id.list_view, "20元代金券") instanceof CouponDetailActivity);
        assertTrue(screenText(), screenText().contains("周末下午茶"));
    }

    @Test
    public void publishedCouponsLoadTheirNextPageWhenScrolledToTheEnd() throws Exception {
        // Twelve copies of coupon 101 with ids 901 to 912 are added, so the published list runs
        // past one page.
        for (int i = 1; i <= 12; i++) {
            JSONObject coupon = (JSONObject) row("goods", "id", 101).clone();
            server.store.add("goods", coupon.fluentPut("id", 900 + i).fluentPut("name", i + "元代金券"));
        }
        merchantHome("13800000004");
        tap(R.id.tv_about_us);
        tap(R.id.tv_coupon);
        assertTrue(tap(R.id.tv_customer_service) instanceof CouponCheckHistoryActivity);
        ListView list = (ListView) top().findViewById(R.id.list_view);
        // The first page holds ten rows.
        assertEquals(10, list.getCount());
        long t = SystemClock.uptimeMillis();
        // The touch events drag the list 2000 pixels upward in 100-pixel steps over about two
        // seconds, scrolling it past its end so the next page loads.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, -i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, -2000, 0));
        host.run(2000);
        // 10 rows from the first page plus 3 from the next make 13.
        assertEquals(13, list.getCount());
    }

    @Test
    public void createProductFromSavedDraftThenSeeItUnderReview() throws Exception {
        merchantHome("13800000004");
        tap(R.id.tv_about_us);
        assertTrue(tap(R.id.tv_product) instanceof ProductManageActivity);
        assertTrue(tap(R.id.tv_about_us) instanceof CreateProductActivity);
        type(R.id.et_title, "早餐好搭档");
        type(R.id.et_name, "手冲咖啡豆");
        // A lone dot is not a valid amount, so the submit is refused with the amount toast.
        type(R.id.et_money, ".");
        tap(R.id.btn_submit);
        assertEquals("金额或银元数值有误", toast());
        type(R.id.et_money, "39.9");
        type(R.id.et_count, "20");
        type(R.id.et_every, "1");
        // Confirming from the action bar here returns to the product list; tv_q_a then reopens the
        // form with the typed name still there.
        assertTrue(tapBar(R.id.yes) instanceof ProductManageActivity);
        assertTrue(tap(R.id.tv_q_a) instanceof CreateProductActivity);
        assertEquals("手冲咖啡豆", text(R.id.et_name));
        tap(R.id.tv_description_edit);
        type(R.id.et, "云南小粒咖啡");
        tapBar(R.id.yes);
        tap(R.id.iv);
        gallery(480, 370);
        ((ViewGroup) top().findViewById(R.id.ll_iv)).getChildAt(0).performClick();
        tap(R.id.tv_carema);
        camera(1080, 450);
        tap(R.id.iv0);
        gallery(600, 800);
        Calendar end = Calendar.getInstance();
        // The default end date is the first of the month two months ahead; Calendar.set rolls a
        // month past December into the next year, so from November the month index 12 becomes
        // January.
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 2, 1);
        // Months are zero-based, hence the +1, and the month is padded to two digits, for example
        // 2025-01-01; the US locale keeps the digits ASCII.
        String endTime = String.format(Locale.US, "%d-%02d-01", end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1);
        assertEquals(endTime, text(R.id.endTime));
        assertTrue(tap(R.id.btn_submit) instanceof ProductManageActivity);
        assertEquals("提交成功", toast());
        JSONObject product = row("goods", "name", "手冲咖啡豆");
        // Products are saved as type 16, where coupons are type 15.
        assertEquals(16, product.getIntValue("type"));
        assertEquals(1, product.getJSONArray("picList").size());
        assertEquals(endTime, product.getString("endTime"));
        assertTrue(tap(R.id.tv_customer_service) instanceof ProductCheckHistoryActivity);
        assertTrue(screenText(), screenText().contains("手冲咖啡豆\n云南小粒咖啡\n审核中"));
        assertTrue(tapRow(R.id.list_view, "手冲咖啡豆") instanceof ProductDetailActivity);
        assertTrue(screenText(), screenText().contains("早餐好搭档"));
    }

    @Test
    public void storeInformationChangesAreSentWithoutBlankingTheRest() throws Exception {
        merchantHome("13800000004");
        assertTrue(tap(R.id.rr) instanceof StoreInformationSettingsActivity);
        assertTrue(screenText(), screenText().contains("0754-88880001"));
        tap(R.id.rr2);
        type(R.id.et, "0754-88889999");
        assertTrue(tapBar(R.id.yes) instanceof StoreInformationSettingsActivity);
        assertEquals("提交申请成功", toast());
        tap(R.id.rr4);
        type(R.id.et, "手冲咖啡与海景座位");
        tapBar(R.id.yes);
        assertEquals("手冲咖啡与海景座位", text(R.id.content3));
        tap(R.id.rr1);
        tap(R.id.tv_gallery);
        gallery(200, 200);
        assertTrue(tapBar(R.id.yes) instanceof StoreInformationSettingsActivity);
        // More run time lets the logo submission finish before its toast is read.
        host.run(1500);
        assertEquals("提交审核成功", toast());
        // Besides the edited phone, intro and logo, the unedited name, address and features are
        // checked to show that the updates did not blank them.
        JSONObject store = row("stores", "eid", 1);
        assertEquals("0754-88889999", store.getString("tel"));
        assertEquals("手冲咖啡与海景座位", store.getString("intro"));
        assertTrue(store.getString("logo"), store.getString("logo").contains("/img/u"));
        assertEquals("海滨咖啡馆", store.getString("enterpriseName"));
        assertEquals("汕头市龙湖区长平路8号", store.getString("address"));
        assertEquals("海景座位", store.getString("features"));
    }

    @Test
    public void publishQuizAdFromCoinAdMenu() throws Exception {
        merchantHome("13800000004");
        tap(R.id.tv_about_us);
        assertTrue(tap(R.id.tv_question) instanceof StoreQuestionListActivity);
        // The existing approved question is listed with its status on the line under the title.
        assertTrue(screenText(), screenText().contains("海滨咖啡馆的招牌是什么？\n审核通过"));
        assertTrue(tap(R.id.btn_add) instanceof StoreQuestionActivity);
        type(R.id.et_title, "海滨咖啡馆在哪个区？");
        type(R.id.et_a, "龙湖区");
        type(R.id.et_b, "金平区");
        type(R.id.et_c, "濠江区");
        type(R.id.et_d, "潮阳区");
        // Radio button A marks the correct answer, which is saved as A.
        top().findViewById(R.id.rb_a).performClick();
        type(R.id.et_coin, "5");
        type(R.id.et_count, "200");
        assertTrue(tap(R.id.btn_submit) instanceof StoreQuestionListActivity);
        assertEquals("提交成功", toast());
        // The new question is listed as under review with its coin reward and answer count.
        assertTrue(screenText(), screenText().contains("海滨咖啡馆在哪个区？\n审核中\n每次获取金币数：5\n可回答次数：200"));
        JSONObject q = row("questions", "title", "海滨咖啡馆在哪个区？");
        assertEquals(1, q.getIntValue("eid"));
        assertEquals("A", q.getString("answer"));
    }

    @Test
    public void deliverProductOrder() throws Exception {
        merchantHome("13800000004");
        // The delivery screen is opened directly with an empty intent, not through the menu.
        start(ProductDeliveryActivity.class, new Intent());
        ListView list = (ListView) top().findViewById(R.id.xListView);
        assertTrue(texts(list), texts(list).contains("名称：挂耳咖啡礼盒"));
        // The second visible row's delivery button belongs to order 202405030000000002, which the
        // store then holds with state 4.
        list.getChildAt(1).findViewById(R.id.delivery).performClick();
        // A short run lets the confirm dialog show before its yes button is tapped.
        host.run(300);
        tapDialog(R.id.btn_exchange_yes);
        assertEquals("提交成功", toast());
        assertEquals(4, row("orders", "orderNumber", "202405030000000002").getIntValue("state"));
        assertTrue(texts(list), texts(list).contains("状态：已配送"));
    }

    @Test
    public void refundUnusedCodesOfVoucherOrder() throws Exception {
        merchantHome("13800000004");
        // User 1's coins are read before the refund, so the refund can be checked as adding back
        // exactly 100.
        int coins = row("users", "id", 1).getIntValue("coin");
        start(CouponOrderActivity.class, new Intent());
        ListView list = (ListView) top().findViewById(R.id.xListView);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(host.run(1500) instanceof CouponRefundActivity);
        assertTrue(screenText(), screenText().contains("状态：未使用"));
        tapBar(R.id.yes);
        tapDialog(R.id.btn_exchange_yes);
        assertEquals("提交成功", toast());
        assertTrue(screenText(), screenText().contains("状态：已退款"));
        // A second refund of the same order is refused, and the codes and coins are not changed
        // again.
        tapBar(R.id.yes);
        assertEquals("不能重复退款", toast());
        // Only the unused code is refunded, to state 2; the already-exchanged code stays at state
        // 1.
        assertEquals(2, row("codes", "shortNum", "100000000001").getIntValue("state"));
        assertEquals(1, row("codes", "shortNum", "100000000002").getIntValue("state"));
        assertEquals(coins + 100, row("users", "id", 1).getIntValue("coin"));
    }

    @Test
    public void closeStoreAccountWithSmsCode() throws Exception {
        merchantHome("13800000004");
        start(StoreDelSettingsActivity.class, new Intent());
        tap(R.id.btn_verification);
        // The code typed in is read from the server's smsCodes row for this phone.
        type(R.id.et, row("smsCodes", "phone", "13800000004").getString("code"));
        tap(R.id.tv_4);
        tapDialog(R.id.btn_exchange_yes);
        // Closing the store deletes its row, clears the saved user id and leaves the settings
        // screen.
        assertNull(row("stores", "eid", 1));
        assertNull(setting("id"));
        assertFalse(top() instanceof StoreDelSettingsActivity);
    }

    private String texts(android.view.View v) {
        return com.quasanix.screenlock.Host.texts(v);
    }

    /** Opens the field's picker, drags it up by the given number of rows, and confirms. */
    private void pick(int field, int rows) throws InterruptedException {
        tap(field);
        PickerView pv = (PickerView) top().findViewById(R.id.pv);
        // One wheel row is taken as 18sp in pixels times 2.2, and the drag covers rows times that;
        // where 1sp is 1 pixel, 4 rows is 4 x 39.6, about 158 pixels.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, pv.getResources().getDisplayMetrics()) * 2.2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 500 and the up event ends where the move did, so the wheel rests
        // there before ok confirms it.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - rows * row, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
        tap(R.id.ok);
    }
}
