/*
 * Shows the user's orders as three swipeable pages (coupon, product, withdrawal) in a ViewPager,
 * with a row of three tab labels and a sliding divider beneath them. onCreate builds the fragments
 * in page order, sizes the divider to one tab's width and opens the page chosen by the "type"
 * extra. Tapping a label moves the pager. The pager then calls back onPageScrolled, which slides
 * the divider, and onPageSelected, which recolors the labels. The page index is the shared key:
 * indexes 0, 1 and 2 must mean the same page in the fragment list, the click handler, the type
 * switch and the recoloring switch.
 */
package com.quasanix.screenlock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MyFragmentPagerAdapter;
import com.quasanix.screenlock.fragment.CouponOrderFragment;
import com.quasanix.screenlock.fragment.ProductOrderFragment;
import com.quasanix.screenlock.fragment.WithdrawalOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private View divider;

    private TextView mCouponTv, mProductTv, mWithdrawalTv;
    private MyFragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        findViewById(R.id.iv_back).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        divider = findViewById(R.id.divider);
        mCouponTv = (TextView) findViewById(R.id.tv_coupon);
        mProductTv = (TextView) findViewById(R.id.tv_product);
        mWithdrawalTv = (TextView) findViewById(R.id.tv_withdrawal);
        mCouponTv.setOnClickListener(this);
        mProductTv.setOnClickListener(this);
        mWithdrawalTv.setOnClickListener(this);

        // The order of these adds fixes each page's index, which onClick, onPageSelected and the
        // type switch below all rely on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        Fragment couponOrderFragment = new CouponOrderFragment();
        fragments.add(couponOrderFragment);
        Fragment productOrderFragment = new ProductOrderFragment();
        fragments.add(productOrderFragment);
        Fragment withdrawalOrderFragment = new WithdrawalOrderFragment();
        fragments.add(withdrawalOrderFragment);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // The divider spans exactly one tab: on a 1080-pixel-wide screen with three pages it is
        // 1080 / 3 = 360 pixels wide.
        lp.width = application.getDisplayMetrics().widthPixels / fragments.size();

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(MyOrderActivity.this);
        // Page 0 is the pager's starting item, so its label is highlighted here by hand.
        mCouponTv.setTextColor(0xffff8c10);
        // The value is -1 when the extra is absent, which falls to default and leaves page 0
        // showing. Values 17 and 18 both open the withdrawal page.
        int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 15:
                mViewPager.setCurrentItem(0);
                break;
            case 16:
                mViewPager.setCurrentItem(1);
                break;
            case 17:
                mViewPager.setCurrentItem(2);
                break;
            case 18:
                mViewPager.setCurrentItem(2);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each label maps straight to a page index, and setCurrentItem triggers the scroll and
        // selection callbacks that move the divider and recolor the labels.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_coupon:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_product:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_withdrawal:
                mViewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset != 0) {// 滑动或抬起手指
            // The divider follows the drag. Because width / count is integer-divided before the
            // float multiply, with 1080 pixels, three pages, position 1 and offset 0.5 it moves
            // 360 × 1.5 = 540 pixels.
            divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * (position + positionOffset));
        } else {
            // An offset of 0 means the pager rests exactly on a page, so the divider snaps to that
            // page's slot.
            divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected label gets the fixed highlight color, and the other two go back to the
        // color-state list. Each case therefore resets both of the other labels.
        switch (position) {
            case 0:
                mCouponTv.setTextColor(0xffff8c10);
                mProductTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                mWithdrawalTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                break;
            case 1:
                mProductTv.setTextColor(0xffff8c10);
                mCouponTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                mWithdrawalTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                break;
            case 2:
                mWithdrawalTv.setTextColor(0xffff8c10);
                mCouponTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                mProductTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                break;

            default:
                break;
        }
    }

}
