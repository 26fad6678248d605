/*
 * Shows one voucher's details. onCreate displays the title passed in the intent, then a background
 * task posts the intent's vid. On a success response it fills the title, large image, price line,
 * exchange counts, intro, phone and address views. The price line joins a money part and a coin
 * part; each appears only when positive, and a gray dot separates them when both appear. A null
 * response or any exception while parsing shows a toast and leaves the views as laid out.
 */
package com.quasanix.screenlock.advertising.release;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.obvalix.imageloader.ImageLoader;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CouponDetailActivity extends CustomActionBarActivity {
	private ImageLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance().init(this); 
		setContentView(R.layout.coupon_check_history_detail);
		TextView tv_title = (TextView) findViewById(R.id.title);
		// Gives the screen a heading while the request runs; a success response overwrites it.
		tv_title.setText(getIntent().getStringExtra("title"));
		AsyncTaskCompat.executeParallel(new GetVouchersDetailTask());

	}

	private class GetVouchersDetailTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String post;
			try {
				// If the extra is absent, -1 is sent as the vid.
				int vid = getIntent().getIntExtra("vid", -1); 
				jsonPost.put("vid", vid);
				post = HttpUtil
						.postJSON(
								"https://screenlock-server.example/api/vouchers/vouchersDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetVouchersDetailTask", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return post;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(CouponDetailActivity.this,
						"网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					if (!"success".equals(json.optString("result"))) {
						Toast.makeText(CouponDetailActivity.this,
								R.string.http_fail, Toast.LENGTH_SHORT)
								.show();
					} else {
						TextView tv_title = (TextView) findViewById(R.id.title);
						tv_title.setText(json.optString("title"));
						ImageView img_view = (ImageView) findViewById(R.id.img);
						loader.get(json.optString("bigPic"), img_view);
						SpannableStringBuilder price = new SpannableStringBuilder();
						String money = json.optString("needMoney");
						// compareTo returns 1 only when needMoney is above zero, so a zero or
						// negative amount omits the money part. An empty or non-numeric string
						// makes the BigDecimal constructor throw, which lands in the catch below.
						if(new BigDecimal(money).compareTo(new BigDecimal("0"))==1){//需要钱才有权兑换券
							price.append(getString(R.string.needMoney));
							int i = new StringBuilder(money).indexOf(".");
							// Pads the amount to two decimals: "5" becomes "5.00" and "5.5"
							// becomes "5.50" (dot at index 1, length 3), while "5.25" is left as
							// it is.
							if(i==-1){
								money = new StringBuilder(money).append(".00").toString();
							}else if(i+2==money.length()){
								money = new StringBuilder(money).append("0").toString();
							}
							SpannableString sp = new SpannableString(new StringBuilder(money).append("元").toString());
							sp.setSpan(new ForegroundColorSpan(0xffff4e49), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}
						int coin = json.optInt("needCoin");
						if(coin>0){
							// The separator is added only when the money part has already written
							// something.
							if(price.length()>0){
								SpannableString sp = new SpannableString("  ·  ");
								sp.setSpan(new ForegroundColorSpan(0xff999999), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								price.append(sp);
							}
							price.append(getString(R.string.needCoin));
							SpannableString sp = new SpannableString(new StringBuilder(String.valueOf(coin)).append("个").toString());
							sp.setSpan(new ForegroundColorSpan(0xffff4e49), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}
						TextView tv_price = (TextView) findViewById(R.id.price);
						tv_price.setText(price);
						String number = getString(R.string.exchange_number);
						// Each '0' in the resource becomes %d and is filled in order with
						// exchangeCounts, then isExchange. A resource with more than two zeros
						// would make String.format throw.
						number = number.replace("0", "%d");
						number = String.format(number,json.optInt("exchangeCounts"),json.optInt("isExchange"));
						TextView tv_exchange_number = (TextView) findViewById(R.id.number);
						tv_exchange_number.setText(number);
						TextView tv_intro = (TextView) findViewById(R.id.intro);
						tv_intro.setText(json.optString("intro"));
						// tel is final so the click listener can capture it. An empty value shows
						// "-" and makes taps do nothing.
						final String tel = json.optString("enterpriseTel");
						StringBuilder tels = new StringBuilder(getString(R.string.exchange_tel));
						if(tel.length()>0){
							tels.append(tel);
						}else{
							tels.append('-');
						}
						TextView tv_tel = (TextView) findViewById(R.id.tel);
						tv_tel.setOnClickListener( new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { 
								if(tel.length()==0){
									return;
								}
								// ACTION_DIAL opens the dialer with the number filled in and does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL);
		                        intent.setData(Uri.parse("tel:" + tel)); 
		                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        v.getContext().startActivity(intent);
							}
						});
						tv_tel.setText(tels);
						// Uses the same "-" fallback as the phone line when no address is sent.
						String addr = json.optString("enterpriseAddress");
						if(addr.length()>0){
							addr = new StringBuilder(getString(R.string.exchange_addr)).append(addr).toString();
						}else{
							addr = new StringBuilder(getString(R.string.exchange_addr)).append('-').toString();
						}
						TextView tv_addr = (TextView) findViewById(R.id.addr);
						tv_addr.setText(addr);
					}
				}catch (Exception e) {
					Toast.makeText(CouponDetailActivity.this,
							"网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
		
	}

	
}
