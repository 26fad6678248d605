/*
 * Shows an order form for one exchange product whose title, stock limit, price and mailing form
 * come from the launching intent's extras, with name, mobile and address prefilled from saved user
 * info. The quantity field is changed by the minus and plus buttons or by typing, and a text
 * watcher keeps it in range and recomputes the money and coin totals. The radio group and
 * mailingForm set type, which decides whether an address is shown, required and sent. Confirm
 * validates the form and opens ProductDialog, whose yes runs ProductOrderTask: it copies the form
 * on the UI thread, posts JSON in the background, and turns the server's result code into a toast,
 * closing the activity on success.
 */
package com.quasanix.screenlock.exchange;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ProductOrderActivity extends CustomActionBarActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
	private EditText et_number, et_name, et_mobile, et_addr;
	private TextView need_coin, need_money;
	/**
	 * Delivery choice: 1 hides the address and sends it empty, 2 requires the address and sends
	 * it; set by mailingForm in onCreate and by onCheckedChanged.
	 */
	private int type = 1;
	private Bundle bundle;
	private RadioGroup tabs;
	/**
	 * Trimmed quantity text captured at each click; ProductOrderTask reads it later in the
	 * background, so it holds the value from the last click.
	 */
	private String product_num;
	private int len;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);

		bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_exchange_title)).setText(getString(R.string.exchange_title)+bundle.getString("title"));
		((TextView) findViewById(R.id.tv_exchange_counts)).setText(getString(R.string.exchange_count) + bundle.getInt("exchangeCounts", 0));
		Settings s = new Settings(this);
		
		et_name = (EditText) findViewById(R.id.et_exchange_name);
		et_name.setText(s.getUserInfo("nickname"));
		et_mobile = (EditText) findViewById(R.id.et_exchange_mobile);
		et_mobile.setText(s.getUserInfo("mobile"));
		et_addr = (EditText) findViewById(R.id.et_exchange_addr);
		et_addr.setText(s.getUserInfo("address"));
		
		// The money row appears only when the money extra is non-empty, so need_money stays null
		// otherwise, and afterTextChanged checks for that.
		if (!TextUtils.isEmpty(bundle.getString("money"))) {
			need_money = (TextView) findViewById(R.id.need_money);
			need_money.setVisibility(View.VISIBLE);
			need_money.setText(getString(R.string.exchange_needMoney) + bundle.getString("money"));
			findViewById(R.id.v_money).setVisibility(View.VISIBLE);
		}
		// The coin row likewise appears only for a non-zero coin extra, leaving need_coin null
		// otherwise.
		if (bundle.getInt("coin", 0) != 0) {
			need_coin = (TextView) findViewById(R.id.need_coin);
			need_coin.setVisibility(View.VISIBLE);
			need_coin.setText(getString(R.string.exchange_needCoin) + bundle.getInt("coin", 0));
			findViewById(R.id.v_coin).setVisibility(View.VISIBLE);
		}

		et_number = (EditText) findViewById(R.id.number);

		// Puts the cursor after any existing text in the quantity field.
		len = et_number.getText().length();
		et_number.setSelection(len);
		et_number.getSelectionEnd();

		// From here on every change to the quantity, including setText from the buttons, passes
		// through afterTextChanged.
		et_number.addTextChangedListener(this);

		findViewById(R.id.btn_exchange_minus).setOnClickListener(this);
		findViewById(R.id.btn_exchange_sum).setOnClickListener(this);
		findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
		findViewById(R.id.btn_exchange_no).setOnClickListener(this);

		tabs = (RadioGroup) findViewById(R.id.tab_days);
		// The listener is attached only after this switch, so these setChecked calls don't reach
		// onCheckedChanged and type must be set here. Form 1 offers only the first tab with no
		// address, form 2 only the second tab with the address, and form 3 keeps both tabs,
		// starting without an address.
		switch (bundle.getInt("mailingForm")) {
		case 1:
			findViewById(R.id.tv_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.et_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.v4).setVisibility(View.GONE);
			findViewById(R.id.tab_15).setVisibility(View.GONE);
			((RadioButton) tabs.getChildAt(0)).setChecked(true);
			break;
		case 2:
			findViewById(R.id.tv_exchange_addr).setVisibility(View.VISIBLE);
			findViewById(R.id.et_exchange_addr).setVisibility(View.VISIBLE);
			findViewById(R.id.v4).setVisibility(View.VISIBLE);
			((RadioButton) tabs.getChildAt(1)).setChecked(true);
			findViewById(R.id.tab_7).setVisibility(View.GONE);
			type = 2;
			break;
		case 3:
			findViewById(R.id.tv_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.et_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.v4).setVisibility(View.GONE);
			type = 1;
			break;
		default:
			break;
		}
		tabs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so every button sees the current text.
		product_num = et_number.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_exchange_yes:
			// Name and mobile are always required; the address only when type is 2.
			if (!TextUtils.isEmpty(et_name.getText().toString())&&!TextUtils.isEmpty(et_mobile.getText().toString())) {
				if (type == 2 && TextUtils.isEmpty(et_addr.getText().toString())) {
					Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// The quantity must be non-empty, not "0", and no more than exchangeCounts; with
				// exchangeCounts 5, "6" is rejected here.
				if (TextUtils.isEmpty(product_num)||"0".equals(product_num)||Integer.parseInt(product_num)>bundle.getInt("exchangeCounts", 0)) {
					Toast.makeText(this, "输入的兑换数量有误", Toast.LENGTH_SHORT).show();
					return;
				}
				ProductDialog pd = new ProductDialog();
				pd.show();
			}else{
				Toast.makeText(this, "请填写完整收件的信息", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.btn_exchange_no:
			finish();
			break;
		case R.id.btn_exchange_minus:
			if (!TextUtils.isEmpty(product_num)) {
				int num = Integer.parseInt(product_num);
				// Minus can write "0", but the watcher then resets it to "1", so the effective
				// floor is 1.
				if (num > 0) {
					et_number.setText(String.valueOf(--num));
				}
			}
			break;
		case R.id.btn_exchange_sum:
			if (!TextUtils.isEmpty(product_num)) {
				int num = Integer.parseInt(product_num);
				// Plus stops at exchangeCounts.
				if (num < bundle.getInt("exchangeCounts", 0)) {
					et_number.setText(String.valueOf(++num));
				}
			}
			break;
		}
		// setText leaves the cursor at the start, so it is moved back to the end.
		len = et_number.getText().length();
		et_number.setSelection(len);
		et_number.getSelectionEnd();
	}

	/**
	 * Confirmation dialog that can't be dismissed by touching outside; its width comes from the
	 * tips_width dimension.
	 */
	private class ProductDialog extends Dialog implements View.OnClickListener {
		public ProductDialog() {
			super(ProductOrderActivity.this, android.R.style.Theme_Dialog);
			View view = View.inflate(ProductOrderActivity.this, R.layout.dialog_exchange_product, null);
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
			switch (v.getId()) {
			case R.id.btn_exchange_no:
				break;
			case R.id.btn_exchange_yes:
				AsyncTaskCompat.executeParallel(new ProductOrderTask());
				break;
			}
			// Either button closes the dialog; only yes starts the order.
			dismiss();
		}
	}

	private class ProductOrderTask extends AsyncTask<Object, String, String> {
		private ProgressDialog pd;
		private String addr, mobile, contact;
		private int orderType;

		/**
		 * Runs on the UI thread, so the view values are copied into fields here for doInBackground
		 * to use.
		 */
		protected void onPreExecute() {
			// Snapshot so a tab change during submission doesn't alter this order.
			orderType = type;
			addr = ((EditText) findViewById(R.id.et_exchange_addr)).getText().toString();
			mobile = et_mobile.getText().toString();
			contact = et_name.getText().toString();
			pd = new ProgressDialog(ProductOrderActivity.this);
			pd.setMessage("订单提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		};

		@Override
		protected String doInBackground(Object... params) {
			Settings s = new Settings(ProductOrderActivity.this);
			JSONObject json = new JSONObject();
			try {
				json.put("pid", bundle.getInt("pid", 0));
				json.put("uid", s.getUid());
				json.put("count",Integer.parseInt(product_num));
				// mailingfrom is 0 for forms 1 and 2; for form 3 it carries the chosen type, 1 or
				// 2.
				switch (bundle.getInt("mailingForm")) {
				case 1:
				case 2:
					json.put("mailingfrom", 0);
					break;
				case 3:
					json.put("mailingfrom", orderType);
					break;
				}
				// Type 1 sends an empty address, type 2 sends what was typed.
				switch (orderType) {
				case 1:
					json.put("address","");
					break;
				case 2:
					json.put("address",addr);
					break;
				}
				json.put("mobile", mobile);
				json.put("contact", contact);
			} catch (Exception e) {
				Log.i("《ProductOrderTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			String path = "https://www.shop-server.example/mqscreensec/api/product/createProductOrder";
			return HttpUtil.postJSON(path, json);
		}

		/**
		 * The progress dialog is closed first, whatever the outcome.
		 */
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(ProductOrderActivity.this, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Each known result code maps to its own toast and only "success" closes the
					// activity; "addMoreThan" adds the hasExchange count, an unknown code shows
					// the raw response, and unparsable JSON falls to the catch.
					if ("success".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if ("noEnougthCoin".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "银元不足", Toast.LENGTH_SHORT).show();
					} else if ("noEnougthMoney".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
					} else if ("noUser".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "找不到该用户", Toast.LENGTH_SHORT).show();
					} else if ("noEnougthCount".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
					} else if ("moreThan".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "已超过可兑换数量", Toast.LENGTH_SHORT).show();
					} else if ("addMoreThan".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "已超过本次可兑换数量，还可兑换数量："+json.optInt("hasExchange"), Toast.LENGTH_SHORT).show();
					} else if ("noInLimitCity".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "手机号所属归属地无法兑换", Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(json.optString("result"))) {
						Toast.makeText(ProductOrderActivity.this, "系统级错误", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ProductOrderActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ProductOrderActivity.this, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
					Log.i("《ProductOrderTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result carrying data updates the address, which is stored in bundle
		// and shown on tv_exchange_addr.
		if (resultCode == RESULT_OK && data != null) {
			String addr = data.getStringExtra("addr");
			bundle.putString("addr", addr);
			((TextView) findViewById(R.id.tv_exchange_addr)).setText(getString(R.string.exchange_addr)+addr);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// tab_7 hides the address and sets type 1; tab_15 shows it and sets type 2.
		switch (checkedId) {
		case R.id.tab_7:
			findViewById(R.id.tv_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.et_exchange_addr).setVisibility(View.GONE);
			findViewById(R.id.v4).setVisibility(View.GONE);
			type = 1;
			break;
		case R.id.tab_15:
			findViewById(R.id.tv_exchange_addr).setVisibility(View.VISIBLE);
			findViewById(R.id.et_exchange_addr).setVisibility(View.VISIBLE);
			findViewById(R.id.v4).setVisibility(View.VISIBLE);
			type = 2;
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		String num = s.toString().trim();
		// Empty, "0" or above exchangeCounts resets the field to "1"; a non-numeric string would
		// make parseInt throw. The "1" check stops the loop, since setText re-enters this watcher:
		// with exchangeCounts 0, "1" is itself out of range and would be set again and again.
		if (s.length()<=0||"0".equals(num)||Integer.parseInt(num)>bundle.getInt("exchangeCounts", 0)) {
			if (!"1".equals(num)) {
				et_number.setText("1");
			}
		}else {
			// BigDecimal gives exact totals: quantity 3 with money "2.50" shows 7.50, and with
			// coin 20 shows 60.
			BigDecimal quantity = new BigDecimal(num);
			if (need_money!=null) {
				need_money.setText(getString(R.string.exchange_needMoney)+quantity.multiply(new BigDecimal(bundle.getString("money"))).toString());
			}
			if (need_coin!=null) {
				need_coin.setText(getString(R.string.exchange_needCoin)+quantity.multiply(new BigDecimal(bundle.getInt("coin"))).toString());
			}
		}
	}
}
