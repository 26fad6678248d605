/*
 * Binds a payment account: the dialog collects an account id and a real name, and PayWayModify
 * posts them with the uid and pay way type. onClick keeps the dialog open with a toast when either
 * field is empty; otherwise it starts the task and dismisses the dialog. The task shows a progress
 * dialog before the request and closes it in onPostExecute. On success it writes the real name and
 * account into Settings and into the shared AccountAdapter, then refreshes the adapter.
 */
package com.quasanix.screenlock.me.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

public class EditAliDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private ProgressDialog pd;
	private Settings mSettings;
	/**
	 * Sent to the server as payWayType. On success, 1 stores the account under "alipaypay" and any
	 * other value stores it under "wxpay".
	 */
	private short mPayWayType;
	private PayWayModify payWayModify;
	private AccountActivity.AccountAdapter mAdapter;
	private View view;
	private String et_account_ali;
	private String et_account_realname;

	public EditAliDialog(Context context, short payWayType,
			AccountActivity.AccountAdapter adapter) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;

		mPayWayType = payWayType;

		mSettings = new Settings(context);

		mAdapter = adapter;

		view = View.inflate(getContext(), R.layout.account_alipay, null);

		view.findViewById(R.id.btn_account_ali).setOnClickListener(this);
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(
				R.dimen.tips_width);
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_ali:
			et_account_ali = ((EditText) view
					.findViewById(R.id.et_account_ali)).getText().toString()
					.trim();
			et_account_realname = ((EditText) view
					.findViewById(R.id.et_account_realname)).getText()
					.toString().trim();
			if (TextUtils.isEmpty(et_account_ali)
					|| TextUtils.isEmpty(et_account_realname)) {
				Toast.makeText(context, "账户或姓名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A request starts only while payWayModify is null, and onPostExecute sets it back
				// to null on every path.
				if (payWayModify == null) {
					AsyncTaskCompat.executeParallel(new PayWayModify(
							mPayWayType, et_account_ali, et_account_realname));
				}
				// Leaving the switch here reaches dismiss(). The empty-field branch instead falls
				// to the return below, keeping the dialog open for correction.
				break;
			}
			return;
		default:
			break;
		}

		dismiss();
	}

	/**
	 * 绑定支付账号
	 */
	class PayWayModify extends AsyncTask<Object, Object, String> {

		private short payWayType;
		private String payWayId;
		private String realName;

		public PayWayModify(short payWayType, String payWayId, String realName) {
			super();
			this.payWayType = payWayType;
			this.payWayId = payWayId;
			this.realName = realName;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", mSettings.getUid());
				jsonPost.put("payWayType", payWayType);
				jsonPost.put("payWayId", payWayId);
				jsonPost.put("realName", realName);
			} catch (Exception e) {
				Log.i("《PayWayState》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			final String url = "https://www.lockapp.example/mqscreensec/api/payWay/payWayModify";
			return HttpUtil.postJSON(url, jsonPost);
		}

		@Override
		protected void onPreExecute() {
			// The ProgressDialog is its own window, so dismissing this dialog in onClick does not
			// close it; only onPostExecute does.
			pd = new ProgressDialog(context);
			pd.setMessage(context
					.getString(R.string.account_nickname_progressdialog));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "绑定成功", Toast.LENGTH_LONG).show();
						mSettings.modifyUserInfo("trueName", realName);
						// The adapter index is payWayType + 6, so for example type 1 updates index
						// 7.
						mAdapter.setData(payWayType + 6, payWayId);
						if (payWayType == 1){
							mSettings.modifyUserInfo("alipaypay", payWayId);
						} else {
							mSettings.modifyUserInfo("wxpay", payWayId);
						}
						mAdapter.notifyDataSetChanged();
					} else if ("repeat".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "支付账号已被其他用户绑定", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "不能重复绑定同种方式", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "网络不给力呀", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					// Runs on success, on a server refusal and on a JSON parse failure alike.
					payWayModify = null;
				}
				super.onPostExecute(result);
			} else {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				payWayModify = null;
			}
		}

	}

}
