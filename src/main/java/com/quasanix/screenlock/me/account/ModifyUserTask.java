/*
 * Sends one profile field change to the server in the background and applies it locally once
 * accepted. The request body is the stored uid plus a single pair, using the constructor's name as
 * the key and its value as the value. A progress dialog covers the request. On a "success" result,
 * the value is written into the adapter at the given position and saved through
 * Settings.modifyUserInfo, and then the list is redrawn. Other result codes produce their own
 * toasts.
 */
package com.quasanix.screenlock.me.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * 修改用户信息
 */

public class ModifyUserTask extends AsyncTask<Object, String, String> {
    /**
     * Used on both threads: for Settings in doInBackground, and for the progress dialog and toasts
     * on the UI thread.
     */
    private Context ctx;
    private ProgressDialog pd;
    private AccountActivity.AccountAdapter adapter;
    private String name, value;
    /**
     * Index of the adapter row that receives value after a successful change.
     */
    private int position;

    /**
     * Everything the request needs is captured here. doInBackground ignores its varargs, so
     * callers start the task with no arguments.
     */
    public ModifyUserTask(Context context, int position, AccountActivity.AccountAdapter adapter, String name, String value) {
        ctx = context;
        this.position=position;
        this.adapter = adapter;
        this.name = name;
        this.value = value;
    }

    @Override
    protected String doInBackground(Object... param) {

        JSONObject jsonPost = new JSONObject();

        try {
            jsonPost.put("uid", new Settings(ctx).getUid());
            // The field key comes from the caller; EditSexDialog, for example, passes "sex". An
            // exception while building the JSON returns null, which onPostExecute reports as a
            // network failure.
            jsonPost.put(name, value);
        } catch (Exception e) {
            Log.i("《ModifyUserTask》", "doInBackground");
            e.printStackTrace();
            return null;
        }

        return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/user/modifyUser", jsonPost);
    }

    @Override
    protected void onPreExecute() {
        // Called on the thread that starts the task, before doInBackground, so the progress dialog
        // is already showing while the request runs.
        pd = new ProgressDialog(ctx);
        pd.setMessage(ctx.getString(R.string.account_nickname_progressdialog));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    protected void onPostExecute(String results) {
        if(pd != null){
            pd.dismiss();
            pd = null;
        }

        if (results == null && ctx != null) {
            Toast.makeText(ctx, "网速不给力呀", Toast.LENGTH_SHORT).show();
        } else {
            try {

                JSONObject jsonResult = new JSONObject(results);
                // The adapter and the local Settings are changed only after the server reports
                // success. notifyDataSetChanged comes last so the list redraws with the value it
                // already holds.
                if ("success".equals(jsonResult.optString("result"))){
                    Toast.makeText(ctx, "修改成功", Toast.LENGTH_SHORT).show();
                    adapter.setData(position, value);
                    Settings settings = new Settings(ctx);
                    settings.modifyUserInfo(name, value);
                    adapter.notifyDataSetChanged();
                } else if ("failure".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "修改失败", Toast.LENGTH_SHORT).show();
                } else if ("errorInviteCode".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "邀请码无效", Toast.LENGTH_SHORT).show();
                } else if ("expiredCode".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "不得填写比自身晚注册账户的邀请码", Toast.LENGTH_SHORT).show();
                } else if ("existCode".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "邀请码只可补填一次", Toast.LENGTH_SHORT).show();
                } else if ("alipayExist".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "该支付宝已经与其它账号绑定过了", Toast.LENGTH_SHORT).show();
                } else if ("alipayisBuding".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "支付宝只可绑定一次", Toast.LENGTH_SHORT).show();
                } else if ("errorcode".equals(jsonResult.optString("result"))) {
                    Toast.makeText(ctx, "未绑定手机，无法修改资料", Toast.LENGTH_SHORT).show();
                } else{
                    // Any other "result", including "" when the key is missing, shows the raw
                    // response text.
                    Toast.makeText(ctx, results, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                // Reached when the body is not valid JSON, or when something in the success branch
                // throws. The user sees the network-failure toast, and the log records the cause.
                if (ctx != null) {
                    Toast.makeText(ctx, "网速不给力呀", Toast.LENGTH_SHORT).show();
                }
                Log.i("《ModifyUserTask》", "onPostExecute");
                e.printStackTrace();
            }
        }
    }
}
