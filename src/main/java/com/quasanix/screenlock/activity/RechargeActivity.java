/*
 * Shows a recharge confirmation for an amount passed in the launching intent and, on confirm,
 * sends it to the server as a withdrawal order for the intent's wid. onCreate fills the labels
 * from the intent extras faceMoney and needMoney and from the cached mobile number. It also builds
 * the failure dialog and progress dialog that onClick reuses. A successful order subtracts
 * needMoney from the cached money balance and closes the screen; a rejected one shows the server's
 * message in the dialog.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Withdraw;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

import java.text.DecimalFormat;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private Settings settings;
    /**
     * Amount charged for this recharge, read once in onCreate and subtracted from the cached
     * balance when the order succeeds.
     */
    private float needMoney;
    private ProgressDialog pd;
    private MessageDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        TextView rechargeAmountTv = (TextView) findViewById(R.id.tv_recharge_amount);
        TextView actualMoneyTv = (TextView) findViewById(R.id.tv_actual_money);
        TextView phoneTv = (TextView) findViewById(R.id.tv_phone);
        TextView moneyTv = (TextView) findViewById(R.id.tv_money);

        // Formats both amounts with exactly two decimals, so 9.5 becomes 9.50.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float faceMoney = getIntent().getFloatExtra("faceMoney", 0);
        rechargeAmountTv.setText("￥" + decimalFormat.format(faceMoney));
        actualMoneyTv.setText("￥" + decimalFormat.format(faceMoney));
        phoneTv.setText(settings.getUserInfo("mobile"));

        needMoney = getIntent().getFloatExtra("needMoney", 0);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("需支付：￥");
        sb.append(decimalFormat.format(needMoney));
        // Index 4 is the ￥ sign after the four-character prefix, so only the sign and amount turn
        // red; for needMoney 9.5 the text is 需支付：￥9.50, length 9, and the span covers 4 to 9.
        sb.setSpan(new ForegroundColorSpan(0xfff84e4e), 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        moneyTv.setText(sb);

        msgDialog = new MessageDialog(this);
        msgDialog.setTitle("充值失败");
        // The dialog's positive button reports to this activity, so that click is handled by
        // onClick below.
        msgDialog.setPositiveButtonListener(this);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_confirm:
                pd.show();

                // A wid of -1 is sent when the intent carries none; the remaining order arguments
                // are passed as empty strings and 0.
                serverImpl.createWithdrawalsOrder(settings.getUid(), getIntent().getIntExtra("wid", -1), "", 0, "", settings.getUserInfo("mobile"), new ServerCallbackListener<Withdraw>() {

                    @Override
                    public void onSuccess(Withdraw data) {
                        pd.dismiss();

                        if ("success".equals(data.getResult())) {
                            Toast.makeText(context, "充值成功", Toast.LENGTH_SHORT).show();
                            // The cached balance is kept as a string, so it is parsed, reduced by
                            // needMoney and written back; 20.0 with needMoney 9.5 stores 10.5.
                            settings.modifyUserInfo("money", String.valueOf(Float.parseFloat(settings.getUserInfo("money")) - needMoney));
                            finish();
                        } else {
                            msgDialog.setMessage(data.getMsg());
                            msgDialog.show();
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        pd.dismiss();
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
