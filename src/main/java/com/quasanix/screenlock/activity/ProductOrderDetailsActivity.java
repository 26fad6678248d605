/*
 * Loads one product order by its "orderNum" extra, fills a details screen with it and lets the
 * user open the ordered item's goods page. onCreate binds the views, shows a progress dialog that
 * outside touches cannot cancel and issues a single server request. On success the callback fills
 * every field and dismisses the dialog. On failure it shows the server's message as a toast and
 * dismisses the dialog. The success callback also stores the order type and product id, which
 * onClick later reads to choose which goods activity to start.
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
import com.quasanix.screenlock.bean.ProductOrderDetail;
import com.quasanix.screenlock.bean.ProductOrderDetailList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

/**
 * 商品订单详情
 */
public class ProductOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Settings settings;
    private ProgressDialog pd;
    private TextView mStateTv, mOrderNumTv, mUserNameTv, mUserPhoneTv, mOrderTimeTv, mTotalPriceTv,
            mModeTv, mRemarkTv, mNameTv, mIntroTv, mPriceTv, mTimeTv;
    private SimpleDraweeView mPicIv;
    /**
     * Both fields stay 0 until the success callback sets them, so tapping the goods row before
     * loading finishes opens the local goods page with id 0.
     */
    private int pid, mOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_details);

        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mPicIv = (SimpleDraweeView) findViewById(R.id.iv_pic);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mIntroTv = (TextView) findViewById(R.id.tv_intro);
        mPriceTv = (TextView) findViewById(R.id.tv_price);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        findViewById(R.id.rl_goods).setOnClickListener(this);
        mOrderNumTv = (TextView) findViewById(R.id.tv_order_num);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserPhoneTv = (TextView) findViewById(R.id.tv_user_phone);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_total_price);
        mModeTv = (TextView) findViewById(R.id.tv_mode);
        mRemarkTv = (TextView) findViewById(R.id.tv_remark);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // The dialog is shown before the request so that whichever callback arrives can dismiss
        // it.
        pd.show();

        Intent intent = getIntent();
        String orderNum = intent.getStringExtra("orderNum");
        serverImpl.getProductOrderDetail(settings.getUid(), orderNum, new ServerCallbackListener<ProductOrderDetail>() {

            @Override
            public void onSuccess(ProductOrderDetail data) {
                mOrderType = data.getOrderType();
                // Only the first product in the order's list is shown and linked.
                ProductOrderDetailList productOrderDetailList = data.getProductList().get(0);
                pid = productOrderDetailList.getProductId();
                mPicIv.setImageURI(Uri.parse(productOrderDetailList.getSmallPic()));
                mNameTv.setText(data.getEnterpriseName());
                mIntroTv.setText(productOrderDetailList.getProductName());
                StringBuilder sb = new StringBuilder();
                String money = String.valueOf(productOrderDetailList.getSimpleMoney());
                System.out.println(">>>>>>>>>>>money>>>>>>>>>>>" + money);
                // Money counts only when its string form is non-empty and not "0.0". For example,
                // 12.5 gives "￥ 12.5".
                if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                int coin = productOrderDetailList.getSimpleCoin();
                System.out.println(">>>>>>>>>>>coin>>>>>>>>>>>" + coin);
                // Coins follow the money with a "+" only if money was shown. Money 12.5 with 100
                // coins gives "￥ 12.5+100银元", while money 0.0 with 100 coins gives "100银元".
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                // The free label appears only when neither part was shown, that is, when money is
                // empty, "0" or "0.0" and coins are exactly 0. A negative coin count with zero
                // money leaves the text empty.
                if ((TextUtils.isEmpty(money) || (!TextUtils.isEmpty(money) && ("0".equals(money) || "0.0".equals(money)))) && coin == 0) {
                    sb.append("免费");
                }
                mPriceTv.setText(sb);
                mTimeTv.setText(data.getCreateTime());
                // State codes 0 to 6 map to fixed labels. Any other value leaves the state text as
                // the layout set it.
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
                mOrderNumTv.setText("订单号码：" + data.getOrderNumber());
                mUserNameTv.setText("收货人：" + data.getContact());
                mUserPhoneTv.setText("手机号码：" + data.getMobile());
                mOrderTimeTv.setText("下单时间：" + data.getCreateTime());
                // The total reuses the price text built above, so it matches the shown item's
                // price.
                mTotalPriceTv.setText("花费总额：" + sb);
                // Only modes 1 and 2 set a delivery label. Other values leave the view untouched.
                switch (data.getMailingfrom()) {
                case 1:
                    mModeTv.setText("配送方式：自提");
                    break;
                case 2:
                    mModeTv.setText("配送方式：邮寄");
                    break;

                default:
                    break;
                }
                // The remark line is filled only when the server sends a non-empty remark.
                if (!TextUtils.isEmpty(data.getRemark())) {
                    mRemarkTv.setText("订单备注：" + data.getRemark());
                }

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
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
            // Order type 6 opens the interesting-goods page, flagged as coming from an order.
            // Every other type opens the local goods page with type 16 and shopping enabled.
            if (mOrderType == 6) {
                Intent intent = new Intent(context, InterestingGoodsDetailActivity.class);
                intent.putExtra("id", pid);
                intent.putExtra("isOrder", true);
                startActivity(intent);
            } else {// 本地
                Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
                intent.putExtra("type", 16);
                intent.putExtra("id", pid);
                intent.putExtra("isCanShop", true);
                startActivity(intent);
            }
            break;

        default:
            break;
        }
    }

}
