/*
 * Drives a "send verification code" button: a click checks the phone number in edittext, posts it
 * with type to the checkMobile endpoint on a background task and starts a 90-second countdown on
 * the button. setView must be called before any click, because onClick and the task use the
 * button, edittext and type it stores. The countdown is this object's own run method, reposted
 * through a Handler, and the task's result can end it early. onDestroyView stops both the
 * countdown and the task.
 */
package com.quasanix.screenlock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码
 */
public class VerificationImpl implements View.OnClickListener, Runnable {

	private EditText edittext;

	private Button button;

	private Handler handler;

	private VerificationTask task;

	private Integer type;

	private final int TIME_DELAY = 90;

	private int timeLeft = TIME_DELAY;

	/**
	 * Lets VerificationTask name the outer Runnable, since "this" inside the inner class is the
	 * task.
	 */
	private Runnable runnable = this;

	public void setView(Button button, EditText edittext, Integer type) {
		this.button = button;
		button.setOnClickListener(this);
		this.edittext = edittext;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		String tel = edittext.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(v.getContext(), "手机号不能为空", Toast.LENGTH_LONG)
					.show();
		} else if (tel.matches("1[34578]\\d{9}")) {
			// The button stays disabled until the countdown ends or the task reports failure or
			// exist.
			button.setEnabled(false);
			task = new VerificationTask();
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, tel);
			if (handler == null) {
				handler = new Handler();
			}
			handler.post(this);
		} else {
			Toast.makeText(v.getContext(), "请输入正确手机号", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void run() {
		// The first run is posted at once and shows 90, so the button counts 90 down to 1; the
		// 91st run, at timeLeft 0, restores the label, re-enables the button and resets timeLeft
		// to 90.
		if (timeLeft == 0) {
			button.setText(R.string.btn_verification);
			button.setEnabled(true);
			handler.removeCallbacks(this);
			timeLeft = TIME_DELAY;
			return;
		} else {
			button.setText(String.valueOf(timeLeft));
			handler.postDelayed(this, 1000);
		}
		timeLeft--;
	}

	/**
	 * After cancel(true) onPostExecute is not called, so it never touches the nulled button;
	 * resetting timeLeft makes a later click start again from 90.
	 */
	public void onDestroyView() {
		timeLeft = TIME_DELAY;
		button = null;
		if (handler != null) {
			handler.removeCallbacks(this);
			handler = null;
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	private class VerificationTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("phone", params[0]);
				jsonPost.put("type", type);
			} catch (JSONException e) {
				Log.i("VerificationTask", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.api-server.example/mqscreensec/api/mobile/checkMobile",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			Context context = button.getContext();
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Only failure and exist stop the countdown early and re-enable the button;
					// success and mobileLock let it run out, and any other result text is shown as
					// it is.
					if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT)
								.show();
						button.setText(R.string.btn_verification);
						button.setEnabled(true);
						handler.removeCallbacks(runnable);
						timeLeft = TIME_DELAY;
					} else if ("exist".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "手机号已被注册",
								Toast.LENGTH_SHORT).show();
						button.setText(R.string.btn_verification);
						button.setEnabled(true);
						handler.removeCallbacks(runnable);
						timeLeft = TIME_DELAY;
					} else if ("success"
							.equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "验证码已发出，请查收",
								Toast.LENGTH_SHORT).show();
					} else if ("mobileLock"
							.equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "验证码超次数", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("《VerificationTask》", "onPostExecute");
					Toast.makeText(button.getContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
				}
				// Reached only for a non-null result; after a null result task still refers to the
				// finished task.
				task = null;
			}
		}
	}
}
