/*
 * Shows one withdrawal item and lets the user submit an order for it. WithdrawalDetailTask runs at
 * creation: it posts the intent's "wid" and, on success, fills the image, price, title and intro,
 * and stores the server's type. onClick checks three things before opening EditInfoDialog: the
 * terms checkbox is ticked, the saved mobile-check flag is 1, and type is non-zero. The dialog
 * saves the account fields to Settings, then starts WithdrawalOrderTask. That task reads those
 * fields back from Settings, posts the order, and reports the server's result code as a toast or
 * in WithdrawalTipsDialog.
 */
package com.quasanix.screenlock.exchange;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.obvalix.imageloader.ImageLoader;

import org.json.JSONObject;

/**
 * 提现详情页
 */
public class WithdrawalDetailActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * Filled by WithdrawalDetailTask once the detail arrives: siv gets the bigPic image, price the
     * formatted needMoney, withdrawalName the title and describ the intro.
     */
    private ImageView siv;
    private TextView price;
    private TextView withdrawalName;
    /**
     * Terms checkbox; it must be ticked before onClick does anything else.
     */
    private CheckBox regist_details;
    private TextView describ;

    /**
     * Detail fetch; set back to null in onPostExecute only when a response string arrived.
     */
    private WithdrawalDetailTask task;
    /**
     * Non-null while an order request is in flight; EditInfoDialog starts a new one only when this
     * is null, so confirming again during a request sends nothing new.
     */
    private WithdrawalOrderTask wot;

    //提现类型，由服务器返回；17为支付宝，18为话费
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_detail);


        siv = (ImageView) findViewById(R.id.siv);
        price = (TextView) findViewById(R.id.price);
        withdrawalName = (TextView) findViewById(R.id.withdrawalName);
        regist_details = (CheckBox) findViewById(R.id.regist_details);
        describ = (TextView) findViewById(R.id.describ);
        ((Button)findViewById(R.id.btn)).setOnClickListener(this);
        // Until this fetch succeeds, type stays 0, which onClick reports as a load error.
        task = new WithdrawalDetailTask();
        AsyncTaskCompat.executeParallel(task);

    }

    @Override
    public void onClick(View v) {

        // The checkbox test runs before the id switch, so it gates every click routed to this
        // listener.
        if (!regist_details.isChecked()) {
            Toast.makeText(this, "是否确定已经明确上述条款？",Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()){
            case R.id.btn:
                //检查手机认证状态
                Settings settings = new Settings(this);
                // An empty flag opens MobileCheck; only the value 1 continues to the dialog, and
                // any other number also opens MobileCheck.
                String mobilecheck = settings.getUserInfo("mobilecheck");
                if (TextUtils.isEmpty(mobilecheck)) {
                    MobileCheck check = new MobileCheck(this);
                    check.show();
                    return;
                }
                switch (Integer.parseInt(mobilecheck)) {
                    case 1:
                        // 0 is both the field's initial value and what optInt returns for a
                        // missing "type", so this covers a detail that never loaded and one that
                        // lacked the field.
                        if (type == 0) {
                            Toast.makeText(WithdrawalDetailActivity.this, "数据加载出错，请重新打开", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both known types open the same dialog, which picks its layout from type;
                        // any other non-zero type does nothing.
                        switch (type){
                            case 17:
                                new EditInfoDialog().show();
                                break;
                            case 18:
                                new EditInfoDialog().show();
                                break;
                        }

                        break;
                    default:
                        MobileCheck check = new MobileCheck(this);
                        check.show();
                        break;
                }
                break;
        }

    }

    /**
     * Collects the payout account for the current type and saves it to Settings;
     * WithdrawalOrderTask then reads the values from Settings, not from this dialog.
     */
    private class EditInfoDialog extends AlertDialog implements View.OnClickListener {
        private View view;
        private String et_account_ali,et_account_realname,et_account_tel;
        private Settings settings = new Settings(WithdrawalDetailActivity.this);

        public EditInfoDialog() {
            super(WithdrawalDetailActivity.this);
            // Each layout is prefilled with the values saved on the previous submit.
            switch (type) {
                case 17:
                    view = View.inflate(WithdrawalDetailActivity.this, R.layout.exchange_alipay, null);
                    ((TextView)view.findViewById(R.id.et_account_ali)).setText(settings.getUserInfo("alipaypay"));
                    ((TextView)view.findViewById(R.id.et_account_realname)).setText(settings.getUserInfo("trueName"));

                    view.findViewById(R.id.btn_account_ali).setOnClickListener(this);
                    break;
                case 18:
                    view = View.inflate(WithdrawalDetailActivity.this, R.layout.exchange_tel, null);
                    ((TextView)view.findViewById(R.id.et_account_tel)).setText(settings.getUserInfo("tel"));
                    view.findViewById(R.id.btn_account_tel).setOnClickListener(this);
                    break;
            }
            setView(view,0,0,0,0);
            // Touching outside does not close the dialog, so it closes through the confirm button
            // or a cancel.
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_account_ali:
                    et_account_ali = ((EditText) view.findViewById(R.id.et_account_ali)).getText().toString().trim();
                    et_account_realname = ((EditText) view.findViewById(R.id.et_account_realname)).getText().toString().trim();
                    // Values are trimmed first, so whitespace-only input counts as empty and keeps
                    // the dialog open.
                    if (TextUtils.isEmpty(et_account_ali) || TextUtils.isEmpty(et_account_realname)) {
                        Toast.makeText(WithdrawalDetailActivity.this, "账户或姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saved before the task starts, because the task builds its request from these
                    // Settings keys.
                    settings.modifyUserInfo("alipaypay", et_account_ali);
                    settings.modifyUserInfo("trueName", et_account_realname);
                    break;
                case R.id.btn_account_tel:
                    et_account_tel = ((EditText) view.findViewById(R.id.et_account_tel)).getText().toString().trim();
                    // Accepts exactly 11 digits: a leading 1, then 3, 4, 5, 7 or 8, then nine more
                    // digits. A number whose second digit is 2 is rejected.
                    if (!et_account_tel.matches("1[34578]\\d{9}")) {
                        Toast.makeText(WithdrawalDetailActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    settings.modifyUserInfo("tel", et_account_tel);
                    break;
            }
            // Reached only after valid input; a failed check returns above and leaves the dialog
            // open.
            if (wot == null) {
                wot = new WithdrawalOrderTask();
                AsyncTaskCompat.executeParallel(wot);
            }
            dismiss();
        }
    }

    /**
     * Fetches the item detail in the background and applies it to the views on the main thread.
     */
    private class WithdrawalDetailTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                // A missing extra sends -1 as wid.
                jsonPost.put("wid",getIntent().getIntExtra("wid",-1));
            } catch (Exception e) {
                Log.i("《WithdrawalDetailTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            // A null return here is shown in onPostExecute as a slow-network toast.
            return HttpUtil.postJSON("https://www.server.example/screensec/api/exWithdrawals/withdrawalsDetail", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(WithdrawalDetailActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Any result other than "success" leaves the views and type unchanged and
                    // shows no message.
                    if ("success".equals(jsonResult.optString("result"))) {
                        ImageLoader.getInstance().init(WithdrawalDetailActivity.this).get(jsonResult.optString("bigPic"), siv);
                        String money = jsonResult.optString("needMoney");
                        // Pads to two decimals: "12" has no dot, so i is -1 and it becomes
                        // "12.00"; "12.5" has i 2 and length 4, so it becomes "12.50"; "12.50" and
                        // "12.345" stay as they are. A missing needMoney is an empty string and
                        // becomes ".00".
                        int i = new StringBuilder(money).indexOf(".");
                        if (i == -1) {
                            money +=".00";
                        } if (i + 2 == money.length()) {
                            money +="0";
                        }
                        price.setText("￥" + money);
                        withdrawalName.setText(jsonResult.optString("title"));
                        describ.setText(jsonResult.optString("intro"));
                        // Assigned after the views are set, so an exception above leaves type at 0
                        // and the button reports a load error.
                        type = jsonResult.optInt("type");

                    }
                } catch (Exception e) {
                    Toast.makeText(WithdrawalDetailActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
                    Log.i("《WithdrawalDetailTask》", "onPostExecute");
                    e.printStackTrace();
                }
                task = null;
            }
        }

    }

    /**
     * Submits the order using the values saved in Settings and maps the server's result code to
     * feedback.
     */
    private class WithdrawalOrderTask extends AsyncTask<Object, String, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the request and dismissed first in onPostExecute,
            // whatever the outcome.
            pd = new ProgressDialog(WithdrawalDetailActivity.this);
            pd.setMessage("订单提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            Settings settings = new Settings(WithdrawalDetailActivity.this);
            JSONObject jsonPost = new JSONObject();
            try {
                // Every field comes from Settings, so it sends the latest saved values, including
                // keys the dialog did not edit on this path (for example tel on the Alipay path,
                // and always address).
                jsonPost.put("wid", getIntent().getIntExtra("wid",-1));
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
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(WithdrawalDetailActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // "success" finishes the activity; "changeLimit" and "checkFailure" show the
                    // server's msg in WithdrawalTipsDialog; any unlisted code shows the raw
                    // response text.
                    if ("success".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalDetailActivity.this, "提交申请成功，请等待审核", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("noEnougthMoney".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalDetailActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if ("noWithDrawals".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalDetailActivity.this, "找不到该提现产品", Toast.LENGTH_SHORT).show();
                    } else if ("failure".equals(jsonResult.optString("result"))) {
                        Toast.makeText(WithdrawalDetailActivity.this, "系统级错误", Toast.LENGTH_SHORT).show();
                    } else if ("changeLimit".equals(jsonResult.optString("result"))) {
                        WithdrawalTipsDialog wtd = new WithdrawalTipsDialog(jsonResult.optString("msg"));
                        wtd.show();
                    } else if ("checkFailure".equals(jsonResult.optString("result"))) {
                        WithdrawalTipsDialog wtd = new WithdrawalTipsDialog(jsonResult.optString("msg"));
                        wtd.show();
                    } else {
                        Toast.makeText(WithdrawalDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WithdrawalDetailActivity.this,"网速不给力呀",Toast.LENGTH_SHORT).show();
                    Log.i("《WithdrawalOrderTask》", "JSONException");
                    e.printStackTrace();
                }
            }
            // Cleared on every path, so the next valid confirm can start a new order.
            wot = null;
        }
    }

    /**
     * Shows a server message; its confirm button closes both the dialog and this activity.
     */
    private class WithdrawalTipsDialog extends Dialog implements View.OnClickListener {
        public WithdrawalTipsDialog(String updateMsg) {
            super(WithdrawalDetailActivity.this, android.R.style.Theme_Dialog);
            View view = View.inflate(WithdrawalDetailActivity.this, R.layout.withdrawal_order_tips, null);
            ((TextView) view.findViewById(R.id.updateMsg)).setText(updateMsg);
            view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
            setContentView(view);
            // The transparent background lets the layout draw its own frame, and the width comes
            // from the tips_width dimension.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
            getWindow().setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_exchange_yes:
                    dismiss();
                    // Finishing after dismiss leaves the detail page as well.
                    finish();
                    break;
            }
        }
    }
}
