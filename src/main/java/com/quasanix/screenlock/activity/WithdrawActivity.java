/*
 * Withdrawal screen. It shows the channel from the payType extra, the face value and the amount to
 * pay from other extras, and the account bound for that channel from stored user info. The account
 * is re-read in onResume, so returning from BindWithdrawNumActivity updates it. Confirm requires
 * an account, then sends a withdrawal order with the wid extra. A success result subtracts
 * needMoney from the stored money and finishes; any other result shows the server message in a
 * dialog whose positive button comes back to onClick.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Withdraw;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

import java.text.DecimalFormat;

/**
 * 提现：把余额提到已绑定的支付宝（payType 1）或微信（payType 2）账号，未绑定时先去绑定。
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private Settings settings;
    private int mPayType;
    private float needMoney;
    private String mAccount;
    private TextView mNumTv;
    private TextView mNameTv;
    private TextView mBindTv;
    private ProgressDialog pd;
    private MessageDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        mBindTv = (TextView) findViewById(R.id.tv_bind);
        mBindTv.setOnClickListener(this);
        mNumTv = (TextView) findViewById(R.id.tv_num);
        mNameTv = (TextView) findViewById(R.id.tv_name);

        TextView withdrawWayTv = (TextView) findViewById(R.id.tv_withdraw_way);
        TextView actualMoneyTv = (TextView) findViewById(R.id.tv_actual_money);
        TextView phoneTv = (TextView) findViewById(R.id.tv_phone);
        TextView moneyTv = (TextView) findViewById(R.id.tv_money);

        // When the extra is missing it defaults to 0, which reads as another channel. onResume
        // then finds no account, so confirm is blocked.
        mPayType = getIntent().getIntExtra("payType", 0);
        switch (mPayType) {
            case 1:
                withdrawWayTv.setText("支付宝提现");
                break;
            case 2:
                withdrawWayTv.setText("微信提现");
                break;
            default:
                withdrawWayTv.setText("其它提现");
                break;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // For example, 12.5 is shown as "￥12.50".
        actualMoneyTv.setText("￥" + decimalFormat.format(getIntent().getFloatExtra("faceMoney", 0)));
        needMoney = getIntent().getFloatExtra("needMoney", 0);
        moneyTv.setText("需支付：￥" + decimalFormat.format(needMoney));
        phoneTv.setText(settings.getUserInfo("mobile"));

        msgDialog = new MessageDialog(this);
        msgDialog.setTitle("提现失败");
        // The dialog's positive button is handled by the tv_positive case in this activity's
        // onClick.
        msgDialog.setPositiveButtonListener(this);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从绑定页面返回后重新读取账号。payWayState：1 支付宝，2 微信，3、4 两个都已绑定
        String payWayState = settings.getUserInfo("payWayState");
        // Reset on every resume so that an account which is no longer bound disappears.
        mAccount = null;
        // With payType 2, the state "1" finds no WeChat account. The states "2", "3" and "4" read
        // wxpay.
        if ("3".equals(payWayState) || "4".equals(payWayState) || String.valueOf(mPayType).equals(payWayState)) {
            if (mPayType == 1) {
                mAccount = settings.getUserInfo("alipaypay");
            } else if (mPayType == 2) {
                mAccount = settings.getUserInfo("wxpay");
            }
        }
        if (TextUtils.isEmpty(mAccount)) {
            mNumTv.setText("未绑定");
            mNameTv.setText("");
            mBindTv.setVisibility(View.VISIBLE);
        } else {
            mNumTv.setText(mAccount);
            mNameTv.setText(settings.getUserInfo("realName"));
            mBindTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_bind:
                Intent intent = new Intent(context, BindWithdrawNumActivity.class);
                intent.putExtra("payType", mPayType);
                startActivity(intent);
                break;

            case R.id.tv_confirm:
                if (TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(context, "请先绑定提现账号", Toast.LENGTH_SHORT).show();
                    break;
                }
                pd.show();
                // wid is -1 when the extra is absent.
                serverImpl.createWithdrawalsOrder(settings.getUid(), getIntent().getIntExtra("wid", -1),
                        settings.getUserInfo("realName"), mPayType, mAccount, settings.getUserInfo("mobile"),
                        new ServerCallbackListener<Withdraw>() {

                    @Override
                    public void onSuccess(Withdraw data) {
                        pd.dismiss();
                        if ("success".equals(data.getResult())) {
                            Toast.makeText(context, "提现申请已提交", Toast.LENGTH_SHORT).show();
                            // Parses the stored balance and writes back the difference. For
                            // example, "20.00" minus 5 is saved as "15.0".
                            settings.modifyUserInfo("money", String.valueOf(Float.parseFloat(settings.getUserInfo("money")) - needMoney));
                            finish();
                        } else {
                            // Shows the server's own message in a dialog rather than a toast, and
                            // the page stays open.
                            msgDialog.setMessage(data.getMsg());
                            msgDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        pd.dismiss();
                        // On a failed request the page stays open so the user can confirm again.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case R.id.tv_positive:
                msgDialog.dismiss();
                break;
        }
    }
}
