/*
 * Merchant menu whose three entries each start a separate screen: order distribution, coupon
 * verification and coupon refund. No extras are passed, and this activity stays on the back stack,
 * so returning from any of them lands here.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.R;

/**
 * 商家管理：进入订单配送、优惠券验证、优惠券退款
 */
public class MerchantManagementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_management);

        // Back is the only entry that closes this page.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_distribution).setOnClickListener(this);
        findViewById(R.id.tv_verification).setOnClickListener(this);
        findViewById(R.id.tv_refund).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_distribution: //商品配送
                startActivity(new Intent(context, MerchantDistributionActivity.class));
                break;
            case R.id.tv_verification: //优惠券验证
                startActivity(new Intent(context, MerchantVerificationActivity.class));
                break;
            case R.id.tv_refund: //优惠券退款
                startActivity(new Intent(context, MerchantRefundActivity.class));
                break;
        }
    }
}
