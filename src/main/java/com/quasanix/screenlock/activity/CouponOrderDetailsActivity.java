/*
 * Shows one voucher order fetched by the "orderNum" extra: picture, names, price text, start time,
 * a state label and a list of voucher numbers. onCreate starts the request at once behind a
 * progress dialog. The success callback fills the views and saves vid and mOrderType, which
 * onClick later uses to open the goods detail page. Tapping the goods row before a response
 * arrives uses the default 0 of both fields.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.CouponOrderDetailsAdapter;
import com.quasanix.screenlock.bean.VouchersOrderDetail;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MyListView;

/**
 *  提货券订单详情页面
 */

public class CouponOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog pd;

    private CouponOrderDetailsAdapter mCouponOrderDetailsAdapter;

    private SimpleDraweeView mPicIv;
    private TextView mNameTv;
    private TextView mIntroTv;
    private TextView mPriceTv;
    private TextView mTimeTv;
    private TextView mStateTv;
    private MyListView mDetailsLv;

    /**
     * Goods id and order type from the last successful response; both stay 0 until one arrives.
     */
    private int vid;
    private int mOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_order_details);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mPicIv = (SimpleDraweeView) findViewById(R.id.iv_pic);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mIntroTv = (TextView) findViewById(R.id.tv_intro);
        mPriceTv = (TextView) findViewById(R.id.tv_price);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        mDetailsLv = (MyListView) findViewById(R.id.lv_details);
        findViewById(R.id.rl_goods).setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);

        pd.show();
        serverImpl.getVouchersOrderDetail(new Settings(context).getUid(), getIntent().getStringExtra("orderNum"), new ServerCallbackListener<VouchersOrderDetail>() {
            @Override
            public void onSuccess(VouchersOrderDetail data) {
                vid = data.getVid();
                mOrderType = data.getOrderType();
                mPicIv.setImageURI(Uri.parse(data.getSmallPic()));
                mNameTv.setText(data.getEnterpriseName());
                mIntroTv.setText(data.getVochersName());
                StringBuilder sb = new StringBuilder();
                String money = data.getSimpleMoney();
                // Money and coins are joined into one price text. For example, money "12" with 30
                // coins gives "￥ 12+30银元", money "0" with 30 coins gives "30银元", and empty or "0"
                // money with 0 coins gives "免费".
                if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                int coin = data.getSimpleCoin();
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                // With empty or "0" money, a negative coin value matches none of the branches and
                // leaves the price text empty.
                if ((TextUtils.isEmpty(money) || !TextUtils.isEmpty(money) && "0".equals(money)) && coin == 0) {
                    sb.append("免费");
                }
                mPriceTv.setText(sb);
                mTimeTv.setText(data.getStartTime());
                // Values 0 to 6 each set a state label; any other value keeps whatever text the
                // layout gives tv_state.
                switch (data.getState()) {
                    case 0:
                        mStateTv.setText("审核中");
                        break;
                    case 1:
                        mStateTv.setText("审核通过");
                        break;
                    case 2:
                        mStateTv.setText("审核不通过");
                        break;
                    case 3:
                        mStateTv.setText("退款");
                        break;
                    case 4:
                        mStateTv.setText("配送成功");
                        break;
                    case 5:
                        mStateTv.setText("配送中");
                        break;
                    case 6:
                        mStateTv.setText("未付款");
                        break;
                    default:
                        break;
                }
                // A new adapter is built from each response, using the voucher number list and the
                // voucher name.
                mCouponOrderDetailsAdapter = new CouponOrderDetailsAdapter(context, data.getVoucherNumList(), data.getVochersName());
                mDetailsLv.setAdapter(mCouponOrderDetailsAdapter);
                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                // On failure the views keep their layout text, and vid and mOrderType keep their
                // previous values.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_goods:
                // Order type 6 opens InterestingGoodsDetailActivity with isOrder set. Every other
                // type, including 0 before loading, opens LocalGoodsDetailActivity with a fixed
                // type of 15 and isCanShop set to true.
                if (mOrderType == 6) {
                    Intent intent = new Intent(context, InterestingGoodsDetailActivity.class);
                    intent.putExtra("id", vid);
                    intent.putExtra("isOrder", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
                    intent.putExtra("type", 15);
                    intent.putExtra("id", vid);
                    intent.putExtra("isCanShop", true);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
