/*
 * Order page that gets everything from its intent extras: type picks the amount label, needMoney
 * and exchangeCounts are shown, and wid goes into the request. The button opens EditInfoDialog,
 * which validates the account fields for the type and saves them to Settings. The dialog then
 * starts WithdrawalOrderTask. That task reads the saved values back, posts the order to the same
 * endpoint WithdrawalDetailActivity uses, and reports the result code as a toast; success finishes
 * the page.
 */
package com.quasanix.screenlock.exchange;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * 订单提交页面
 */
public class WithdrawalOrderActivity extends CustomActionBarActivity implements View.OnClickListener {

    /**
     * Intent extras, read in onCreate and again by the dialog and the task; keys used are type,
     * needMoney, exchangeCounts and wid.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_order);
        bundle = getIntent().getExtras();

        // 17 and 18 set different amount labels; any other value keeps the layout's own title
        // text.
        switch (bundle.getInt("type",0)){
            case 17:
                ((TextView) findViewById(R.id.title)).setText("提现金额：");
                break;
            case 18:
                ((TextView) findViewById(R.id.title)).setText("充值金额：");
                break;
        }
        ((TextView) findViewById(R.id.needMoney)).setText(bundle.getString("needMoney") + "元");
        ((TextView) findViewById(R.id.exchange_counts)).setText(String.valueOf(bundle.getInt("exchangeCounts",0)));

        ((Button) findViewById(R.id.btn)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // A new dialog is built on each click, so it always shows the latest saved values.
                EditInfoDialog eid = new EditInfoDialog(this);
                eid.show();
                break;
        }
    }

    /**
     * Collects the account for the bundle's type, saves it to Settings, and then starts the order.
     */
    private class EditInfoDialog extends AlertDialog implements View.OnClickListener {
        private View view;
        private Context context;
        private Settings settings;
        private String et_account_ali,et_account_realname,et_account_tel;

        public EditInfoDialog(Context context) {
            super(context);
            this.context = context;
            settings = new Settings(context);
            // The type comes from the bundle, defaulting to 0, and selects the Alipay or phone
            // layout.
            switch (bundle.getInt("type",0)) {
                case 17:
                    view = View.inflate(context, R.layout.exchange_alipay, null);
                    ((TextView)view.findViewById(R.id.et_account_ali)).setText(settings.getUserInfo("alipaypay"));
                    ((TextView)view.findViewById(R.id.et_account_realname)).setText(settings.getUserInfo("trueName"));

                    view.findViewById(R.id.btn_account_ali).setOnClickListener(this);
                    break;
                case 18:
                    view = View.inflate(context, R.layout.exchange_tel, null);
                    ((TextView)view.findViewById(R.id.et_account_tel)).setText(settings.getUserInfo("tel"));
                    view.findViewById(R.id.btn_account_tel).setOnClickListener(this);
                    break;
            }
            setView(view,0,0,0,0);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_account_ali:
                    et_account_ali = ((EditText) view.findViewById(R.id.et_account_ali)).getText().toString().trim();
                    et_account_realname = ((EditText) view.findViewById(R.id.et_account_realname)).getText().toString().trim();
                    // Trimmed before the check, so whitespace-only input is rejected and the
                    // dialog stays open.
                    if (TextUtils.isEmpty(et_account_ali) || TextUtils.isEmpty(et_account_realname)) {
                        Toast.makeText(context, "账户或姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    settings.modifyUserInfo("alipaypay", et_account_ali);
                    settings.modifyUserInfo("trueName", et_account_realname);
                    // Started only after saving, because the task reads the account back from
                    // Settings.
                    AsyncTaskCompat.executeParallel(new WithdrawalOrderTask());
                    break;
                case R.id.btn_account_tel:
                    et_account_tel = ((EditText) view.findViewById(R.id.et_account_tel)).getText().toString().trim();
                    // Requires 11 digits: a leading 1, then 3, 4, 5, 7 or 8, then nine more
                    // digits.
                    if (!et_account_tel.matches("1[34578]\\d{9}")) {
                        Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    settings.modifyUserInfo("tel", et_account_tel);
                    AsyncTaskCompat.executeParallel(new WithdrawalOrderTask());
                    break;
            }
            // Reached only after valid input; failed checks return early.
            dismiss();
        }
    }

    /**
     * Posts the order and turns the server's result code into a toast, finishing the page on
     * success.
     */
    private class WithdrawalOrderTask extends AsyncTask<Object, String, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(WithdrawalOrderActivity.this);
            pd.setMessage("订单提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            Settings settings = new Settings(WithdrawalOrderActivity.this);
            JSONObject jsonPost = new JSONObject();
            try {
                // getInt without a default gives 0 when wid is missing.
                jsonPost.put("wid", bundle.getInt("wid"));
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("trueName", settings.getUserInfo("trueName"));
                jsonPost.put("alipay", settings.getUserInfo("alipaypay"));
                jsonPost.put("moblile", settings.getUserInfo("tel"));
                jsonPost.put("address", settings.getUserInfo("address"));
            } catch (Exception e) {
                Log.i("《WithdrawalOrderTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://www.server.example/screensec/api/exWithdrawals/createWithdrawalsOrder", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed first, whatever the outcome below.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(WithdrawalOrderActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Here "changeLimit" only shows a toast, and a code not listed, such as
                    // "checkFailure", falls to the last branch, which shows the raw response text.
                    if ("success".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalOrderActivity.this, "提交申请成功，请等待审核", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("noEnougthMoney".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalOrderActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if ("noWithDrawals".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalOrderActivity.this, "找不到该提现产品", Toast.LENGTH_SHORT).show();
                    } else if ("changeLimit".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalOrderActivity.this, "兑换次数超过", Toast.LENGTH_SHORT).show();
                    }else if ("failure".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalOrderActivity.this, "系统级错误", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WithdrawalOrderActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WithdrawalOrderActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
                    Log.i("《WithdrawalOrderTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }
}
