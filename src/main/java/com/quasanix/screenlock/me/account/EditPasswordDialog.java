/*
 * Lets the user change their account password: two fields take the old and new password, and a
 * checkbox beside each one shows or hides its text. On confirm, onClick trims both inputs and
 * checks them, stores them in fields, and starts ModifyPwdTask. The task is an inner class, so it
 * reads those fields. It posts the stored uid and MD5 hex digests of both passwords, then shows a
 * toast that depends on the server's "result" value. The values must be assigned before the task
 * starts, because doInBackground reads them on a worker thread.
 */
package com.quasanix.screenlock.me.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

/**
 * 修改密码提示
 */

public class EditPasswordDialog extends Dialog implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    /**
     * Kept so that ModifyPwdTask can still build its progress dialog and toasts after this dialog
     * has been dismissed.
     */
    private Context context;
    private View view;
    /**
     * Hold the trimmed inputs from the latest confirm click. The background task reads them, so
     * they must be set before the task is started.
     */
    private String oldpassword;
    private String newpassword;
    private EditText et_account_oldpassword,et_account_newpassword;
    /**
     * Created in onPreExecute and set back to null in onPostExecute, so a single progress dialog
     * exists per request.
     */
    private ProgressDialog pd;


    public EditPasswordDialog(Context ctx) {
        super(ctx, android.R.style.Theme_Dialog);

        context = ctx;

        view = View.inflate(getContext(), R.layout.account_password, null);

        view.findViewById(R.id.btn_account_password).setOnClickListener(this);

        et_account_oldpassword = (EditText)view.findViewById(R.id.et_account_oldpassword);
        et_account_newpassword = (EditText)view.findViewById(R.id.et_account_newpassword);

        CheckBox cb_oldpassword = (CheckBox) view.findViewById(R.id.cb_oldpassword);
        cb_oldpassword.setOnCheckedChangeListener(this);
        CheckBox cb_newpassword = (CheckBox) view.findViewById(R.id.cb_newpassword);
        cb_newpassword.setOnCheckedChangeListener(this);

        setContentView(view);

        // The transparent window background lets the inflated layout draw its own shape. The width
        // is then fixed to the tips_width dimension, not the theme default.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ctx.getResources().getDimensionPixelSize(R.dimen.tips_width);
        getWindow().setAttributes(lp);

        // Only taps outside the dialog are ignored; this call does not change whether the back key
        // can cancel it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_account_password:
                // Trimming means surrounding spaces are not counted: "  abc123  " becomes
                // "abc123", which has length 6 and passes the check below.
                oldpassword = et_account_oldpassword.getText().toString().trim();
                newpassword = et_account_newpassword.getText().toString().trim();

                if (TextUtils.isEmpty(oldpassword) || TextUtils.isEmpty(newpassword)){
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (oldpassword.length()<6 || oldpassword.length()>12 || newpassword.length()<6 || newpassword.length()>12) {
                    Toast.makeText(context, "密码长度有误", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // executeParallel uses the thread-pool executor, so this request does not
                        // wait behind other AsyncTasks on the serial queue.
                        AsyncTaskCompat.executeParallel(new ModifyPwdTask());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
        // Reached only after the task has been started, or for a view id not handled above. Both
        // validation failures return earlier and leave the dialog showing.
        this.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked){
            switch (compoundButton.getId()) {
                case R.id.cb_oldpassword:
                    et_account_oldpassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case R.id.cb_newpassword:
                    et_account_newpassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
            }
        } else {
            switch (compoundButton.getId()) {
                case R.id.cb_oldpassword:
                    et_account_oldpassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case R.id.cb_newpassword:
                    et_account_newpassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }
        }

        // keep the cursor at the end after the input type changes
        switch (compoundButton.getId()) {
            case R.id.cb_oldpassword:
                int len1 = et_account_oldpassword.getText().length();
                et_account_oldpassword.setSelection(len1);
                et_account_oldpassword.getSelectionEnd();
                break;
            case R.id.cb_newpassword:
                int len2 = et_account_newpassword.getText().length();
                et_account_newpassword.setSelection(len2);
                et_account_newpassword.getSelectionEnd();
                break;
        }
    }

    /**
     * Non-static inner task: it reads oldpassword, newpassword, context and pd from the enclosing
     * dialog. Its result is the raw response string, or null when the request body could not be
     * built.
     */
    private class ModifyPwdTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonPost = new JSONObject();

            try {
                // Only digests of the passwords are sent, never the raw text. Any exception while
                // filling the JSON returns null, which onPostExecute reports with the
                // network-failure toast.
                jsonPost.put("uid", new Settings(context).getUid());
                jsonPost.put("oldpassword", MD5.hexdigest(oldpassword));
                jsonPost.put("newpassword", MD5.hexdigest(newpassword));
            } catch (Exception e) {
                Log.i("《ModifyPwdTask》","doInBackground");
                e.printStackTrace();
                return null;
            }

            // Whatever postJSON returns goes unchanged to onPostExecute, where null is treated as
            // a network failure.
            return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/user/modifyPwd", jsonPost);
        }

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside executeParallel on the UI thread, so this progress dialog
            // appears before the password dialog dismisses itself.
            pd = new ProgressDialog(context);
            pd.setMessage(context.getString(R.string.account_nickname_progressdialog));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String results) {
            if(pd != null){
                pd.dismiss();
                pd = null;
            }

            if (results == null && context != null) {
                Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(results);
                    // The "result" key selects the message. For example, {"result":"errorPwd"}
                    // shows the wrong-old-password toast. A missing key gives "" through optString
                    // and falls to the last branch, which shows the raw response.
                    if ("success".equals(jsonResult.optString("result"))){
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    } else if ("errorPwd".equals(jsonResult.optString("result"))){
                        Toast.makeText(context, "旧密码错误", Toast.LENGTH_SHORT).show();
                    } else if ("failure".equals(jsonResult.optString("result"))){
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    } else if ("noUser".equals(jsonResult.optString("result"))){
                        Toast.makeText(context, "找不到用户", Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(context, results, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                        // A body that is not valid JSON ends up here and gets the same toast as a
                        // null result.
                        Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();

                    Log.i("《ModifyPwdTask》","onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }
}
