/*
 * Shows the details of one order, named by the orderNumber intent extra. onCreate adds a header
 * view, sets the adapter and starts a CouponHistoryDetailTask, which posts the order number and
 * the user's uid. The reply's top-level fields fill the header through createHeaderView, and its
 * list fields fill the shared coupons list. The reply takes one of two shapes: a non-empty
 * voucherNumList sets state to 1 and gives one row per voucher code; otherwise state stays 0 and a
 * single summary row is built from top-level fields. getItemView reads state to choose which row
 * text to build.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.me.order.HistoryBaseActivity;
import com.obvalix.imageloader.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponHistoryDetailActivity extends HistoryBaseActivity {

	/**
	 * Holds the running fetch; it is cleared after any non-null reply, but a null reply leaves it
	 * set.
	 */
	private CouponHistoryDetailTask task;
	private View headerView;
	private Adapter adapter;
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	private ImageLoader loader;
	/**
	 * Chooses the row format for every row: 0 for the summary row, 1 for voucher-code rows. It is
	 * set before those rows are added.
	 */
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance().init(this);
		headerView = View.inflate(this, R.layout.coupon_order_detail_top, null);
		// On older Android versions a header must be added before the adapter is set, so this
		// order matters.
		getListView().addHeaderView(headerView);
		adapter = new Adapter();
		setListAdapter(adapter);
		if (task == null) {
			task = new CouponHistoryDetailTask(getIntent().getStringExtra("orderNumber"));
			AsyncTaskCompat.executeParallel(task);
		}
	}

	/**
	 * Builds the header text: the order number and merchant name lines keep their normal style,
	 * while the address and phone labels and values each get 80% size and gray.
	 */
	private void createHeaderView(GeneralGoods coupon) {
		ImageView iv = (ImageView) headerView.findViewById(R.id.siv);
		loader.get(coupon.getSmallPic(), iv);
		TextView tv = (TextView) headerView.findViewById(R.id.enterprise_content);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("订单号：").append(coupon.getOrderNumber()).append("\n商家名：").append(coupon.getEnterpriseName());
		SpannableString ss = new SpannableString("\n地址：");
		// The exclusive flags stop the size and color from reaching text appended after this span.
		ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		SpannableString ss1 = new SpannableString(coupon.getEnterpriseAddress());
		ss1.setSpan(new RelativeSizeSpan(0.8f), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss1);
		SpannableString ss2 = new SpannableString("\n电话：");
		ss2.setSpan(new RelativeSizeSpan(0.8f), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss2);
		SpannableString ss3 = new SpannableString(coupon.getEnterpriseTel());
		ss3.setSpan(new RelativeSizeSpan(0.8f), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss3.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss3.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss3);
		tv.setText(ssb);
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this, R.layout.li_history_detail_general, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.item = (TextView) convertView.findViewById(R.id.item);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
		StringBuilder sb = new StringBuilder();
		switch (state) {
		case 0:
			// Only status codes 0, 2 and 3 get a label; any other code adds no status line, and
			// the text then begins with the newline of the next part.
			switch (coupon.getState()) {
			case 0:
				sb.append("订单状态：审核中");
				break;
			case 2:
				sb.append("订单状态：审核不通过");
				break;
			case 3:
				sb.append("订单状态：退款");
				break;
			}
			sb.append("\n代金券面额：").append(coupon.getVochersName()).append("\n数量：")
					.append(coupon.getCount());
			sb.append("\n花费总额：");
			
			// compareTo returns 1 only when the amount is above zero, so getMoney must hold a
			// decimal string here, since BigDecimal's constructor throws on anything else. For
			// example, money 12.50 with coin 30 gives the amount, then the plus sign, then 30 with
			// its unit, while money 0 with coin 30 shows only the coin part.
			int i = new BigDecimal(coupon.getMoney()).compareTo(new BigDecimal("0"));
			if (i == 1) {
				sb.append(coupon.getMoney()).append("元");
			}
			
			// The plus sign is added only when both a money part and a coin part are shown.
			if (coupon.getCoin() > 0) {
				if (i == 1) {
					sb.append(" + ");
				}
				sb.append(coupon.getCoin()).append("银元");
			}
			
			// The order time comes from the launching intent, not from the server reply.
			sb.append("\n下单时间：").append(getIntent().getStringExtra("createTime"));
			break;
		case 1:
			sb.append("订单状态：审核通过").append("\n代金券面额：").append(coupon.getVochersName())
					.append("\n验证码：").append(coupon.getVochersNumber());
			switch (coupon.getState()) {
			case 0:
				sb.append("\n使用状态：未使用");
				break;
			case 1:
				sb.append("\n使用状态：已使用");
				break;
			}
			// Keeps the first ten characters of each time; a non-empty value shorter than ten
			// would make substring throw.
			if (!TextUtils.isEmpty(coupon.getStartTime())
					&& !TextUtils.isEmpty(coupon.getEndTime())) {
				sb.append("\n有效期：").append(coupon.getStartTime().substring(0, 10))
						.append("至").append(coupon.getEndTime().substring(0, 10));
			}
			break;
		}
		holder.item.setText(sb.toString());
	}

	private class ViewHolder {
		View convertView;
		TextView item;
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here reads the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	private class CouponHistoryDetailTask extends AsyncTask<Object, Object, String> {

		private String orderNumber;

		public CouponHistoryDetailTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("orderNum", orderNumber);
				jsonPost.put("uid", new Settings(CouponHistoryDetailActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《CouponHistoryDetailTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.shop.example/mqscreensec/api/vouchers/vouchersOrderDetail", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(CouponHistoryDetailActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// 结果判断，是否为“success”
					if ("success".equals(jsonResult.optString("result"))) {
						// This object always feeds the header, and in the summary case it also
						// becomes the only row.
						GeneralGoods coupon = new GeneralGoods();
						coupon.setEnterpriseName(jsonResult.optString("enterpriseName"));
						coupon.setEnterpriseAddress(jsonResult.optString("enterpriseAddress"));
						coupon.setEnterpriseTel(jsonResult.optString("enterpriseTel"));
						coupon.setSmallPic(jsonResult.optString("smallPic"));
						coupon.setOrderNumber(jsonResult.optString("orderNumber"));
						createHeaderView(coupon);
						JSONArray array = jsonResult.optJSONArray("voucherNumList");
						if (array != null && array.length() != 0) {
							state = 1;
							// 解析结果，更新UI
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonCoupon = array.getJSONObject(i);
								GeneralGoods coupon2 = new GeneralGoods();
								coupon2.setVochersNumber(jsonCoupon.optString("shortNum"));
								coupon2.setGid(jsonCoupon.optInt("vid"));
								// The face value is read from the top-level reply, so every
								// voucher row shows the same one.
								coupon2.setVochersName(jsonResult.optString("vochersName"));
								coupon2.setStartTime(jsonCoupon.optString("startTime"));
								coupon2.setEndTime(jsonCoupon.optString("endTime"));
								coupon2.setState(jsonCoupon.optInt("state"));
								// Rows are appended, not cleared; the list starts empty because
								// the fetch runs once from onCreate.
								coupons.add(coupon2);
							}
						} else {
							// These top-level fields are read only when the reply carries no
							// voucher codes.
							coupon.setState(jsonResult.optInt("state"));
							coupon.setVochersName(jsonResult.optString("vochersName"));
							coupon.setCount(jsonResult.optInt("count"));
							coupon.setCoin(jsonResult.optInt("costCoin"));
							coupon.setMoney(jsonResult.optString("costMoney"));
							coupons.add(coupon);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse error may come after the header or some rows have already been
					// filled, and in that case the adapter is not notified.
					Toast.makeText(CouponHistoryDetailActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
					.show();
					Log.i("《CouponHistoryDetailTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared for any non-null reply, whether or not it parsed or reported success.
				task = null;
			}
		}
	}
}
