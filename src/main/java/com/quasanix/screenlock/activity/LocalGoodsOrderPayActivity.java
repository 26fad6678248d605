/*
 * Shows an order's total plus the balance and coin figures cached at login, then on pay submits
 * either a coupon order or a product order, chosen by the launching intent's "type" extra. Both
 * requests show the progress dialog and disable the pay button; the matching listener clears the
 * dialog and re-enables the button on either outcome. A non-null success result sets RESULT_OK,
 * closes the screen and shows a toast.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

/**
 * 订单支付
 */
public class LocalGoodsOrderPayActivity extends BaseActivity implements
		View.OnClickListener {

	private Settings settings;

	private Intent intent;

	private CreateCouponOrderListener mCreateCouponOrderListener;
	private CreateProductOrderListener mCreateProductOrderListener;

	/**
	 * Kept as a field so both listeners can make the button clickable again once the server
	 * answers.
	 */
	private View tv_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_goods_order_pay);
		intent = getIntent();
		settings = new Settings(context);
		mCreateCouponOrderListener = new CreateCouponOrderListener();
		mCreateProductOrderListener = new CreateProductOrderListener();
		initView();
		loadData();
	}

	private void initView() {
		pd.setMessage("提交中");

		((TextView) findViewById(R.id.tv_price)).setText(intent
				.getStringExtra("total"));

		// These keys are written as strings when the login response is cached; an empty value
		// leaves the label at its layout text.
		String money = settings.getUserInfo("money");
		if (!TextUtils.isEmpty(money)) {
			((TextView) findViewById(R.id.tv_money)).setText("可用余额："
					+ money);
		}
		String coin = settings.getUserInfo("coin");
		if (!TextUtils.isEmpty(coin)) {
			((TextView) findViewById(R.id.tv_coin)).setText("可用余额："
					+ coin);
		}

		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_pay = findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(this);
	}

	private void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_pay:
			// 15 creates a coupon order and 16 a product order; any other value, including the -1
			// default for a missing "type" extra, does nothing, so no dialog appears and the
			// button stays enabled.
			switch (intent.getIntExtra("type", -1)) {
			case 15:// 优惠券
				showPD();
				// Blocking further taps stops a second order from being sent while this one is
				// pending.
				tv_pay.setClickable(false);
				serverImpl.createCouponOrder(intent.getIntExtra("id", -1),
						settings.getUid(), intent.getIntExtra("select", -1),
						mCreateCouponOrderListener);
				break;
			case 16:// 商品
				showPD();
				tv_pay.setClickable(false);
				// Missing "id" or "select" extras are passed on as -1; product orders always go
				// out with "自提" and the literal 1.
				serverImpl.createProductOrder(intent.getIntExtra("id", -1),
						settings.getUid(), intent.getIntExtra("select", -1),
						"自提", intent.getStringExtra("tel"),
						intent.getStringExtra("name"), 1,
						mCreateProductOrderListener);
				break;
			}
			break;
		}
	}

	private class CreateProductOrderListener implements
			ServerCallbackListener<SimpleResult> {
		@Override
		public void onSuccess(SimpleResult data) {
			dismissPD();
			tv_pay.setClickable(true);
			// A null result only clears the dialog and button state, so the screen stays open with
			// no message.
			if (data != null) {
				setResult(RESULT_OK);
				finish();
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String message) {
			dismissPD();
			tv_pay.setClickable(true);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	private class CreateCouponOrderListener implements
			ServerCallbackListener<SimpleResult> {
		@Override
		public void onSuccess(SimpleResult data) {
			dismissPD();
			tv_pay.setClickable(true);
			if (data != null) {
				setResult(RESULT_OK);
				finish();
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String message) {
			dismissPD();
			tv_pay.setClickable(true);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
