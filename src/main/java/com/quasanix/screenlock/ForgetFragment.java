/*
 * Lets a user reset the password of a phone account: the form collects phone, new password and a
 * six-character verification code, checks them locally, then posts them as JSON on a background
 * task with the password MD5-hashed, and shows a toast for the server's answer. An SMS receiver,
 * registered in onCreateView and unregistered in onDestroyView, fills the code field from incoming
 * messages. The send-code button is handed to VerificationImpl. The f_t field keeps at most one
 * reset request in flight: forget starts a task only while it is null, and onPostExecute clears it
 * again.
 */
package com.quasanix.screenlock;

import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class ForgetFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private Context context;
	private View view;
	private String tel;
	private String password;
	private String yz_code;
	private EditText et_verification;
	private EditText et_forget_password;
	private EditText et_forget_tel;
	private VerificationImpl verificationImpl = new VerificationImpl();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Toasts use the application context, which outlives the hosting activity.
		context = getActivity().getApplicationContext();

		view = inflater.inflate(R.layout.fragment_forget, null, false);

		Button button5 = (Button) view.findViewById(R.id.btn_forget);
		button5.setOnClickListener(this);

		et_forget_tel = (EditText) view.findViewById(R.id.et_forget_tel);

		et_forget_password = (EditText) view
				.findViewById(R.id.et_forget_password);

		et_verification = (EditText) view.findViewById(R.id.et_verification);

		CheckBox cb2 = (CheckBox) view.findViewById(R.id.checkBox);
		cb2.setOnCheckedChangeListener(this);

		Button button = (Button) view.findViewById(R.id.btn_verification);
		// VerificationImpl gets the phone field to read the number from; it is released in
		// onDestroyView.
		verificationImpl.setView(button, et_forget_tel, WebAPI.FORGETTYPE);

		smsr = new SMSReceiver();
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// The SMS broadcast is ordered, so a high priority puts this receiver early among the
		// receivers.
		filter.setPriority(1000);
		// Registered on the activity, so onDestroyView must unregister it there; each new view
		// registers a fresh receiver.
		getActivity().registerReceiver(smsr, filter);

		return view;
	}

	private SMSReceiver smsr;

	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each entry in "pdus" is the raw bytes of one message part, decoded separately below.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : objs) {
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj);
				String body = smsMessage.getMessageBody();
				if (body.contains(getResources().getString(
						R.string.check_code_content))) {
					// The code is the six characters right after the first full-width colon; with
					// the colon at index 10 the body needs at least 17 chars, giving substring(11,
					// 17).
					int i = body.indexOf("：");
					if (i >= 0 && body.length() >= i + 7) {
						String verification = body.substring(i + 1, i + 7);
						et_verification.setText(verification);
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super keeps getActivity() valid.
		getActivity().unregisterReceiver(smsr);
		smsr = null;
		super.onDestroyView();
		verificationImpl.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text, unchecked masks it.
		if (isChecked) {
			et_forget_password
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			et_forget_password
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = et_forget_password.getText();
		int len = charSequence.length();
		et_forget_password.setSelection(len);
		et_forget_password.getSelectionEnd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget:
			forget(v);
			break;
		}
	}

	/**
	 * Checks run in order and the first failure wins: e.g. an 11-char phone with a 5-char password
	 * gets the 6–12 length toast even if the code is also wrong. All lengths are measured after
	 * trimming.
	 */
	private void forget(View v) {
		tel = et_forget_tel.getText().toString().trim();
		password = et_forget_password.getText().toString().trim();
		yz_code = et_verification.getText().toString().trim();
		/*
		 * 检查账号密码和验证码是否为合法格式，合法则发送异步请求
		 */
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(tel)
				|| TextUtils.isEmpty(yz_code)) {
			Toast.makeText(context, "手机、密码或验证码不能为空", Toast.LENGTH_LONG)
					.show();
		} else if (tel.length() != 11) {
			Toast.makeText(context, "手机应为11位数字", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(context, "密码应为6至12位字母数字", Toast.LENGTH_LONG).show();
		} else if (yz_code.length() != 6) {
			Toast.makeText(context, "验证码应为6位数字", Toast.LENGTH_LONG).show();
		} else if (f_t == null) {
			// executeParallel runs on the thread-pool executor; f_t is set before the task starts,
			// so a second tap is refused.
			AsyncTaskCompat.executeParallel(f_t = new ForgetTask());
		} else {
			// Reached only while an earlier reset request has not yet finished.
			Toast.makeText(context, "服务器繁忙", Toast.LENGTH_LONG).show();
		}
	}

	private ForgetTask f_t;

	private class ForgetTask extends AsyncTask<Object, Object, String> {

		private ProgressBar progressBar1;

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("phone", tel);
				jsonPost.put("password", MD5.hexdigest(password));
				jsonPost.put("mobileCode", yz_code);
			} catch (Exception e) {
				Log.i("《ForgetTask》", "doInBackground");
				e.printStackTrace();
				// A null result is reported in onPostExecute as a network failure.
				return null;
			}
			// A null response from postJSON reaches onPostExecute and is shown as a network
			// failure.
			return HttpUtil.postJSON(
					"https://www.lockscreen.example/screensec/api/user/forgotPassword",
					jsonPost);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; the bar is kept so onPostExecute can hide
			// it.
			progressBar1 = (ProgressBar) getView()
					.findViewById(R.id.progressBar1);
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar1.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				f_t = null;
			} else
				try {
					JSONObject json = new JSONObject(result);
					// Only the "result" field is matched against four known values; any other
					// value shows the raw response text.
					if ("success".equals(json.optString("result")))
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
								.show();
					else if ("failure".equals(json.optString("result")))
						Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT)
								.show();
					else if ("errorcode".equals(json.optString("result")))
						Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT)
								.show();
					else if ("expired".equals(json.optString("result")))
						Toast.makeText(context, "验证码过期", Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ForgetTask》", "onPostExecute");
					e.printStackTrace();
					// The finally block still clears f_t after this return, so a retry is allowed.
					return;
				} finally {
					f_t = null;
				}
		}
	}

}
