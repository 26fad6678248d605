/*
 * Hosts four favourite lists (coupons, products, shops, gifts) in a ViewPager, under a row of four
 * tab labels that jump to a page and a divider line that slides under the current tab. The tab
 * indexes in onClick must match the order in which onCreate adds the fragments. The divider's
 * width and its offset both use the screen width divided by the page count.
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
import com.quasanix.screenlock.fragment.CouponFavoriteFragment;
import com.quasanix.screenlock.fragment.GiftFavoriteFragment;
import com.quasanix.screenlock.fragment.ProductFavoriteFragment;
import com.quasanix.screenlock.fragment.ShopFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏Activity
 */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mContentVp;
    private MyFragmentPagerAdapter mAdapter;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);

        mContentVp = (ViewPager) findViewById(R.id.vp_content);
        divider = findViewById(R.id.divider);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView mCouponTv = (TextView) findViewById(R.id.tv_coupon);
        TextView mGoodsTv = (TextView) findViewById(R.id.tv_goods);
        TextView mShopTv = (TextView) findViewById(R.id.tv_shop);
        TextView mGiftTv = (TextView) findViewById(R.id.tv_gift);
        mCouponTv.setOnClickListener(this);
        mGoodsTv.setOnClickListener(this);
        mShopTv.setOnClickListener(this);
        mGiftTv.setOnClickListener(this);

        // The order in which pages are added fixes their indexes 0 to 3, which onClick relies on.
        List<Fragment> mFragments = new ArrayList<>();
        Fragment mCouponFragment = new CouponFavoriteFragment();
        mFragments.add(mCouponFragment);
        Fragment mProductFragment = new ProductFavoriteFragment();
        mFragments.add(mProductFragment);
        Fragment mShopFragment = new ShopFavoriteFragment();
        mFragments.add(mShopFragment);
        Fragment mGiftFragment = new GiftFavoriteFragment();
        mFragments.add(mGiftFragment);
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mContentVp.setAdapter(mAdapter);
        mContentVp.addOnPageChangeListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // Makes the divider one tab wide, e.g. 1080 px / 4 pages = 270 px; the params object is
        // changed in place, before the first layout pass.
        params.width = application.getDisplayMetrics().widthPixels / mFragments.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_coupon: //优惠券
                mContentVp.setCurrentItem(0);
                break;
            case R.id.tv_goods: //商品
                mContentVp.setCurrentItem(1);
                break;
            case R.id.tv_shop: //店铺
                mContentVp.setCurrentItem(2);
                break;
            case R.id.tv_gift: //礼品
                mContentVp.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the divider by tab width times the fractional position, e.g. 270 px × (1 + 0.5) =
        // 405 px while swiping from page 1 to page 2. The width is divided as integers first, and
        // both branches give the same result when the offset is 0.
        if (positionOffset != 0) {
            divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * (position + positionOffset));
        } else {
            divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * position);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
