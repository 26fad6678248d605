/*
 * Runs a phone-number sign-up screen. onCreateView wires the form, the password visibility toggle
 * and the send-code button, and registers an SMS receiver that copies a six-character code from an
 * incoming message into the code field. Pressing register checks the fields locally, then
 * RegistTask posts the phone number, MD5-hashed password, invitation code and verification code. A
 * "success" reply starts RegistEarnMoneyTask with the same response body, and only if that reward
 * request also succeeds are the user fields saved to Settings and the activity finished with
 * RESULT_OK.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.quasanix.screenlock.notice.SystemNoticeWebActivity;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class RegistFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Application context captured in onCreateView; every toast and the Settings writes in the
	 * task callbacks use it.
	 */
	private Context context;
	private EditText et_regist_tel, et_regist_password, et_verification,
			et_invitation;
	/**
	 * Trimmed form values set by regist() and read by RegistTask off the UI thread.
	 */
	private String tel, password, yz_code, yq_code;
	/**
	 * Non-null while that task runs: regist() refuses to start a second registration while r_t is
	 * set, and a reward task is only started when rem_t is null.
	 */
	private RegistTask r_t;
	private RegistEarnMoneyTask rem_t;
	private CheckBox regist_details;
	private SMSReceiver smsr;
	private VerificationImpl verificationImpl = new VerificationImpl();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();

		// Inflated with no parent, which is why InflateParams is suppressed.
		View view = inflater.inflate(R.layout.fragment_regist, null, false);
		view.findViewById(R.id.btn_regist).setOnClickListener(this);
		view.findViewById(R.id.read).setOnClickListener(this);
		et_regist_tel = (EditText) view.findViewById(R.id.et_regist_tel);
		et_regist_password = (EditText) view
				.findViewById(R.id.et_regist_password);
		et_verification = (EditText) view.findViewById(R.id.et_verification);
		et_invitation = (EditText) view.findViewById(R.id.et_invitation);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(this);
		regist_details = (CheckBox) view.findViewById(R.id.regist_details);
		Button btn_verification = (Button) view
				.findViewById(R.id.btn_verification);
		// The send-code button and phone field go to verificationImpl with the registration
		// request type; its teardown is called in onDestroyView.
		verificationImpl.setView(btn_verification, et_regist_tel,
				WebAPI.REGISTTYPE);
		// 系统注册接受短信广播
		smsr = new SMSReceiver();
		// Priority 1000 on the SMS-received action; registered on the activity here and removed in
		// onDestroyView, so the receiver lives as long as this view.
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		getActivity().registerReceiver(smsr, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Must pair with the registration in onCreateView, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(smsr);
		smsr = null;
		super.onDestroyView();
		verificationImpl.onDestroyView();
	}


	/**
	 * 注册
	 */
	private void regist() {
		tel = et_regist_tel.getText().toString().trim();
		password = et_regist_password.getText().toString().trim();
		yz_code = et_verification.getText().toString().trim();
		yq_code = et_invitation.getText().toString().trim();

		// Checks run in order and only the first failing rule shows its toast: empty fields, phone
		// length 11, password length 6 to 12, code length 6, agreement box, then invitation code.
		// For example, a 10-character phone number gets the phone toast even if the password is
		// also too short.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(tel)
				|| TextUtils.isEmpty(yz_code)) {
			Toast.makeText(context, "手机、密码或验证码不能为空", Toast.LENGTH_LONG).show();
		} else if (tel.length() != 11) {
			Toast.makeText(context, "手机应为11位数字", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(context, "密码应为6至12位字母数字", Toast.LENGTH_LONG).show();
		} else if (yz_code.length() != 6) {
			Toast.makeText(context, "验证码应为6位数字", Toast.LENGTH_LONG).show();
		}else if (!regist_details.isChecked()) {
			Toast.makeText(context, "是否同意星光锁屏用户协议？", Toast.LENGTH_LONG)
					.show();
		}else if ((TextUtils.isEmpty(yq_code) || yq_code.length() == 6)
				|| yq_code.length() == 8|| TextUtils.isEmpty(yq_code)) {
			// A registration still in flight shows the busy toast instead of starting another
			// task.
			if (r_t == null) {
				AsyncTaskCompat.executeParallel(r_t = new RegistTask());
			} else {
				Toast.makeText(context, "服务器繁忙", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(context, "邀请码位数有误", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			regist();
			break;
		case R.id.read:
			Intent intent = new Intent(context, SystemNoticeWebActivity.class);
			intent.putExtra("url", 1);
			getActivity().startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			et_regist_password
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			et_regist_password
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// After the input type changes, the cursor goes back to the end of the existing text.
		int len = et_regist_password.getText().length();
		et_regist_password.setSelection(len);
		@SuppressWarnings("unused")
		int pos = et_regist_password.getSelectionEnd();
	}

	/**
	 * 注册
	 */
	private class RegistTask extends AsyncTask<Object, Object, String> {

		private ProgressBar progressBar1 ;

		@Override
		protected String doInBackground(Object... params) {
			// Any failure while building the request returns null, which onPostExecute reports the
			// same way as a failed request.
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("phone", tel);
				jsonPost.put("pwd", MD5.hexdigest(password));
				jsonPost.put("inviter", yq_code);
				jsonPost.put("mobileCode", yz_code);
			} catch (Exception e) {
				Log.i("《RegistTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://api.screenlock.example/screensec/api/user/userRegister", jsonPost);
		}

		@Override
		protected void onPreExecute() {
			// Needs the fragment view to exist when the task starts, which holds because regist()
			// runs from a click on that view.
			progressBar1 = (ProgressBar) getView().findViewById(R.id.progressBar1);
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar1.setVisibility(View.GONE);
			// r_t is cleared here too so the user can retry after a null response.
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				r_t = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// The "result" field selects the toast; on "success" the whole response body
					// is handed on to the reward task, and any unrecognised reply is shown raw.
					if ("success".equals(jsonResult.optString("result"))) {
						if (rem_t == null) {
							AsyncTaskCompat.executeParallel(rem_t = new RegistEarnMoneyTask(result));
						}
					} else if ("errorcode".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
					} else if ("repeat".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "手机号已注册过", Toast.LENGTH_SHORT).show();
					} else if ("expired".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "验证码过期", Toast.LENGTH_SHORT).show();
					}  else {
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《RegistTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					// Runs on every parsed outcome, including success, so only rem_t guards
					// against a second reward task.
					r_t = null;
				}
			}

		}

	}

	/**
	 * 注册赚钱
	 */
	public class RegistEarnMoneyTask extends AsyncTask<Object, Object, String> {

		private String result;

		/**
		 * The registration response body serves both as the base of the reward request and as the
		 * source of the saved user data.
		 */
		public RegistEarnMoneyTask(String result) {
			this.result = result;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost;
			try {
				// Every field of the registration response is sent along, with uid copied from its
				// "id" plus type 1, an empty orderNum and a remark.
				jsonPost = new JSONObject(result);
				jsonPost.put("uid", jsonPost.optString("id"));
				jsonPost.put("type", 1);
				jsonPost.put("orderNum", "");
				jsonPost.put("remark", "新用户注册");
			} catch (Exception e) {
				Log.i("《RegistEarnMoneyTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://api.screenlock.example/screensec/api/money/earnMoney", jsonPost);
		}

		@Override
		protected void onPostExecute(String RegistEarnMoneyresult) {
			if (RegistEarnMoneyresult == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				rem_t = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(RegistEarnMoneyresult);
					if ("success".equals(jsonResult.optString("result"))) {
						// User data comes from the registration response, not the reward reply.
						// optString gives "" for a missing key, optInt gives 0 for coin, and
						// mobilecheck is forced to "1".
						JSONObject jsonPost = new JSONObject(result);
						Settings settings = new Settings(context);
						settings.modifyUserInfo("id", jsonPost.optString("id"));
						settings.modifyUserInfo("mobile",jsonPost.optString("mobile"));
						settings.modifyUserInfo("password",jsonPost.optString("password"));
						settings.modifyUserInfo("nickname",jsonPost.optString("nickname"));
						settings.modifyUserInfo("sex", jsonPost.optString("sex"));
						settings.modifyUserInfo("birthday",jsonPost.optString("birthday"));
						settings.modifyUserInfo("alipaypay",jsonPost.optString("alipaypay"));
						settings.modifyUserInfo("inviteCode",jsonPost.optString("inviteCode"));
						settings.modifyUserInfo("money", jsonPost.optString("money"));
						settings.modifyUserInfo("coin", String.valueOf(jsonPost.optInt("coin")));
						settings.modifyUserInfo("mobilecheck", "1");
						Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// money and coin are handed back to the calling activity as string extras.
						intent.putExtra("money", jsonPost.optString("money"));
						intent.putExtra("coin", jsonPost.optString("coin"));
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "注册失败，请重新注册", Toast.LENGTH_SHORT).show();
					} else if ("repeat".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "手机号已注册过", Toast.LENGTH_SHORT)
								.show();
					} else if ("errorcode".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, RegistEarnMoneyresult, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《RegistEarnMoneyTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					rem_t = null;
				}
			}
		}

	}

	/**
	 * 接收短信广播
	 */
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each element of "pdus" is one raw PDU byte array; a message split into several PDUs
			// is checked part by part.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : objs) {
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj);
				String body = smsMessage.getMessageBody();
				// When the body contains the check-code text, the six characters right after the
				// first full-width colon are used. For example, a colon at index 10 gives
				// substring(11, 17), and the bounds check needs at least six characters after it.
				if (body.contains(getResources().getString(R.string.check_code_content))) {
					int i = body.indexOf("：");
					if (i >= 0 && body.length() >= i + 7)
						et_verification.setText(body.substring(i + 1, i + 7));
				}
			}
		}
	}

}
