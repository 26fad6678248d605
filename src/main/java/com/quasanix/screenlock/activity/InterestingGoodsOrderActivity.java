/*
 * Builds an order confirmation for one item from the extras sent by the detail screen, prices it
 * with BigDecimal and hands it to InterestingGoodsOrderPayActivity. The "mailingForm" extra picks
 * the delivery mode: 1 is pickup only, and any other value starts as mailed with the mail fee
 * added. Form 3 also lets tv_self switch between pickup and mail. initView and that toggle keep
 * isMail, mailingForm, bd and total in step, and the pay screen gets total and mailingForm as they
 * stand. Recipient details come back from an info screen under request code 0, and a finished
 * payment under request code 1 is passed back up as RESULT_OK.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;

import java.math.BigDecimal;

public class InterestingGoodsOrderActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private SimpleDraweeView mSimpleDraweeView;
	private TextView ll_tv_name;
	private TextView ll_tv_tel;

	private TextView tv_addr;
	private TextView tv_shop_name;
	private TextView ll_tv_title;
	private TextView ll_tv_price;
	private TextView tv_mailfee;
	private TextView tv_price;
	private TextView tv_total;
	/**
	 * Running order total; total holds its string form and is what the pay screen receives.
	 */
	private BigDecimal bd;
	private BigDecimal bd_money;
	private BigDecimal bd_mailfee;
	
	private TextView tv_self;

	/**
	 * Filled only from the info screen's result, and both must be non-empty before the order can
	 * be submitted.
	 */
	private String et_name;
	private String et_tel;
	/**
	 * "未填" marks an address not yet entered, and a mailed order cannot be submitted while it
	 * remains.
	 */
	private String et_addr = "未填";

	private int mailingForm;

	private String title;
	private String money;
	private String mailFee;

	private String total;

	/**
	 * True while the order is mailed. It decides whether the address is checked, which info screen
	 * opens and whether a returned address is kept.
	 */
	private boolean isMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interesting_goods_order);

		intent = getIntent();
		money = intent.getStringExtra("money");
		mailFee = intent.getStringExtra("mailFee");
		
		// money must be a numeric string because new BigDecimal throws on anything else; the
		// detail screen only blocks an empty price.
		bd_money = new BigDecimal(money);
		// A missing fee counts as zero, so a mailed total then equals the price.
		if(TextUtils.isEmpty(mailFee)) {
			mailFee = "0";
		}
		bd_mailfee = new BigDecimal(mailFee);
		
		mailingForm = intent.getIntExtra("mailingForm", 1);

		initView();
		loadData();
	}

	private void initView() {
		int width = getResources().getDisplayMetrics().widthPixels;
		mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.mSimpleDraweeView);
		ViewGroup.LayoutParams mSimpleDraweeViewLayoutParams = mSimpleDraweeView
				.getLayoutParams();
		// The thumbnail is square, one sixth of the screen width on each side.
		mSimpleDraweeViewLayoutParams.height = width / 6;
		mSimpleDraweeViewLayoutParams.width = width / 6;
		mSimpleDraweeView.setLayoutParams(mSimpleDraweeViewLayoutParams);
		mSimpleDraweeView.setImageURI(Uri.parse(intent.getStringExtra("pic")));

		findViewById(R.id.iv_back).setOnClickListener(this);
		
		// 编辑收货信息
		findViewById(R.id.rl_info).setOnClickListener(this);
		findViewById(R.id.iv_arrow_right).setOnClickListener(this);
		// 数量
		findViewById(R.id.iv_sum).setOnClickListener(this);
		// 提交订单
		findViewById(R.id.tv_pay).setOnClickListener(this);
		// 朋友代付
		findViewById(R.id.tv_friend_pay).setOnClickListener(this);
		findViewById(R.id.tv_friend_pay_right).setOnClickListener(this);
		ll_tv_name = (TextView) findViewById(R.id.ll_tv_name);
		ll_tv_name.setOnClickListener(this);
		ll_tv_tel = (TextView) findViewById(R.id.ll_tv_tel);
		ll_tv_tel.setOnClickListener(this);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_addr.setOnClickListener(this);
		
		//自取优惠
		tv_self = (TextView) findViewById(R.id.tv_self);
		tv_self.setOnClickListener(this);
		
		//商家
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_name.setText(new StringBuilder("商家：").append(intent.getStringExtra("enterpriseName")));

		ll_tv_title = (TextView) findViewById(R.id.ll_tv_title);
		title = intent.getStringExtra("title");
		ll_tv_title.setText(title);

		ll_tv_price = (TextView) findViewById(R.id.ll_tv_price);
		ll_tv_price.setText(new StringBuilder("￥").append(money));

		tv_mailfee = (TextView) findViewById(R.id.tv_mailfee);

		tv_mailfee.setText(new StringBuilder("￥").append(mailFee));

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_total = (TextView) findViewById(R.id.tv_total);

		// Example: with money "9.90" and mailFee "5", form 1 totals 9.90 and any other form totals
		// 14.90.
		switch (mailingForm) {
		case 1:
			bd = bd_money;
			BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.choose_no);
			total = bd.toString();
			StringBuilder sb = new StringBuilder("￥").append(total);
			draw.setBounds(0, 0, draw.getMinimumWidth(),
					draw.getMinimumHeight());
			tv_self.setCompoundDrawables(null, null, draw, null);
			tv_price.setText(sb);
			tv_total.setText(sb);
			tv_addr.setText("自提");
			tv_mailfee.setTextColor(0xFF626670);
			isMail = false;
			break;

		default:
			// BigDecimal.add keeps the larger scale, so 9.90 + 5 gives "14.90".
			bd = bd_money.add(bd_mailfee);

			total = bd.toString();
			StringBuilder sb2 = new StringBuilder("￥").append(total);
			tv_price.setText(sb2);
			tv_total.setText(sb2);
			// Every form other than 1 is stored as 2. The pickup toggle of form 3 switches it
			// between 2 and 1.
			mailingForm = 2;
			isMail = true;

			break;
		}

	}

	private void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;

		// 提交订单
		case R.id.tv_pay:
			// Name and phone are required in every mode, but the address only for mailed orders.
			if (TextUtils.isEmpty(et_name) || TextUtils.isEmpty(et_tel)) {
				Toast.makeText(context, "收货信息填写不完整", Toast.LENGTH_SHORT)
						.show();
			} else if (isMail) {
				if ("未填".equals(et_addr)) {
					Toast.makeText(context, "收货信息填写不完整", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				Intent intent = new Intent(context,
						InterestingGoodsOrderPayActivity.class);
				intent.putExtra("id", this.intent.getIntExtra("id", -1));
				intent.putExtra("type", this.intent.getIntExtra("type", -1));
				intent.putExtra("intro", this.intent.getStringExtra("intro"));
				intent.putExtra("title", title);
				intent.putExtra("name", et_name);
				intent.putExtra("tel", et_tel);
				intent.putExtra("addr", et_addr);
				intent.putExtra("mailingForm", mailingForm);
				intent.putExtra("total", total);
				startActivityForResult(intent, 1);
			} else {
				// In pickup mode the address is sent as it stands, which may still be "未填".
				Intent intent = new Intent(context,
						InterestingGoodsOrderPayActivity.class);
				intent.putExtra("id", this.intent.getIntExtra("id", -1));
				intent.putExtra("type", this.intent.getIntExtra("type", -1));
				intent.putExtra("intro", this.intent.getStringExtra("intro"));
				intent.putExtra("title", title);
				intent.putExtra("name", et_name);
				intent.putExtra("tel", et_tel);
				intent.putExtra("addr", et_addr);
				intent.putExtra("mailingForm", mailingForm);
				intent.putExtra("total", total);
				startActivityForResult(intent, 1);
			}
			break;

		// 编辑收货信息
		case R.id.rl_info:
		case R.id.iv_arrow_right:
		case R.id.ll_tv_name:
		case R.id.ll_tv_tel:
		case R.id.tv_addr:
			// Each mode has its own info screen, and both report back under request code 0.
			if (isMail) {
				Intent intent = new Intent(context,
						InterestingGoodsOrderUserInfoActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(context,
						LocalGoodsOrderUserInfoActivity.class);
				startActivityForResult(intent, 0);
			}
			break;

		// 数量
		case R.id.iv_sum:
			Toast.makeText(context, "每个用户可选1件", Toast.LENGTH_SHORT).show();
			break;
			
		//自提优惠
		case R.id.tv_self:
			// This reads the original extra rather than the field, which initView has already
			// changed to 2, so only form 3 can toggle.
			switch (this.intent.getIntExtra("mailingForm", 1)) {
			case 3:
				BitmapDrawable draw;
				if (isMail) {
					draw = (BitmapDrawable) getResources().getDrawable(R.drawable.choose_no);
					// Taking the fee off and adding it back round-trips exactly: 14.90 − 5 = 9.90,
					// then 9.90 + 5 = 14.90, so repeated taps never drift.
					bd = bd.subtract(bd_mailfee);
					total = bd.toString();
					StringBuilder sb3 = new StringBuilder("￥").append(total);
					tv_price.setText(sb3);
					tv_total.setText(sb3);
					tv_addr.setText("自提");
					tv_mailfee.setTextColor(0xFF626670);
				} else {
					draw = (BitmapDrawable) getResources().getDrawable(R.drawable.choose_yes);
					bd = bd.add(bd_mailfee);
					total = bd.toString();
					StringBuilder sb3 = new StringBuilder("￥").append(total);
					tv_price.setText(sb3);
					tv_total.setText(sb3);
					// Switching back to mail shows the stored address, which reads "未填" until one
					// is entered.
					tv_addr.setText(new StringBuilder("收货地址：").append(et_addr));
					tv_mailfee.setTextColor(0xFFF84E4E);
				}
				draw.setBounds(0, 0, draw.getMinimumWidth(),
						draw.getMinimumHeight());
				tv_self.setCompoundDrawables(null, null, draw, null);
				isMail = !isMail;
				// Keeps the mailingForm sent to the pay screen in step with the toggle: 2 for
				// mailed, 1 for pickup.
				mailingForm = isMail ? 2 : 1;
				break;

			default:
				break;
			}
			break;
		
		//朋友代付
		case R.id.tv_friend_pay:
		case R.id.tv_friend_pay_right:
			Toast.makeText(context, "正在开发，敬请期待", Toast.LENGTH_SHORT).show();
			break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// An empty value skips the update, so an earlier entry is kept.
				String name = data.getStringExtra("et_name");
				if (!TextUtils.isEmpty(name)) {
					ll_tv_name.setText(new StringBuilder("收货人：").append(name));
					et_name = name;
				}
				String tel = data.getStringExtra("et_tel");
				if (!TextUtils.isEmpty(tel)) {
					ll_tv_tel.setText(tel);
					et_tel = tel;
				}
				// The returned address is only kept while mailed, so one entered in pickup mode is
				// dropped.
				if (isMail) {
					String addr = data.getStringExtra("et_addr");
					if (!TextUtils.isEmpty(addr)) {
						tv_addr.setText(new StringBuilder("收货地址：").append(addr));
						et_addr = addr;
					}
				}
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				// Passes success up so the detail screen, which waits for RESULT_OK on its request
				// 0, closes as well.
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}
