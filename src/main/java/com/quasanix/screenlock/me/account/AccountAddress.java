/*
 * Lets the user edit their address. onCreate fills the field from Settings, the button trims and
 * checks the text, and AddrTask posts the uid and address as JSON. A "success" reply writes the
 * address to Settings and finishes with RESULT_OK. A "failure" reply, any other reply and a reply
 * that fails to parse each show a different toast. The task field blocks a second request while
 * one is pending.
 */
package com.quasanix.screenlock.me.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * 填写用户地址：保存成功后写入 Settings "address" 并返回 RESULT_OK。
 */
public class AccountAddress extends CustomActionBarActivity implements View.OnClickListener {

	private EditText et;
	/**
	 * Set on each valid click, before the task starts. The task reads it both when posting and
	 * when saving to Settings after success.
	 */
	private String addr;
	private AddrTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_addr);
		setTitle("用户地址");
		et = (EditText) findViewById(R.id.et_addr_input);
		et.setText(new Settings(getApplicationContext()).getUserInfo("address"));
		findViewById(R.id.btn_account_addr).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_addr:
			addr = et.getText().toString().trim();
			if (TextUtils.isEmpty(addr)) {
				Toast.makeText(getApplicationContext(), "请填写地址", Toast.LENGTH_SHORT).show();
			} else if (task == null) {
				AsyncTaskCompat.executeParallel(task = new AddrTask());
			}
			break;
		}
	}

	private class AddrTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getApplicationContext()).getUid());
				jsonPost.put("address", addr);
			} catch (Exception e) {
				Log.i("《AddrTask》", "doInBackground");
				e.printStackTrace();
				// A null result reaches onPostExecute, where building a JSONObject from it throws,
				// so the generic network toast is shown.
				return null;
			}
			return HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/user/modifyUser", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so every outcome, including the exception path, allows another
			// attempt.
			task = null;
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					new Settings(getApplicationContext()).modifyUserInfo("address", addr);
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
				} else {
					// Any other result value shows the raw reply text as the toast.
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《AddrTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
}
