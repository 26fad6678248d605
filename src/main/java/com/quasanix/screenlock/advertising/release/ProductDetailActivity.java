/*
 * Shows one product's details. onCreate shows the title passed in the intent and wires the
 * gallery, then GetVouchersDetailTask posts the pid to the product-detail endpoint. On a success
 * reply, onPostExecute fills the gallery, title, a coloured price line, exchange counts, intro,
 * and the enterprise phone and address. A null, non-success or unparseable reply only shows a
 * toast.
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
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.obvalix.imageloader.ImageLoader;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ProductDetailActivity extends CustomActionBarActivity {
	private GalleryImpl impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_check_history_detail);
		impl = new GalleryImpl(ImageLoader.getInstance());
		impl.setView(findViewById(R.id.gallery));
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		AsyncTaskCompat.executeParallel(new GetVouchersDetailTask());
	}

	private class GetVouchersDetailTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				// The pid is sent as -1 when the intent has no pid extra.
				jsonPost.put("pid", getIntent().getIntExtra("pid", -1));
				result = HttpUtil
						.postJSON(
								"https://api.example/screensec/api/product/productDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetVouchersDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null)
				Toast.makeText(ProductDetailActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			else {
				try {
					JSONObject json = new JSONObject(result);
					if (!"success".equals(json.optString("result"))) {
						Toast.makeText(ProductDetailActivity.this, R.string.http_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						impl.setPicUrl(json.optJSONArray("picList"));
						impl.start();
						((TextView) findViewById(R.id.title)).setText(json.optString("title"));
						SpannableStringBuilder price = new SpannableStringBuilder();
						String money = json.optString("needMoney");
						// The money part is added only when needMoney is above zero; a missing or
						// non-numeric value makes BigDecimal throw, which ends in the catch toast.
						if (new BigDecimal(money).compareTo(new BigDecimal("0")) == 1) {
							price.append(getString(R.string.needMoney));
							SpannableString sp;
							// The amount is padded to two decimals: "5" becomes "5.00" and "5.5"
							// becomes "5.50", while "5.25" is left as it is. The index i is taken
							// before padding, so after ".00" is added i+2 is 1 and never matches.
							int i = new StringBuilder(money).indexOf(".");
							if (i == -1)
								money = new StringBuilder(money).append(".00").toString();
							if (i + 2 == money.length())
								money = new StringBuilder(money).append("0").toString();
							sp = new SpannableString(new StringBuilder(money).append("元").toString());
							sp.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}
						int coin = json.optInt("needCoin");
						if (coin > 0) {
							// The grey separator is added only when a money part comes before the
							// coin part.
							if (price.length() > 0) {
								SpannableString sp = new SpannableString("  ·  ");
								sp.setSpan(new ForegroundColorSpan(0xFF999999), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								price.append(sp);
							}
							price.append(getString(R.string.needCoin));
							SpannableString sp = new SpannableString(new StringBuilder(String.valueOf(coin)).append("个").toString());
							sp.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}
						((TextView) findViewById(R.id.price)).setText(price);
						// Every "0" in the resource text becomes a %d placeholder, filled in order
						// with exchangeCounts and then isExchange.
						String number = getString(R.string.exchange_number).replace("0", "%d");
						number = String.format(number, json.optInt("exchangeCounts"), json.optInt("isExchange"));
						((TextView) findViewById(R.id.number)).setText(number);
						((TextView) findViewById(R.id.intro)).setText(json.optString("intro"));
						// The phone number is final so the click listener can read it; when it is
						// empty, the label shows "-" and clicks do nothing.
						final String tel = json.optString("enterpriseTel");
						StringBuilder tels = new StringBuilder(getString(R.string.exchange_tel));
						if (tel != null && tel.length() > 0)
							tels.append(tel);
						else
							tels.append('-');
						TextView tv_tel = ((TextView) findViewById(R.id.tel));
						tv_tel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (tel.length() == 0)
									return;
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + tel));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								v.getContext().startActivity(intent);
							}
						});
						tv_tel.setText(tels);
						// The address line falls back to the label followed by "-" when no address
						// is given.
						String addr = json.optString("enterpriseAddress");
						if (addr != null && addr.length() > 0)
							addr = new StringBuilder(getString(R.string.exchange_addr)).append(addr).toString();
						else
							addr = new StringBuilder(getString(R.string.exchange_addr)).append('-').toString();
						((TextView) findViewById(R.id.addr)).setText(addr);
					}
				} catch (Exception e) {
					Toast.makeText(ProductDetailActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
