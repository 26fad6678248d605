/*
 * Shows the detail page for one discounted item, chosen by the intent's "id" extra, and lets the
 * user exchange for it. onCreate builds a product or coupon header, picked by the "type" extra,
 * inside a pull-to-refresh XListView and starts ProductDetailTask. That task posts the id to the
 * server and fills the gallery, title, description, price line and eid. The apply button reads the
 * stored mobile-check flag and opens either MobileCheck or a confirm dialog whose yes button runs
 * ExchangeTask; a success reply shows a dialog that can open the order list and then finishes the
 * activity. The pdt and et fields hold the running task and are cleared on every completion path,
 * so each one limits its request to one at a time.
 */
package com.quasanix.screenlock.exchange;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.me.order.MyOrderActivity;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.store.StoreActivity3;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DiscountMerchandiseDetailActivity extends CustomActionBarActivity
		implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Header inflated for the product or coupon layout; it hosts the gallery, title, description
	 * and price views that ProductDetailTask fills.
	 */
	private View header;
	/**
	 * Loading dialog for the first detail request only; ProductDetailTask dismisses it and sets it
	 * to null, so later refreshes show no dialog.
	 */
	private ProgressDialog pd;
	private GalleryImpl impl;
	private XListView xListView;
	private MobileCheck mc;
	private ExchangeDialog ed;
	private ExchangeSuccessDialog esd;
	/**
	 * Running exchange request, or null; ExchangeDialog starts a new one only when this is null,
	 * and ExchangeTask clears it when it finishes.
	 */
	private ExchangeTask et;
	/**
	 * Running detail request, or null; onCreate and onRefresh start a new one only when this is
	 * null.
	 */
	private ProductDetailTask pdt;
	/**
	 * Set only from a successful detail reply; it stays 0 until then, and the store button refuses
	 * to open while it is 0.
	 */
	private int eid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_merchandise_detail);

		// The "type" extra defaults to 1, which selects the product header; 2 selects the coupon
		// header.
		switch (getIntent().getIntExtra("type", 1)) {
		case 1:
			header = View.inflate(getApplicationContext(),
					R.layout.activity_discount_product_header, null);
			break;
		case 2:
			header = View.inflate(getApplicationContext(),
					R.layout.activity_discount_coupon_header, null);
			break;
		}

		// The gallery is bound to the header's view now but gets picture URLs and starts only
		// after a detail reply.
		impl = new GalleryImpl();
		impl.setView(header.findViewById(R.id.gallery));
		impl.setActivity(this);

		xListView = (XListView) findViewById(R.id.xlv);
		xListView.addHeaderView(header);
		xListView.setPullRefreshEnable(true);
		// Load-more is off, so only pull-to-refresh calls back into this activity.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
		xListView.setAdapter(new Adapter());

		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);
		findViewById(R.id.tv_store).setOnClickListener(this);

		// On a fresh onCreate pdt is null, so the loading dialog is shown and the first load
		// starts here.
		if (pdt == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			pdt = new ProductDetailTask();
			AsyncTaskCompat.executeParallel(pdt);
		}
	}

	@Override
	public void onRefresh() {
		// If a load is already running, the pull indicator is stopped at once instead of starting
		// a second request.
		if (pdt == null) {
			pdt = new ProductDetailTask();
			AsyncTaskCompat.executeParallel(pdt);
		} else {
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_store:
			if (eid != 0) {
				Intent i = new Intent(getApplicationContext(),
						StoreActivity3.class);
				i.putExtra("eid", eid);
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(), "数据还在加载中噢", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_apply_exchange:
			Settings settings = new Settings(getApplicationContext());
			// Only the value 1 opens the confirm dialog; an empty value or any other number opens
			// MobileCheck instead.
			String mobilecheck = settings.getUserInfo("mobilecheck");
			if (!TextUtils.isEmpty(mobilecheck)) {
				switch (Integer.parseInt(mobilecheck)) {
				case 1:
					// Both dialogs are created on first use and reused on later taps.
					if (ed == null) {
						ed = new ExchangeDialog();
					}
					ed.show();
					break;
				default:
					if (mc == null) {
						mc = new MobileCheck(this);
					}
					mc.show();
					break;
				}
			} else {
				if (mc == null) {
					mc = new MobileCheck(this);
				}
				mc.show();
			}
			break;
		}
	}

	/**
	 * Adapter with no rows: the list shows only the header, and the adapter lets it display that
	 * header and offer pull-to-refresh.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

	/**
	 * Confirm dialog with a transparent background, a width of tips_width and no cancel on outside
	 * touch.
	 */
	private class ExchangeDialog extends Dialog implements View.OnClickListener {

		public ExchangeDialog() {
			super(DiscountMerchandiseDetailActivity.this,
					android.R.style.Theme_Dialog);

			View view = View.inflate(getApplicationContext(),
					R.layout.dialog_discounted_order, null);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			TextView intro = (TextView) view.findViewById(R.id.intro);
			intro.setText("确定兑换？");
			setContentView(view);

			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(
					R.dimen.tips_width);
			getWindow().setAttributes(lp);

			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				// A tap while an exchange is still in flight shows a busy toast instead of sending
				// a second request.
				if (et == null) {
					et = new ExchangeTask();
					AsyncTaskCompat.executeParallel(et);
				} else {
					Toast.makeText(getApplicationContext(), "服务器繁忙", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Either button closes the dialog, including yes after the task has started.
			dismiss();
		}
	}

	private class ExchangeSuccessDialog extends Dialog implements
			View.OnClickListener {

		public ExchangeSuccessDialog() {
			super(DiscountMerchandiseDetailActivity.this,
					android.R.style.Theme_Dialog);

			View view = View.inflate(getApplicationContext(),
					R.layout.dialog_discounted_success, null);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(view);

			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(
					R.dimen.tips_width);
			getWindow().setAttributes(lp);

			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_no:
				Intent intent = new Intent(getApplicationContext(),
						MyOrderActivity.class);
				// Selects the order group that matches the product type
				switch (getIntent().getIntExtra("type", 1)) {
				// Types 15 to 18 map to group indexes 0, 1, 2 and 2; any other type leaves
				// groupPosition unset.
				case 15:
					intent.putExtra("groupPosition", 0);
					break;
				case 16:
					intent.putExtra("groupPosition", 1);
					break;
				case 17:
				case 18:
					intent.putExtra("groupPosition", 2);
					break;
				}
				startActivity(intent);
				break;
			}

			// Either button closes the dialog and finishes the detail activity; only the no button
			// opens the order list first.
			dismiss();

			finish();
		}
	}

	private class ExchangeTask extends AsyncTask<Object, Object, String> {

		/**
		 * This dialog shadows the activity's pd, so the submit dialog and the loading dialog are
		 * tracked apart.
		 */
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DiscountMerchandiseDetailActivity.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Stays null if building or sending the request throws, which onPostExecute reports as
			// a network failure.
			String jsonResult = null;
			try {
				String url = "https://www.lockscreen-shop.example/screensec/api/happyScr/exchangeVP";

				JSONObject jsonPost = new JSONObject();
				jsonPost.put("uid", new Settings(getApplicationContext())
						.getUid());
				// Item id from the intent, defaulting to 1, the same id the detail request uses.
				jsonPost.put("id",
						getIntent().getIntExtra("id", 1));

				jsonResult = HttpUtil.postJSON(url, jsonPost);
			} catch (Exception e) {
				Log.i("ExchangeTask", "doInBackground");
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// A null result clears et so the user can try again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				et = null;
				return;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// The reply's "result" picks the outcome: "success" shows the success dialog,
					// four other codes show a toast, and any other value shows nothing.
					if ("success".equals(json.optString("result"))) {
						if (esd == null) {
							esd = new ExchangeSuccessDialog();
						}
						esd.show();
					} else if ("noEnoughCoin".equals(json.optString("result"))) {
						Toast.makeText(getApplicationContext(), "银元不足", Toast.LENGTH_SHORT).show();
					} else if ("noEnoughMoney".equals(json.optString("result"))) {
						Toast.makeText(getApplicationContext(), "金额不足", Toast.LENGTH_SHORT).show();
					} else if ("noUser".equals(json.optString("result"))) {
						Toast.makeText(getApplicationContext(), "账户异常，请重新登录",
								Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(json.optString("result"))){
						Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Unparseable JSON is reported the same way as no reply.
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("ExchangeTask", "onPostExecute");
					e.printStackTrace();
					et = null;
					return;
				}
			}
			// Cleared after every handled reply so another exchange can be submitted.
			et = null;
		}
	}

	private class ProductDetailTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String jsonResult = null;
			try {
				String url = "https://www.lockscreen-shop.example/screensec/api/happyScr/getVP";

				JSONObject jsonPost = new JSONObject();
				jsonPost.put("id",
						getIntent().getIntExtra("id", 1));

				jsonResult = HttpUtil.postJSON(url, jsonPost);
			} catch (Exception e) {
				Log.i("ProductDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs first so the pull indicator ends on every outcome.
			xListView.stopRefresh();

			// This is the activity's dialog, set only in onCreate, so it is null after the first
			// load.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				pdt = null;
				return;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						impl.setPicUrl(json.optJSONArray("picList"));
						impl.start();

						// Product headers show the "title" field, coupon headers the "name" field.
						switch (getIntent().getIntExtra("type", 1)) {
						case 1:
							((TextView) header.findViewById(R.id.title))
									.setText(json.optString("title"));
							break;
						case 2:
							((TextView) header.findViewById(R.id.title))
									.setText(json.optString("name"));
							break;
						}

						((TextView) header.findViewById(R.id.describ))
								.setText(json.optString("intro"));

						SpannableStringBuilder price = new SpannableStringBuilder();
						// A missing or non-numeric needMoney makes BigDecimal throw, which lands
						// in the catch below and shows the network toast.
						String money = json.optString("needMoney");
						// compareTo returns 1 only when the amount is greater than zero.
						if (new BigDecimal(money).compareTo(new BigDecimal("0")) == 1) {
							price.append(getString(R.string.needMoney));
							// Pad the amount to two decimal places
							int i = new StringBuilder(money).indexOf(".");
							// Example: "12" has no point, so i is -1 and it becomes "12.00";
							// "12.5" has the point at 2 and length 4, so i + 2 equals the length
							// and it becomes "12.50"; "12.55" is left as is.
							if (i == -1) {
								money += ".00";
							}
							if (i + 2 == money.length()) {
								money += "0";
							}
							SpannableString sp = new SpannableString(money
									+ "元");
							sp.setSpan(new ForegroundColorSpan(0xffff4e49), 0,
									sp.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}

						// The grey separator goes in only when a money part is already in the
						// builder.
						int coin = json.optInt("needCoin");
						if (coin > 0) {
							if (price.length() > 0) {
								SpannableString sp = new SpannableString("  ·  ");
								sp.setSpan(new ForegroundColorSpan(0xff999999), 0,
										sp.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								price.append(sp);
							}
							price.append(getString(R.string.needCoin));
							SpannableString sp = new SpannableString(coin + "个");
							sp.setSpan(new ForegroundColorSpan(0xffff4e49), 0,
									sp.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
						}

						// One fixed label needs the raw needMoney text to be exactly "0" and no
						// coin cost; any other case appends the discount note.
						if ("0".equals(money) && coin <= 0) {
							price.append("免费");
						} else {
							price.append(" （已打五折）");
						}
						((TextView) header.findViewById(R.id.price))
								.setText(price);

						// eid is stored last, only on success, which unlocks the store button.
						eid = json.optInt("eid");
					} else {
						Toast.makeText(getApplicationContext(),
								json.optString("msg"), Toast.LENGTH_SHORT).show();
						// A non-success reply shows the server's msg and clears pdt.
						pdt = null;
						return;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("ProductDetailTask", "onPostExecute");
					e.printStackTrace();
					pdt = null;
					return;
				}
			}
			// Cleared so the next pull-to-refresh can start a new load.
			pdt = null;
		}
	}
}
