/*
 * Checks publishing from the coin-ad menu. It covers a coupon draft that survives leaving the
 * form, the order in which the coupon form rejects bad input, the picture slots of the product
 * form, and the quiz-ad checks. Each rejection test ends by looking up the server row by name to
 * show that nothing was stored.
 */
package com.quasanix.screenlock.advertising;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.release.CouponManageActivity;
import com.quasanix.screenlock.advertising.release.CreateCouponActivity;
import com.quasanix.screenlock.advertising.release.CreateProductActivity;

import org.junit.Test;

/** Publishing from the coin-ad menu (coupons, products, quiz ads): drafts and the form rules. */
public class ReleaseTest extends MerchantBase {

    /**
     * Opens the merchant home and taps into the coin-ad menu; every test in this class starts
     * here.
     */
    private void coinAdMenu() throws InterruptedException {
        merchantHome("13800000004");
        tap(R.id.tv_about_us);
    }

    @Test
    public void couponDraftIsSavedAndReopened() throws Exception {
        coinAdMenu();
        tap(R.id.tv_coupon);
        tap(R.id.tv_q_a);
        // The draft box starts empty, so opening it gives a toast instead of a form.
        assertEquals("草稿箱为空", toast());
        tap(R.id.tv_about_us);
        type(R.id.et_title, "周末下午茶");
        type(R.id.et_name, "20元代金券");
        type(R.id.et_coin, "100");
        // Leaving by the bar button keeps the draft and returns to the coupon list. Reopening the
        // draft box must show the name and coins typed before.
        assertTrue(tapBar(R.id.yes) instanceof CouponManageActivity);
        assertTrue(tap(R.id.tv_q_a) instanceof CreateCouponActivity);
        assertEquals("20元代金券", text(R.id.et_name));
        assertEquals("100", text(R.id.et_coin));
    }

    @Test
    public void couponFormChecksPriceCountsIntroAndPictureSize() throws Exception {
        coinAdMenu();
        tap(R.id.tv_coupon);
        tap(R.id.tv_about_us);
        type(R.id.et_title, "周末下午茶");
        type(R.id.et_name, "20元代金券");
        tap(R.id.btn_submit);
        // Checks run in a fixed order: price or coins, then the per-user count against the total,
        // then the description, then the picture. A lone "." counts as a bad price, and a per-user
        // count of 5 against a total of 2 is refused.
        assertEquals("金额或银元数值有误", toast());
        type(R.id.et_money, ".");
        tap(R.id.btn_submit);
        assertEquals("金额或银元数值有误", toast());
        type(R.id.et_coin, "100");
        type(R.id.et_count, "2");
        type(R.id.et_every, "5");
        tap(R.id.btn_submit);
        assertEquals("单个可兑换数不能大于总兑换数", toast());
        type(R.id.et_every, "1");
        tap(R.id.btn_submit);
        assertEquals("代金券描述未填写", toast());
        tap(R.id.iv);
        gallery(100, 100);
        // A 100 by 100 picture is turned down for its size.
        assertEquals("图片没有对应分辨率", toast());
        assertNull(row("goods", "name", "20元代金券"));
    }

    @Test
    public void productBigPictureCanBeDeletedButNotTheEmptySlot() throws Exception {
        coinAdMenu();
        tap(R.id.tv_product);
        assertTrue(tap(R.id.tv_about_us) instanceof CreateProductActivity);
        ViewGroup slots = (ViewGroup) top().findViewById(R.id.ll_iv);
        slots.getChildAt(0).performClick();
        tap(R.id.tv_carema);
        camera(1080, 450);
        // After one picture is taken, the row holds two slots: the picture and a trailing empty
        // slot.
        assertEquals(2, slots.getChildCount());
        slots.getChildAt(1).performClick();
        host.run(300);
        // Only a slot that holds a picture offers delete; the empty slot keeps it hidden.
        assertEquals(View.GONE, top().findViewById(R.id.tv_del).getVisibility());
        tap(R.id.tv_cancel);
        slots.getChildAt(0).performClick();
        host.run(300);
        assertEquals(View.VISIBLE, top().findViewById(R.id.tv_del).getVisibility());
        tap(R.id.tv_del);
        // Deleting the only picture leaves the single empty slot, which again hides delete.
        assertEquals(1, slots.getChildCount());
        slots.getChildAt(0).performClick();
        host.run(300);
        assertEquals(View.GONE, top().findViewById(R.id.tv_del).getVisibility());
    }

    @Test
    public void quizAdNeedsAnswerAndCoins() throws Exception {
        coinAdMenu();
        tap(R.id.tv_question);
        tap(R.id.btn_add);
        tap(R.id.btn_submit);
        assertEquals("问题未填写", toast());
        type(R.id.et_title, "海滨咖啡馆几点开门？");
        type(R.id.et_a, "7点");
        type(R.id.et_b, "8点");
        type(R.id.et_c, "9点");
        type(R.id.et_d, "10点");
        tap(R.id.btn_submit);
        assertEquals("请选择正确答案", toast());
        top().findViewById(R.id.rb_c).performClick();
        // A reward of 0 coins per answer is refused even when the question, all options and the
        // answer are filled in.
        type(R.id.et_coin, "0");
        tap(R.id.btn_submit);
        assertEquals("每次获取金币数有误", toast());
        assertNull(row("questions", "title", "海滨咖啡馆几点开门？"));
    }
}
