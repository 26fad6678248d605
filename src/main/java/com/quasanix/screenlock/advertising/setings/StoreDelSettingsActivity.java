/*
 * Deregisters a store account after it is confirmed with a six-digit SMS code. The verification
 * button posts the stored eid to request a code. It also starts a countdown that this activity
 * runs as its own Runnable on a Handler. A high-priority SMS receiver fills in the code field from
 * the matching message. Confirming checks the code length and opens a dialog whose yes button
 * posts eid and code. On success, local images and user info are removed, push is unbound and
 * MainActivity restarts with a logout command.
 */
package com.quasanix.screenlock.advertising.setings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.notice.BaiduPushImpl;

import java.io.File;

import org.json.JSONObject;

public class StoreDelSettingsActivity extends CustomActionBarActivity
		implements View.OnClickListener, Runnable {
	/**
	 * Countdown length in ticks. run() reposts itself every 1000 ms, so this is 90 seconds.
	 */
	private final int TIME_DELAY = 90;
	private EditText et;
	private SMSReceiver smsr;
	private VerificationTask task;
	private Button btn_verification;
	private Handler handler;
	private String content;
	/**
	 * Decremented by run(). It is reset to TIME_DELAY when it reaches zero and when the activity
	 * is destroyed.
	 */
	private int timeLeft = TIME_DELAY;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store_del_settings);
		et = (EditText) findViewById(R.id.et);
		findViewById(R.id.tv_4).setOnClickListener(this);
		btn_verification = (Button) findViewById(R.id.btn_verification);
		btn_verification.setOnClickListener(this);
		smsr = new SMSReceiver();
		final IntentFilter smsif = new IntentFilter();
		smsif.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Priority 1000 asks to receive the SMS broadcast ahead of receivers with lower priority.
		smsif.setPriority(1000);
		registerReceiver(smsr, smsif);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_verification:
			// The button stays disabled until run() counts down to zero, so a second tap cannot
			// start another request or countdown.
			btn_verification.setEnabled(false);
			task = new VerificationTask();
			AsyncTaskCompat.executeParallel(task);
			if (handler == null) {
				handler = new Handler();
			}
			// Calls run() at once, which shows 90 and schedules the next tick.
			handler.post(this);
			break;
		case R.id.tv_4:
			content = et.getText().toString().trim();
			// content is kept in a field because IntroductionTask reads it later on its background
			// thread.
			if (!TextUtils.isEmpty(content) && content.length() == 6) {
				final IntroductionDialog dialog = new IntroductionDialog();
				dialog.show();
			} else {
				Toast.makeText(this, "请输入6位数验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private class IntroductionDialog extends Dialog implements View.OnClickListener {

		public IntroductionDialog() {
			super(StoreDelSettingsActivity.this, android.R.style.Theme_Dialog);
			final View view = View.inflate(StoreDelSettingsActivity.this,
					R.layout.dialog_introduction, null);
			view.findViewById(R.id.btn_exchange_next).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			setContentView(view);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		      WindowManager.LayoutParams lp = getWindow().getAttributes();
		      lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
		      getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// Only the yes button starts the request, but any button dismisses the dialog.
			case R.id.btn_exchange_yes:
				AsyncTaskCompat.executeParallel(new IntroductionTask());
				break;
			}
			dismiss();
		}
	}

	private class IntroductionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(final Object... object) {
			final JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", new Settings(
						StoreDelSettingsActivity.this).getUserInfo("eid"));
				jsonPost.put("content", content);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("《IntroductionTask》", "Exception");
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock-service.example/mqscreensec/api/",
							jsonPost);
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result == null) {
				Toast.makeText(StoreDelSettingsActivity.this,
						"注销失败，错误码IntroductionTask01", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					final JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						final Settings settings = new Settings(
								StoreDelSettingsActivity.this);
						BaiduPushImpl.unBindQuasanix(
								StoreDelSettingsActivity.this,
								settings.getUid(),
								settings.getBaiduPushId());
						// The uid is read from settings before delUserInfo is called, because it
						// names both image files: <uid>.jpg and <uid>_headImg.jpg in the app's
						// files directory.
						File file = new File(getFilesDir() + "/"
								+ settings.getUid() + ".jpg");
						if (file.exists() && file.isFile()) {
							file.delete();
						}
						file = new File(getFilesDir() + "/" + settings.getUid()
								+ "_headImg.jpg");
						if (file.exists() && file.isFile()) {
							file.delete();
						}
						settings.delUserInfo();
						// After marking the result cancelled, MainActivity starts with
						// FLAG_ACTIVITY_CLEAR_TOP and cmd=logout, so activities above it in the
						// task are cleared.
						setResult(RESULT_CANCELED);
						finish();
						final Intent intent = new Intent(
								StoreDelSettingsActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("cmd", "logout");
						startActivity(intent);
						finish();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(StoreDelSettingsActivity.this,
								"注销失败，错误码IntroductionTask02", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(StoreDelSettingsActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("《TelTask》", "Exception");
					Toast.makeText(StoreDelSettingsActivity.this,
							"注销失败，错误码IntroductionTask03", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the counter and removing callbacks stops any pending tick from touching the
		// button after destruction.
		timeLeft = TIME_DELAY;
		if (handler != null) {
			handler.removeCallbacks(this);
			handler = null;
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (smsr != null) {
			unregisterReceiver(smsr);
			smsr = null;
		}
	}

	private class VerificationTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(final Object... object) {
			final JSONObject jsonPost = new JSONObject();
			try {
				final Settings settings = new Settings(
						StoreDelSettingsActivity.this);
				jsonPost.put("eid", settings.getUserInfo("eid"));

			} catch (Exception e) {
				Log.i("VerificationTask", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON(
					"https://www.screenlock-service.example/mqscreensec/api/",
					jsonPost);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Only failure gets a toast. Success is detected by the raw text containing "success"
			// in quotes, without parsing the JSON.
			if (result == null || !result.contains("\"success\""))
				Toast.makeText(StoreDelSettingsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
		}
	}

	private class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Each pdu is one message segment. Only bodies that contain the check_code_content
			// string are used.
			final Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (final Object obj : objs) {
				final SmsMessage smsMessage = SmsMessage
						.createFromPdu((byte[]) obj);
				final String body = smsMessage.getMessageBody();
				if (body.contains(getResources().getString(
						R.string.check_code_content))) {
					// The code is the six characters after the first full-width colon; a body
					// ending "：123456" fills in 123456. With no such colon, i is -1 and the first
					// six characters are used.
					final int i = body.indexOf("：");
					et.setText(body.substring(i + 1, i + 7));
				}
			}
		}
	}

	@Override
	public void run() {
		// Trace: the first call shows 90 and leaves 89, and the 90th call shows 1 and leaves 0.
		// The 91st call restores the label, re-enables the button and resets timeLeft without
		// scheduling another tick.
		if (timeLeft == 0) {
			btn_verification.setText(R.string.btn_verification);
			btn_verification.setEnabled(true);
			handler.removeCallbacks(this);
			timeLeft = TIME_DELAY;
			return;
		} else {
			btn_verification.setText(String.valueOf(timeLeft));
			handler.postDelayed(this, 1000);
		}
		timeLeft--;
	}

}
