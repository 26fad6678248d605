/*
 * Menu screen where each tapped entry starts one of three screens: StoreQuestionListActivity,
 * CouponManageActivity or ProductManageActivity. Each is launched with plain startActivity, so
 * nothing is passed to it and no result is awaited.
 */
package com.quasanix.screenlock.advertising.coinad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.release.CouponManageActivity;
import com.quasanix.screenlock.advertising.release.ProductManageActivity;

/**
 * 金币广告：商家发布的问答广告（用户答题得金币），以及用金币兑换的代金券、商品的发布。
 */
public class CoinAdActivity extends CustomActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("金币广告");
        setContentView(R.layout.activity_coin_ad);
        findViewById(R.id.tv_question).setOnClickListener(this);
        findViewById(R.id.tv_coupon).setOnClickListener(this);
        findViewById(R.id.tv_product).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three views registered in onCreate has its own case, so a tap always starts
        // exactly one screen.
        switch (v.getId()) {
            case R.id.tv_question:
                startActivity(new Intent(this, StoreQuestionListActivity.class));
                break;
            case R.id.tv_coupon:
                startActivity(new Intent(this, CouponManageActivity.class));
                break;
            case R.id.tv_product:
                startActivity(new Intent(this, ProductManageActivity.class));
                break;
        }
    }
}
