/*
 * Collects a withdrawal request and submits it to the server: an amount plus the name, account and
 * mobile number. Typing in et1 updates a preview of the amount minus 0.5. The confirm button
 * validates all four fields and then shows a DiscountedDialog. The dialog's confirm button starts
 * a DiscountedTask, which posts the fields as JSON and shows a progress dialog until the reply
 * arrives. On success the activity finishes; other result codes are reported with a toast and
 * leave the form open.
 */
package com.quasanix.screenlock.me.redpackage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DiscountedOrderActivity extends CustomActionBarActivity implements View.OnClickListener, TextWatcher {
	
	/**
	 * Created on first use and reused for later confirmations.
	 */
	private DiscountedDialog dd;
	/**
	 * Holds the latest submission so that onDestroy can cancel it and dismiss its progress dialog.
	 */
	private DiscountedTask task;
	private EditText et1, et2, et3, et4;
	private TextView tv_real_money2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discounted_order);
		
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		
		tv_real_money2 = (TextView) findViewById(R.id.tv_real_money2);
		
		// Only et1 drives the live preview; the other fields are read only on submit.
		et1.addTextChangedListener(this);
		
		findViewById(R.id.btn_cashcoupon_yes).setOnClickListener(this);
		findViewById(R.id.btn_cashcoupon_no).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cashcoupon_yes:
			// l counts the dot plus the digits after it and defaults to 3 when there is no dot, so
			// l > 3 means more than two decimal places: "1.234" gives 4 and is rejected, while
			// "1.23" gives 3 and passes.
			String money = et1.getText().toString().trim();
			int i = money.indexOf(".");
			int l = 3;
			if (i > -1) {
				String mo = money.substring(i);
				l = mo.length();
			}
			
			// The empty and lone-dot checks come first because || stops at the first true test,
			// before new BigDecimal has to parse those strings. compareTo(...) < 1 rejects zero
			// and negatives.
			if (TextUtils.isEmpty(money) || ".".equals(money) || new BigDecimal(money).compareTo(new BigDecimal("0")) < 1 || l > 3) {
				Toast.makeText(DiscountedOrderActivity.this, "输入的金额有误", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Amounts up to and including 0.5 are rejected, so 0.5 fails and 0.51 passes.
			if (new BigDecimal(money).compareTo(new BigDecimal("0.5")) < 1) {
				Toast.makeText(DiscountedOrderActivity.this, "提现金额不得低于0.5元", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(et2.getText().toString().trim())) {
				Toast.makeText(DiscountedOrderActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(et3.getText().toString().trim())) {
				Toast.makeText(DiscountedOrderActivity.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(et4.getText().toString().trim())) {
				Toast.makeText(DiscountedOrderActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (dd == null) {
				dd = new DiscountedDialog();
			}
			dd.show();
			break;
		case R.id.btn_cashcoupon_no:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (task != null) {
			// With cancel(false) the request may still finish, but AsyncTask then skips
			// onPostExecute, so the progress dialog is dismissed here to keep it from outliving
			// the activity window.
			task.cancel(false);
			if (task.pd != null) {
				task.pd.dismiss();
				task.pd = null;
			}
		}
		super.onDestroy();
	}
	
	private class DiscountedDialog extends Dialog implements View.OnClickListener {

		/**
		 * The confirmation dialog has a transparent background, takes its width from tips_width,
		 * and cannot be closed by touching outside it.
		 */
		public DiscountedDialog() {
			super(DiscountedOrderActivity.this, android.R.style.Theme_Dialog);

			View view = View.inflate(DiscountedOrderActivity.this, R.layout.dialog_discounted_order, null);
			
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);

			setContentView(view);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			// Every button closes the dialog, but only the confirm button starts a submission, and
			// it replaces any earlier task reference.
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				task = new DiscountedTask();
				AsyncTaskCompat.executeParallel(task);
				break;
			}

			dismiss();
		}
	}
	
	private class DiscountedTask extends AsyncTask<Object, String, String>{
		
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute(){
			// Shown on the main thread before the request; it is dismissed in onPostExecute or in
			// onDestroy, whichever runs.
			pd = new ProgressDialog(DiscountedOrderActivity.this);
			pd.setMessage("订单提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params){
			Settings settings = new Settings(DiscountedOrderActivity.this);
			JSONObject jsonPost = new JSONObject();

			try {
				jsonPost.put("userid", settings.getUid());
				// The amount is sent as a JSON number parsed from et1, which onClick checked
				// before the dialog appeared.
				jsonPost.put("money", new BigDecimal(et1.getText().toString().trim()));
				jsonPost.put("name", et2.getText().toString().trim());
				jsonPost.put("aliaccount", et3.getText().toString().trim());
				jsonPost.put("mobile", et4.getText().toString().trim());
			} catch (Exception e) {
				Log.i("《DiscoutedTask》", "doInBackground");
				e.printStackTrace();

				// Returning null makes onPostExecute show the network-failure toast.
				return null;
			}

			return HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/draw/drawRpMoney", jsonPost);
		}

		@Override
		protected void onPostExecute(String result){
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null) {
				Toast.makeText(DiscountedOrderActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();

				return;
			}

			try {
				JSONObject jsonResult = new JSONObject(result);

				// Only success closes the screen; every other outcome keeps the form open so the
				// user can retry.
				if ("success".equals(jsonResult.optString("result"))) {
					Toast.makeText(DiscountedOrderActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if ("noEnoughMoney".equals(jsonResult.optString("result"))) {
					Toast.makeText(DiscountedOrderActivity.this, "余额不足以提现", Toast.LENGTH_SHORT).show();
				} else if ("lessThanlingdianwu".equals(jsonResult.optString("result"))) {
					Toast.makeText(DiscountedOrderActivity.this, "余额低于0.5元", Toast.LENGTH_SHORT).show();
				} else if ("noUser".equals(jsonResult.optString("result"))) {
					Toast.makeText(DiscountedOrderActivity.this, "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DiscountedOrderActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(DiscountedOrderActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();

				Log.i("《DiscoutedTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The preview is cleared for empty input or a lone dot, which new BigDecimal would reject.
		// Otherwise "5" shows "4.5元" and "0.3" shows "-0.2元".
		if (s.length() <= 0 || ".".equals(s.toString().trim())) {
			tv_real_money2.setText("");
		} else {
			tv_real_money2.setText(new StringBuilder(new BigDecimal(s.toString().trim()).subtract(new BigDecimal("0.5")).toString()).append("元"));
		}
	}
}
