/*
 * Binds a phone number to the signed-in account. onCreate wires the form, hands the
 * verification-code button and phone field to VerificationImpl, and registers an SMS receiver that
 * copies an incoming code into the code field; onDestroy unregisters it. The submit button runs
 * regist, which validates the inputs into the tel, password and yz_code fields and starts
 * TelBindingTask. That task posts them with the stored uid and, on a success reply, saves the
 * phone to Settings and returns RESULT_OK. The tbt field holds the single in-flight task and is
 * cleared when the task ends.
 */
package com.quasanix.screenlock.me.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.VerificationImpl;
import com.quasanix.screenlock.WebAPI;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

/**
 * 手机绑定的Activity
 *
 */
public class TelBindingActivity extends CustomActionBarActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Form fields read by regist; regist_details is the agreement box that must be ticked before a
	 * request is sent.
	 */
	private EditText et_regist_tel, et_regist_password, et_verification;
	private CheckBox regist_details;
	/**
	 * 用户手机号
	 */
	private String tel;
	/**
	 * 用户密码
	 */
	private String password;
	/**
	 * 用户验证码
	 */
	private String yz_code;
	private VerificationImpl verificationImpl = new VerificationImpl();
	/**
	 * 验证码短信接收者
	 */
	private SMSReceiver smsr;

	/**
	 * Non-null while a binding request is running; regist starts a new task only when this is
	 * null, and onPostExecute sets it back to null.
	 */
	private TelBindingTask tbt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_binding);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.read).setOnClickListener(this);

		et_regist_tel = (EditText) findViewById(R.id.et_regist_tel);
		et_regist_password = (EditText) findViewById(R.id.et_regist_password);
		et_verification = (EditText) findViewById(R.id.et_verification);
		((CheckBox) findViewById(R.id.checkBox))
				.setOnCheckedChangeListener(this);
		regist_details = (CheckBox) findViewById(R.id.regist_details);

		verificationImpl.setView((Button) findViewById(R.id.btn_verification),
				et_regist_tel, WebAPI.FORGETTYPE);

		// 注册短信广播接收者
		smsr = new SMSReceiver();
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Priority 1000 ranks this receiver ahead of lower-priority receivers of the same ordered
		// SMS broadcast.
		filter.setPriority(1000);
		// Registered for the activity's whole lifetime and paired with unregisterReceiver in
		// onDestroy; without that call the receiver would leak past the activity.
		registerReceiver(smsr, filter);

	}

	@Override
	protected void onDestroy() {
		// 注销短信广播接收者
		unregisterReceiver(smsr);
		smsr = null;
		super.onDestroy();
	}

	/**
	 * 校验输入并绑定手机号
	 */
	private void regist() {
		// Values are trimmed and kept in fields so TelBindingTask can read them on its worker
		// thread.
		tel = et_regist_tel.getText().toString().trim();
		password = et_regist_password.getText().toString().trim();
		yz_code = et_verification.getText().toString().trim();

		// Checks run in order and only the first failure is shown; e.g. a 10-character phone
		// passes the empty test and fails the length test, so the password is never checked.
		// Passwords of length 6 to 12 inclusive pass, so "abc12" (5) is rejected.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(tel)
				|| TextUtils.isEmpty(yz_code)) {
			Toast.makeText(this, "手机、密码或验证码不能为空", Toast.LENGTH_LONG).show();
		} else if (tel.length() != 11) {
			Toast.makeText(this, "手机应为11位数字", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(this, "密码应为6至12位字母数字", Toast.LENGTH_LONG).show();
		} else if (yz_code.length() != 6) {
			// The code must be exactly 6 characters, the same length the SMS receiver extracts.
			Toast.makeText(this, "验证码应为6位数字", Toast.LENGTH_LONG).show();
		} else if (!regist_details.isChecked()) {
			Toast.makeText(this, "是否同意秒趣多多用户协议？", Toast.LENGTH_LONG).show();
		} else if (tbt == null) {
			AsyncTaskCompat.executeParallel(tbt = new TelBindingTask());
		} else {
			Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			regist();
			break;
		case R.id.read:
			Intent intent = new Intent(this, SystemNoticeWebActivity.class);
			intent.putExtra("url", 1);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 128 显示明文，129 隐藏密码
		if (isChecked) {
			et_regist_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			et_regist_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Puts the cursor after the last character so typing continues at the end once the input
		// type has changed.
		int index = et_regist_password.getText().length();
		et_regist_password.setSelection(index);

		int selectionEnd = et_regist_password.getSelectionEnd();
	}

	/**
	 * The Class SMSReceiver.用于绑定验证码
	 */
	private class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each "pdus" entry is the raw byte array of one message part, turned into an
			// SmsMessage below.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : objs) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
				String body = sms.getMessageBody();
				// Only messages containing the check_code_content string are used. The code is the
				// 6 characters after the first full-width colon: with the colon at index 10 it
				// takes indices 11 to 16, and the length check requires at least 17 characters.
				if (body.contains(getResources().getString(
						R.string.check_code_content))) {
					int index = body.indexOf("：");
					if (index >= 0 && body.length() >= index + 7)
						et_verification.setText(body.substring(index + 1,
								index + 7));
				}
			}
		}

	}

	private class TelBindingTask extends AsyncTask<Object, Object, String> {
		/**
		 * Created with the task on the UI thread; it supplies the uid for the request and stores
		 * the bound phone on success.
		 */
		private Settings settings = new Settings(getApplicationContext());
		private ProgressDialog pd;

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json_param = new JSONObject();
			try {
				json_param.put("uid", settings.getUid());
				// The password is sent as its MD5 hex digest, not as the typed text.
				json_param.put("pwd", MD5.hexdigest(password));
				json_param.put("mobile", tel);
				json_param.put("mobileCode", yz_code);
			} catch (Exception e) {
				Log.i("《TelBindingTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// onPostExecute treats a null result, including the one returned from the catch above,
			// as a network failure.
			return HttpUtil.postJSON(
					"https://www.screenlock.example/mqscreensec/api/user/modifyUser",
					json_param);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(TelBindingActivity.this);
			pd.setMessage(getString(R.string.account_nickname_progressdialog));
			// Touching outside cannot dismiss the dialog; only onPostExecute closes it.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// After a null result, tbt is cleared and the activity stays open so the user can
			// submit again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				tbt = null;
			} else {
				try {
					JSONObject json_result = new JSONObject(result);
					// 如果手机绑定成功
					if ("success".equals(json_result.optString("result"))) {
						Toast.makeText(getApplicationContext(), "绑定成功",
								Toast.LENGTH_SHORT).show();
						settings.modifyUserInfo("mobile", tel);
						settings.modifyUserInfo("mobilecheck",
								"1");
						setResult(RESULT_OK, new Intent());
					} else if ("failure".equals(json_result.optString("result"))) {
						// 如果手机绑定失败
						Toast.makeText(getApplicationContext(), "绑定失败",
								Toast.LENGTH_SHORT).show();
					} else if ("isBuding".equals(json_result.optString("result"))) {
						// 如果手机绑定过
						Toast.makeText(getApplicationContext(), "该手机已经与其它账号绑定过了",
								Toast.LENGTH_SHORT).show();
					} else if ("expired".equals(json_result.optString("result"))) {
						// 验证码过期
						Toast.makeText(getApplicationContext(), "验证码过期",
								Toast.LENGTH_SHORT).show();
					} else if ("errorcode".equals(json_result.optString("result"))) {
						// 验证码错误
						Toast.makeText(getApplicationContext(), "验证码错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// 绑定失败
						Toast.makeText(getApplicationContext(), "绑定失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《ModifyUserTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Any parsed reply, including failures and a parse error, clears the task and
				// closes the activity; if RESULT_OK was not set, the caller gets the default
				// cancelled result.
				tbt = null;
				finish();
			}

		}
	}
}
