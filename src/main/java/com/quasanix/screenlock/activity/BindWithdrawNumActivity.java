/*
 * Lets the user bind a withdrawal account and real name for the pay type passed in the launching
 * intent. onCreate relabels the screen for that pay type and prepares a confirmation dialog and a
 * progress dialog. onClick checks both fields, asks for confirmation, and on the positive button
 * sends them to serverImpl.payWayModify. On success it updates the cached user info in Settings:
 * payWayState becomes the pay type when it was 0, or becomes 4 or 3 when it was 1 or 2. The
 * account and real name are stored, then the activity finishes.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Withdraw;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

/**
 * 绑定提现账号页面
 */

public class BindWithdrawNumActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNumEt;
    private EditText mNameEt;

    private Intent mIntent;
    /**
     * Pay type from the "payType" extra. Types 1 and 2 get their own labels; any other value,
     * including the default 0, gets the generic ones. The value is sent to the server unchanged.
     */
    private int mPayType;

    /**
     * Both of its buttons use this activity as listener, so onClick handles the tv_negative and
     * tv_positive ids on the dialog's behalf.
     */
    private MessageDialog msgDialog;
    private ProgressDialog pd;

    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_withdraw_num);

        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        TextView withdrawWayTv = (TextView) findViewById(R.id.tv_withdraw_way);
        TextView phoneTv = (TextView) findViewById(R.id.tv_phone);
        TextView numTitleTv = (TextView) findViewById(R.id.tv_num_title);
        mNumEt = (EditText) findViewById(R.id.et_num);
        mNameEt = (EditText) findViewById(R.id.et_name);

        mIntent = getIntent();
        mPayType = mIntent.getIntExtra("payType", 0);
        switch (mPayType) {
            case 1:
                titleTv.setText("绑定支付宝");
                withdrawWayTv.setText("支付宝提现");
                numTitleTv.setText("支付宝");
                mNumEt.setHint("输入支付宝");
                break;
            case 2:
                titleTv.setText("绑定微信");
                withdrawWayTv.setText("微信提现");
                numTitleTv.setText("微信");
                mNumEt.setHint("输入微信");
                break;
            default:
                titleTv.setText("绑定其它");
                withdrawWayTv.setText("其它提现");
                numTitleTv.setText("其它");
                mNumEt.setHint("输入...");
                break;
        }

        phoneTv.setText(settings.getUserInfo("mobile"));

        msgDialog = new MessageDialog(this);
        msgDialog.setNegativeButtonListener(this);
        msgDialog.setPositiveButtonListener(this);
        msgDialog.setMessage("提现账号绑定后不得修改，请确认绑定！");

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
            case R.id.tv_ok:
                // A blank or whitespace-only account shows a toast only for pay types 1 and 2. For
                // other types nothing appears and no confirmation opens.
                if (TextUtils.isEmpty(mNumEt.getText().toString().trim())) {
                    switch (mPayType) {
                        case 1:
                            Toast.makeText(context, "支付宝不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, "微信不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } else if (TextUtils.isEmpty(mNameEt.getText().toString().trim())) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent until the user confirms in msgDialog, whose message warns
                    // that the bound account can't be changed afterwards.
                    msgDialog.show();
                }
                break;
            case R.id.tv_negative:
                msgDialog.dismiss();
                break;
            case R.id.tv_positive:
                msgDialog.dismiss();
                pd.show();
                // Both fields are sent trimmed, and pd stays visible until one of the callbacks
                // dismisses it.
                serverImpl.payWayModify(settings.getUid(), mPayType, mNumEt.getText().toString().trim(), mNameEt.getText().toString().trim(), new ServerCallbackListener<Withdraw>() {
                    @Override
                    public void onSuccess(Withdraw data) {
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                        // The cached "payWayState" must hold an integer string, since
                        // Integer.parseInt throws NumberFormatException otherwise.
                        int payWayState = Integer.parseInt(settings.getUserInfo("payWayState"));
                        // From state 0, pay type 1 sets state 1 and stores the account as
                        // alipaypay, and pay type 2 sets state 2 and stores it as wxpay. Any other
                        // pay type leaves the state and both accounts as they were.
                        if (payWayState == 0) {
                            switch (mPayType) {
                                case 1:
                                    settings.modifyUserInfo("payWayState", "1");
                                    settings.modifyUserInfo("alipaypay", mNumEt.getText().toString().trim());
                                    break;
                                case 2:
                                    settings.modifyUserInfo("payWayState", "2");
                                    settings.modifyUserInfo("wxpay", mNumEt.getText().toString().trim());
                                    break;
                                default:
                                    break;
                            }
                        } else if (payWayState == 1) {
                            settings.modifyUserInfo("payWayState", "4");
                            settings.modifyUserInfo("wxpay", mNumEt.getText().toString().trim());
                        } else if (payWayState == 2) {
                            settings.modifyUserInfo("payWayState", "3");
                            settings.modifyUserInfo("alipaypay", mNumEt.getText().toString().trim());
                        }
                        // realName is overwritten on every successful bind, whatever the state
                        // was.
                        settings.modifyUserInfo("realName", mNameEt.getText().toString().trim());
                        finish();
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(String message) {
                        // The server's message is shown as is, and the fields keep their text so
                        // the user can confirm again.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

}
