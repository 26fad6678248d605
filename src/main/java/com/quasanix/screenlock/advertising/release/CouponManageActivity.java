/*
 * Menu screen with three entries, routed by view id in onClick. They open the coupon editor empty,
 * open the editor on the saved draft, or open the review history list. The draft entry checks the
 * stored draft first and shows a toast instead when it is empty.
 */
package com.quasanix.screenlock.advertising.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class CouponManageActivity extends CustomActionBarActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_manage);
		findViewById(R.id.tv_about_us).setOnClickListener(this);
		findViewById(R.id.tv_q_a).setOnClickListener(this);
		findViewById(R.id.tv_customer_service).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about_us:// 新建优惠券
			startActivity(new Intent(this, CreateCouponActivity.class));
			break;
		case R.id.tv_q_a:// 草稿箱
			// The draft is looked up in Settings before opening the editor. When it is empty, only
			// a toast is shown.
			String couponDraft = new Settings(this).getUserInfo("couponDraft");
			if(TextUtils.isEmpty(couponDraft)){
				Toast.makeText(this, "草稿箱为空", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent  = new  Intent(this, CreateCouponActivity.class);
			// This extra only flags draft mode; its value is the key name, and the draft text
			// itself is not sent in the intent.
			intent.putExtra("couponDraft", "couponDraft");
			startActivity(intent);
			break;
		case R.id.tv_customer_service:// 审核历史
			// Opens the paged list, whose rows lead on to CouponDetailActivity.
			startActivity(new Intent(this, CouponCheckHistoryActivity.class));
			break;
		default:
			break;
		}

	}

}
