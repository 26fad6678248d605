/*
 * Order page for exchanging a voucher, driven by the intent extras title, exchangeCounts, money,
 * coin and vid. The cost rows appear only when money is non-empty or coin is non-zero. The user
 * sets the quantity with the minus/plus buttons or by typing, kept between 1 and exchangeCounts.
 * The text watcher recomputes the totals as quantity × unit price with BigDecimal and resets
 * invalid input to "1". Confirm validates the quantity and opens CashCouponDialog, whose yes
 * button starts CashCouponOrderTask. The task posts uid, vid and count, turns each server result
 * code into a toast, and closes the page on success.
 */
package com.quasanix.screenlock.exchange;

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

/**
 * @ClassName  CouponOrderActivity
 * @Description 兑换代金券进入订单页面
 */
public class CouponOrderActivity extends CustomActionBarActivity implements View.OnClickListener,TextWatcher {
	
	private EditText et_cashcoupon_num;
	/**
	 * The trimmed field text captured at the start of every click. CashCouponOrderTask later reads
	 * it on its background thread as the order count.
	 */
	private String cashcoupon_num;
	private int len;
	/**
	 * Null unless the money row was shown in onCreate. afterTextChanged null-checks both total
	 * views for this reason.
	 */
	private TextView need_money;
	private TextView need_coin;
	/**
	 * Intent extras kept for the quantity limit, the unit prices and the voucher id sent with the
	 * order.
	 */
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_order);
		bundle = getIntent().getExtras();
		((TextView)findViewById(R.id.tv_voucher_title)).setText(getString(R.string.exchange_title)+bundle.getString("title"));
		((TextView)findViewById(R.id.tv_exchange_counts)).setText(getString(R.string.exchange_count)+bundle.getInt("exchangeCounts",0));
		// The money cost row is shown only when the "money" extra is a non-empty string.
		if(!TextUtils.isEmpty(bundle.getString("money"))){
			need_money = ((TextView)findViewById(R.id.need_money));
			need_money.setVisibility(View.VISIBLE);
			need_money.setText(getString(R.string.exchange_needMoney)+bundle.getString("money"));
			findViewById(R.id.v_money).setVisibility(View.VISIBLE);
		}
		if(bundle.getInt("coin",0)!=0){
			need_coin = ((TextView)findViewById(R.id.need_coin));
			need_coin.setVisibility(View.VISIBLE);
			need_coin.setText(getString(R.string.exchange_needCoin)+bundle.getInt("coin",0));
			findViewById(R.id.v_coin).setVisibility(View.VISIBLE);
		}
		
		et_cashcoupon_num = (EditText) findViewById(R.id.et_cashcoupon_num);
		
		len = et_cashcoupon_num.getText().length();
		// Puts the cursor after any text already in the field.
		et_cashcoupon_num.setSelection(len);
		et_cashcoupon_num.getSelectionEnd();
		// The watcher is added only after setup, so the initial layout text is not recalculated or
		// reset.
		et_cashcoupon_num.addTextChangedListener(this);
		
		findViewById(R.id.btn_cashcoupon_minus).setOnClickListener(this);
		findViewById(R.id.btn_cashcoupon_sum).setOnClickListener(this);
		findViewById(R.id.btn_cashcoupon_yes).setOnClickListener(this);
		findViewById(R.id.btn_cashcoupon_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Captured before the switch for every button, so the order uses the text as it was when
		// confirm was tapped.
		cashcoupon_num = et_cashcoupon_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_cashcoupon_minus:
			if(!TextUtils.isEmpty(cashcoupon_num)){
				int num = Integer.parseInt(cashcoupon_num);
				// The minus button never goes below 1.
				if(num>1){
					num--;
					et_cashcoupon_num.setText(String.valueOf(num));
				}
			}
			break;
		case R.id.btn_cashcoupon_sum:
			if(!TextUtils.isEmpty(cashcoupon_num)){
				int num = Integer.parseInt(cashcoupon_num);
				// The plus button stops at the limit. With exchangeCounts 5 and text "5" nothing
				// changes, and a missing limit (default 0) blocks every increment.
				if(num < bundle.getInt("exchangeCounts",0)){
					num++;
					et_cashcoupon_num.setText(String.valueOf(num));
				}
			}
			break;
		case R.id.btn_cashcoupon_yes:
			// Rejects an empty field, "0", or more than the limit (for example "7" when
			// exchangeCounts is 5). The return skips the cursor reset below.
			if(TextUtils.isEmpty(cashcoupon_num) || "0".equals(cashcoupon_num) || Integer.parseInt(cashcoupon_num) > bundle.getInt("exchangeCounts",0)){
				Toast.makeText(this, "输入的兑换数量有误", Toast.LENGTH_SHORT).show();
				return;
			}else{
				new CashCouponDialog().show();
			}
			break;
		case R.id.btn_cashcoupon_no:
			finish();
			break;
		}
		// Each programmatic setText above runs the watcher. This then puts the cursor back at the
		// end of the new text.
		len = et_cashcoupon_num.getText().length();
		et_cashcoupon_num.setSelection(len);
		et_cashcoupon_num.getSelectionEnd();
	}
	
	private class CashCouponDialog extends Dialog implements android.view.View.OnClickListener{

		public CashCouponDialog() {
			super(CouponOrderActivity.this, android.R.style.Theme_Dialog);
			View view = View.inflate(CouponOrderActivity.this, R.layout.dialog_exchange_cashcoupon, null);
			
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(view);
			// A transparent window background plus a fixed width from tips_width lets the dialog
			// layout draw its own frame.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			// Only the yes button starts the order. Both buttons close the dialog.
			switch (v.getId()) {
				case R.id.btn_exchange_yes:
					AsyncTaskCompat.executeParallel(new CashCouponOrderTask());
					break;
			}
			this.dismiss();
		}	
	}
	
	/**
	 * @ClassName CashCouponOrderTask
	 * @Description 订单任务
	 */
	private class CashCouponOrderTask extends AsyncTask<Object, String, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CouponOrderActivity.this);
			pd.setMessage("订单提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			Settings settings = new Settings(CouponOrderActivity.this);
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("vid", bundle.getInt("vid"));
				// Sends the count captured at the last click, which passed the range check before
				// the dialog opened.
				jsonPost.put("count", Integer.parseInt(cashcoupon_num));
			} catch (Exception e) {
				Log.i("《CashCouponOrderTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/screensec/api/vouchers/createVouchersOrder", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing the dialog first keeps it from lingering on any failure path below.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CouponOrderActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponOrderActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
						// Only a "success" result closes the page. Every other outcome leaves the
						// user on it to adjust or retry.
						finish();
					}else if("noEnougthCoin".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"银元不足", Toast.LENGTH_SHORT).show();
					}else if("noEnougthMoney".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"余额不足", Toast.LENGTH_SHORT).show();
					}else if("noUser".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"找不到该用户", Toast.LENGTH_SHORT).show();
					}else if("noEnougthCount".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"库存不足", Toast.LENGTH_SHORT).show();
					}else if("moreThan".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"已超过可兑换数量", Toast.LENGTH_SHORT).show();
					}else if("addMoreThan".equals(jsonResult.optString("result"))){
						// For "addMoreThan" the server also returns "hasExchange", which is shown
						// as the remaining amount the user may still exchange.
						Toast.makeText(CouponOrderActivity.this,"已超过本次可兑换数量，还可兑换数量："+jsonResult.optInt("hasExchange"), Toast.LENGTH_SHORT).show();
					}else if("noInLimitCity".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponOrderActivity.this,"手机号所属归属地无法兑换", Toast.LENGTH_SHORT).show();
					}else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponOrderActivity.this,"系统级错误", Toast.LENGTH_SHORT).show();
					} else {
						// An unrecognised result code shows the raw response text.
						Toast.makeText(CouponOrderActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CouponOrderActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《CashCouponOrderTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String count = s.toString().trim();
		// With exchangeCounts 5, money "2.50", coin 10 and typed "3", the totals become 7.50 and
		// 30. Empty text, "0" or a value over the limit falls to the else branch.
		if(s.length()>0 && !"0".equals(count) && Integer.parseInt(count) <= bundle.getInt("exchangeCounts",0)){
			BigDecimal quantity = new BigDecimal(count);			
			if(need_money!=null)need_money.setText(getString(R.string.exchange_needMoney)+quantity.multiply(new BigDecimal(bundle.getString("money"))).toString());
			if(need_coin!=null)need_coin.setText(getString(R.string.exchange_needCoin)+quantity.multiply(new BigDecimal(bundle.getInt("coin"))).toString());
		}else if(!"1".equals(count)){
			et_cashcoupon_num.setText("1");
		}		
	}
	
}
