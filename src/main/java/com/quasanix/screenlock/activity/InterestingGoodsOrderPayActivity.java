/*
 * Splits an order total between the user's stored account balance and an Alipay payment for the
 * rest, then creates the order on the server and reports the payment outcome back to it. onCreate
 * works out the split once. The pay button creates the order. When the whole total fits in the
 * balance, the create callback marks the order as paid straight away; otherwise it starts Alipay.
 * Alipay's success and failure callbacks report the order state, and the state callback ends the
 * page. The fields orderNum and ifSuccess carry data between these asynchronous steps, so each
 * must be set before changeInterestingGoodsOrderState is called.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.pay.ali.AliPayUtils;

import java.math.BigDecimal;

/**
 * 功能描述：好货订单支付页面
 */

public class InterestingGoodsOrderPayActivity extends BaseActivity implements View.OnClickListener, AliPayUtils.AliPayListener {
    private View tv_pay;

    private Intent intent;
    /**
     * Delivery mode from the caller, -1 when absent; it is only forwarded to the server.
     */
    private int mailingForm;
    private int type;
    private String uid;
    private String orderNum;
    /**
     * 1 for a paid order and 0 for a failed or cancelled one. It is set just before each state
     * request, and ChangeInterestingGoodsOrderStateListener reads it back to choose its message.
     */
    private int ifSuccess;
    private AliPayUtils mAliPayUtils;
    private ChangeInterestingGoodsOrderStateListener mChangeInterestingGoodsOrderStateListener;
    private CreateInterestingGoodsOrderListener mCreateInterestingGoodsOrderListener;

    private BigDecimal bd_total;
    private BigDecimal bd_money;
    private String accountPay;
    private String otherPay;
    private int otherType;

    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interesting_goods_order_pay);
        mAliPayUtils = new AliPayUtils(this);
        mAliPayUtils.setAliPayListener(this);

        intent = getIntent();
        mailingForm = intent.getIntExtra("mailingForm", -1);

        type = intent.getIntExtra("type", -1);

        settings = new Settings(context);
        uid = settings.getUid();

        // The "total" extra must be a plain decimal string, because new BigDecimal throws on null
        // or non-numeric text.
        bd_total = new BigDecimal(intent.getStringExtra("total"));
        String storedMoney = settings.getUserInfo("money");
        // An empty stored balance counts as zero, so the whole total then goes to Alipay.
        bd_money = TextUtils.isEmpty(storedMoney) ? BigDecimal.ZERO : new BigDecimal(storedMoney);
        // Example: a total of 50.00 with a balance of 30 gives accountPay "30", otherPay "20.00"
        // and otherType 1. A total of 20 with a balance of 30 gives accountPay "20", otherPay "0"
        // and otherType 0. The subtraction only runs when the total is strictly larger, so
        // otherPay is the literal "0" only in the second branch.
        if (bd_total.compareTo(bd_money) > 0) {
            accountPay = bd_money.toString();
            otherPay = bd_total.subtract(bd_money).toString();
            otherType = 1;
        } else {
            accountPay = bd_total.toString();
            otherPay = "0";
            otherType = 0;
        }

        mCreateInterestingGoodsOrderListener = new CreateInterestingGoodsOrderListener();
        mChangeInterestingGoodsOrderStateListener = new ChangeInterestingGoodsOrderStateListener();

        initView();
        loadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + intent.getStringExtra("total"));

        String money = settings.getUserInfo("money");
        if (!TextUtils.isEmpty(money)) {
            ((TextView) findViewById(R.id.tv_money)).setText("可用余额：￥" + money);
        }

        String coin = settings.getUserInfo("coin");
        if (!TextUtils.isEmpty(coin)) {
            ((TextView) findViewById(R.id.tv_coin)).setText("可用余额：" + coin);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_pay = findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);

        // pd is the dialog inherited from BaseActivity, which showPD and dismissPD control.
        pd.setMessage("提交中");
    }

    private void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                showPD();
                // Disabling the button keeps a second tap from creating a second order while the
                // request is in flight. Each failure path turns it back on.
                tv_pay.setClickable(false);
                serverImpl.createInterestingGoodsOrder(
                        intent.getIntExtra("id", -1),
                        type,
                        1,
                        intent.getStringExtra("addr"),
                        intent.getStringExtra("tel"),
                        intent.getStringExtra("name"),
                        mailingForm,
                        uid,
                        accountPay,
                        otherPay,
                        otherType,
                        mCreateInterestingGoodsOrderListener);
                break;
        }
    }

    @Override
    public void onPaySuccess() {
        // The request reuses the orderNum stored when the order was created, so it can only follow
        // a successful create.
        ifSuccess = 1;
        serverImpl.changeInterestingGoodsOrderState(uid, orderNum, type, ifSuccess, mChangeInterestingGoodsOrderStateListener);
    }

    @Override
    public void onPayFailure() {
        // The dialog and button are restored here because the failure path leaves the page open
        // for another attempt.
        dismissPD();
        tv_pay.setClickable(true);

        ifSuccess = 0;
        serverImpl.changeInterestingGoodsOrderState(uid, orderNum, type, ifSuccess, mChangeInterestingGoodsOrderStateListener);
    }

    private class CreateInterestingGoodsOrderListener implements ServerCallbackListener<SimpleResult> {

        @Override
        public void onSuccess(SimpleResult data) {
            if (data != null) {
                orderNum = data.getOrderNum();
                // With nothing left for Alipay, the order is reported as paid without starting an
                // external payment.
                if ("0".equals(otherPay)) {
                    ifSuccess = 1;
                    serverImpl.changeInterestingGoodsOrderState(uid, orderNum, type, ifSuccess, mChangeInterestingGoodsOrderStateListener);
                } else {
                    // Only the remainder, otherPay, is charged through Alipay. The amount taken
                    // from the balance goes to the server through accountPay instead.
                    mAliPayUtils.setPayInfo(
                            intent.getStringExtra("title"),
                            intent.getStringExtra("intro"),
                            otherPay,
                            data.getOrderNum()
                    );
                    mAliPayUtils.pay();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            dismissPD();
            tv_pay.setClickable(true);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private class ChangeInterestingGoodsOrderStateListener implements ServerCallbackListener<SimpleResult> {

        @Override
        public void onSuccess(SimpleResult data) {
            if (data != null) {
                // On a paid order the caller gets RESULT_OK and the page closes. On a failed one
                // the page stays open with a cancellation notice, and onPayFailure has already
                // dismissed the dialog.
                switch (ifSuccess) {
                    case 1:
                        InterestingGoodsOrderPayActivity.this.setResult(RESULT_OK);
                        finish();
                        Toast.makeText(context, "提交成功，请到“我的订单”查询", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "支付未完成，订单已取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Override
        public void onFailure(String message) {
            dismissPD();
            tv_pay.setClickable(true);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
