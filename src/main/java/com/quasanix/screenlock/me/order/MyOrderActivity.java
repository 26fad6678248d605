/*
 * Shows the user's voucher, physical product and top-up/withdrawal orders as three groups of an
 * expandable list, loaded from a server in pages of ten. onCreate starts one background task per
 * group. Each task posts the uid with a start/end range, parses the returned JSON array into
 * GeneralGoods and appends them to that group's list, which the adapter reads directly, then calls
 * notifyDataSetChanged. Stopping a scroll with the last row on screen starts the next page for the
 * expanded group. A non-null task field means a request is running, and a false has-more flag
 * stops further requests for that group.
 */
package com.quasanix.screenlock.me.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends CustomActionBarActivity implements
		OnScrollListener, OnGroupExpandListener, OnChildClickListener {

	/**
	 * The three lists are built once and only ever cleared or appended to, never reassigned,
	 * because the adapter keeps these same objects in its array when it is constructed.
	 */
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private List<GeneralGoods> withdrawals = new ArrayList<GeneralGoods>();

	/**
	 * Each task reference is non-null only while that group's request runs and is set back to null
	 * in onPostExecute, so the null checks before starting a task keep at most one request per
	 * group in flight.
	 */
	private CouponHistoryTask cht;
	private ProductHistoryTask pht;
	private WithdrawalHistoryTask wht;
	private ExpandableListView elv;

	private Adapter adapter;

	// 展开的组位置
	private int groupPosition = 0;

	// 是否有更多
	private boolean couponHasMore = true;
	private boolean productHasMore = true;
	private boolean withdrawalHasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		adapter = new Adapter();
		elv = (ExpandableListView) findViewById(R.id.elv);
		elv.setAdapter(adapter);

		// executeParallel lets the three first-page requests run at the same time instead of
		// queuing on the serial executor.
		if (cht == null && couponHasMore) {
			cht = new CouponHistoryTask(adapter);
			AsyncTaskCompat.executeParallel(cht);
		}
		if (pht == null && productHasMore) {
			pht = new ProductHistoryTask(adapter);
			AsyncTaskCompat.executeParallel(pht);
		}
		if (wht == null && withdrawalHasMore) {
			wht = new WithdrawalHistoryTask(adapter);
			AsyncTaskCompat.executeParallel(wht);
		}

		// Listeners are attached before expandGroup so the startup expand reaches onGroupExpand
		// and records the opened group, which the scroll handler later uses to choose which list
		// to page.
		elv.setOnGroupExpandListener(this);
		elv.setOnScrollListener(this);
		elv.setOnChildClickListener(this);

		// The caller picks the opened group through the "groupPosition" extra; without it the
		// voucher group (0) opens.
		elv.expandGroup(getIntent().getIntExtra("groupPosition", 0));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		// A new page is considered only when scrolling comes to rest; touch and fling states do
		// nothing.
		case OnScrollListener.SCROLL_STATE_IDLE:
			ListAdapter listAdapter = view.getAdapter();
			// The list's own adapter counts flattened rows, meaning group headers plus expanded
			// children, so the test holds when the final row is on screen: with 3 headers and 10
			// children, that is 13 rows and the last visible position must be 12. A null adapter
			// makes the target -1.
			if (view.getLastVisiblePosition() == (listAdapter == null ? 0
					: listAdapter.getCount()) - 1) {
				// The page goes to the last expanded group recorded in onGroupExpand; a scroll
				// while its request is still running, or after an empty page, starts nothing.
				switch (groupPosition) {
				case 0:// 代金卷订单
					if (cht == null && couponHasMore) {
						cht = new CouponHistoryTask(adapter);
						AsyncTaskCompat.executeParallel(cht);
					}
					break;
				case 1:// 实物订单
					if (pht == null && productHasMore) {
						pht = new ProductHistoryTask(adapter);
						AsyncTaskCompat.executeParallel(pht);
					}
					break;
				case 2:// 充值提现订单
					if (wht == null && withdrawalHasMore) {
						wht = new WithdrawalHistoryTask(adapter);
						AsyncTaskCompat.executeParallel(wht);
					}
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Stored so the scroll handler knows which list to extend.
		this.groupPosition = groupPosition;

		// Collapsing every other group keeps at most one group expanded at a time.
		int count = elv.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			if (groupPosition != i) {
				elv.collapseGroup(i);
			}
		}

		switch (groupPosition) {
		case 0://代金卷订单
			// The check looks only at what is loaded so far, so the toast appears whenever a group
			// opens with an empty list, including while its first page is still on the way.
			if (coupons.size() == 0) {
				Toast.makeText(getApplicationContext(), "您还没有代金券的订单哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1://实物订单
			if (products.size() == 0) {
				Toast.makeText(getApplicationContext(), "您还没有实物的订单哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 2://提现订单
			if (withdrawals.size() == 0) {
				Toast.makeText(getApplicationContext(), "您还没有充值提现的订单哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Groups are the three fixed titles. Children are read live from the shared lists by index, so
	 * counts and rows change as soon as a task appends and notifies.
	 */
	private class Adapter extends BaseExpandableListAdapter {

		private String[] titles = { "代金券订单", "实物订单", "充值提现订单" };
		/**
		 * Index 0 is coupons, 1 products and 2 withdrawals, matching titles and the task
		 * constructors; any group index outside 0..2 throws.
		 */
		private List[] generals = new List[] { coupons, products, withdrawals };

		@Override
		public int getGroupCount() {
			return titles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return generals[groupPosition].size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return titles[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return generals[groupPosition].get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are positions, which stay stable only because the tasks append rows at the end and
		 * never reorder them.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Header icons, indexed by group position in parallel with titles.
		 */
		int[] ivs = { R.drawable.vartul_goods, R.drawable.real_goods,
				R.drawable.charge_goods };

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new header is inflated on every call and convertView is ignored, so the arrow
			// image always matches the isExpanded passed in.
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_my_order_title, null);
			TitleHolder holder = new TitleHolder();
			holder.convertView = view;
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.arrow = (ImageView) view.findViewById(R.id.iv0);
			holder.iv.setBackgroundResource(this.ivs[groupPosition]);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.title.setText(titles[groupPosition]);

			if (isExpanded) {
				holder.arrow.setBackgroundResource(R.drawable.arrow_down);
			} else {
				holder.arrow.setBackgroundResource(R.drawable.arrow);
			}
			return holder.convertView;
		}

		/** 创建子类的视图 */
		private ViewHolder createItemView(View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Inflation happens only when there is no recycled row. A recycled row carries its
			// ViewHolder as its tag, so findViewById runs once per row.
			if (convertView == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.li_history_general1, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.convertView = view;
				holder.item = (TextView) view.findViewById(R.id.item);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return holder;
		}

		/** 填充子类的数据 */
		private void getItemView(int groupPosition, GeneralGoods generals,
				ViewHolder holder) {
			// The whole row is one styled text, built in order: an optional prize line, the
			// group-specific fields, cost, order time, review result and status.
			SpannableStringBuilder sb = new SpannableStringBuilder();

			// Order types above 1 get a prize prefix. The color span set after the switch covers
			// the whole builder, which holds only this prefix at that point, so only the prize
			// line is colored. Types above 5 get the prefix without a label or line break, so the
			// next field continues on the same line.
			if (generals.getOrderType() > 1) {
				sb.append("中奖订单：");

				switch (generals.getOrderType()) {
				case 2:// 刮刮乐
					sb.append("打折代金卷（刮刮乐）\n");
					break;
				case 3:// 挖矿
					sb.append("免费代金卷（挖矿）\n");
					break;
				case 4:// 大转盘
					sb.append("免费代金卷（大转盘）\n");
					break;
				case 5:// 分享
					sb.append("分享免费领取代金卷\n");
					break;
				}
				sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 153, 52)), 0,
						sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Vouchers show order number, merchant, face value and count. Products show merchant
			// and order number. Withdrawals show order number and, as product name, the title the
			// withdrawal task stored.
			switch (groupPosition) {
			case 0:
				sb.append("订单号：")
						.append(generals.getOrderNumber())
						.append("\n代金券商家：")
						.append(generals.getEnterpriseName())
						.append("\n代金券面额：")
						.append(generals.getVochersName())
						.append("\n数量：")
						.append(String.valueOf(generals.getCount()));
				break;
			case 1:
				sb.append("商家名：").append(generals.getEnterpriseName())
						.append("\n订单号：").append(generals.getOrderNumber());
				break;
			case 2:
				sb.append("订单号：").append(generals.getOrderNumber())
						.append("\n产品名称：").append(generals.getVochersName());
				break;
			}

			sb.append("\n花费总额：");
			// compareTo yields -1, 0 or 1, so i == 1 means the money amount is above zero; money
			// must parse as a decimal or BigDecimal throws here. Money "12.50" with coin 30 gives
			// "12.50元 + 30银元", money "0" with coin 30 gives "30银元", and both zero leave the label
			// with nothing after it.
			int i = new BigDecimal(generals.getMoney())
					.compareTo(new BigDecimal("0"));
			if (i == 1) {// 人民币大于0
				sb.append(generals.getMoney()).append("元");
			}
			if (generals.getCoin() > 0) {
				if (i == 1) {
					sb.append(" + ");
				}
				sb.append(String.valueOf(generals.getCoin())).append("银元");
			}

			sb.append("\n下单时间：").append(generals.getCreateTime());

			// Only withdrawal rows get an intro (from examineresult), so this review line appears
			// only for them, and only when the server sent a non-empty value.
			String intro = generals.getIntro();
			if (!TextUtils.isEmpty(intro)) {
				sb.append("\n审核结果：");

				SpannableString sp = new SpannableString(generals.getIntro());
				sp.setSpan(new ForegroundColorSpan(-45495), 0, sp.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(sp);
			}

			String state;
			// Unknown state codes fall back to the in-review text. Every branch assigns a
			// non-empty string, so the colored status line is always appended.
			switch (generals.getState()) {
			case 0:// 审核中
				state = "\n状态：审核中";
				break;
			case 1:// 审核通过
				state = "\n状态：审核通过";
				break;
			case 2:// 审核不通过
				state = "\n状态：审核不通过";
				break;
			case 3:// 退款
				state = "\n状态：退款";
				break;
			case 4:// 配送完成
				state = "\n状态：配送完成";
				break;
			default:
				state = "\n状态：审核中";
			}

			if (!TextUtils.isEmpty(state)) {
				SpannableString sp = new SpannableString(state);
				sp.setSpan(new ForegroundColorSpan(-45495), 0, sp.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(sp);
			}

			holder.item.setText(sb);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The row is taken from the expanded group's own list; childPosition stays below that
			// list's size because getChildrenCount reports it.
			ViewHolder holder = createItemView(convertView, parent);

			switch (groupPosition) {
			case 0:
				getItemView(groupPosition,
						coupons.get(childPosition), holder);
				break;
			case 1:
				getItemView(groupPosition,
						products.get(childPosition), holder);
				break;
			case 2:
				getItemView(groupPosition,
						withdrawals.get(childPosition), holder);
				break;
			}
			return holder.convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Built fresh for every header and never stored as a tag.
		 */
		private class TitleHolder {
			View convertView;
			ImageView iv, arrow;
			TextView title;
		}

		private class ViewHolder {
			View convertView;
			TextView item;
		}
	}

	/**
	 * Fetches one page of voucher orders. The constructor fixes the range from the rows already
	 * loaded, so it must run on the main thread after the previous page was appended.
	 */
	private class CouponHistoryTask extends AsyncTask<Object, Object, String> {

		private Adapter adapter;
		private int start;
		private int end;

		public CouponHistoryTask(Adapter adapter) {
			this.adapter = adapter;
			// The range is 1-based and covers ten rows: an empty list gives start 1, end 10, and
			// with 10 rows loaded it gives start 11, end 20.
			int count = adapter.getChildrenCount(0);
			if (count == 0) {
				start = 1;
				coupons.clear();
			} else {
				start = count + 1;
			}
			this.end = this.start + 9;
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();

			try {
				// Settings is built on the background thread to read the uid. Any failure while
				// building the body returns null, which onPostExecute reports as a failed load.
				jsonPost.put("uid", new Settings(MyOrderActivity.this).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《CouponHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock.example/mqscreensec/api/vouchers/vouchersOrderList",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The task field is reset on every path, so a later idle scroll can retry the same
			// range.
			if (result == null) {
				Toast.makeText(MyOrderActivity.this, "网速不给力呀，获取数据失败",
						Toast.LENGTH_SHORT).show();
				cht = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// A response whose result is not "success" adds nothing and shows no message;
					// only the task field is reset.
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("vouchersOrderList");
						// An empty or missing array signals the end of the data: the has-more flag
						// goes false, and this group never requests again while the activity
						// lives.
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods coupon = new GeneralGoods();

								JSONObject jsonCoupon = array.getJSONObject(i);
								coupon.setOrderNumber(jsonCoupon
										.optString("orderNumber"));
								coupon.setEnterpriseName(jsonCoupon
										.optString("enterpriseName"));
								coupon.setVochersName(jsonCoupon
										.optString("vochersName"));
								coupon.setCount(jsonCoupon.optInt("count"));
								coupon.setCoin(jsonCoupon.optInt("costCoin"));
								coupon.setMoney(jsonCoupon
										.optString("costMoney"));
								// Only the first 19 characters of createTime are kept. A shorter
								// value throws and is reported by the catch; rows already added
								// from this batch stay in the list, but notifyDataSetChanged is
								// skipped.
								coupon.setCreateTime(jsonCoupon.optString(
										"createTime").substring(0, 19));
								coupon.setState(jsonCoupon.optInt("state"));
								coupon.setOrderType(jsonCoupon
										.optInt("orderType"));
								coupons.add(coupon);
							}
							adapter.notifyDataSetChanged();
						} else {// 没有更多数据了
							couponHasMore = false;
							Toast.makeText(MyOrderActivity.this, "没有更多数据了噢",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, "网速不给力呀，努力加载中",
							Toast.LENGTH_SHORT).show();
					Log.i("《CouponHistoryTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					// The field is cleared after success and after an exception alike.
					cht = null;
				}
			}
		}
	}

	/**
	 * Uses the same paging and reset rules as the voucher task, against the product order list. It
	 * sets no count or voucher name, which the product branch of getItemView does not print.
	 */
	private class ProductHistoryTask extends AsyncTask<Object, Object, String> {
		private Adapter adapter;
		private int start;
		private int end;

		public ProductHistoryTask(Adapter adapter) {
			this.adapter = adapter;
			// Index 1 of the adapter's array is the products list, so this is products.size().
			int count = adapter.getChildrenCount(1);
			if (count == 0) {
				start = 1;
				products.clear();
			} else {
				start = count + 1;
			}
			this.end = this.start + 9;
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();

			try {
				jsonPost.put("uid", new Settings(MyOrderActivity.this).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《ProductHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock.example/mqscreensec/api/product/productOrderList",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(MyOrderActivity.this, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
				pht = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("productOrderList");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods product = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								product.setEnterpriseName(jsonProduct
										.optString("enterpriseName"));
								product.setOrderNumber(jsonProduct
										.optString("orderNumber"));
								product.setCoin(jsonProduct.optInt("costCoin"));
								product.setMoney(jsonProduct
										.optString("costMoney"));
								product.setCreateTime(jsonProduct.optString(
										"createTime").substring(0, 19));
								product.setState(jsonProduct.optInt("state"));
								product.setOrderType(jsonProduct
										.optInt("orderType"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						} else {// 没有更多数据了
							productHasMore = false;
							Toast.makeText(MyOrderActivity.this, "没有更多数据了噢",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, "网速不给力呀，努力加载中",
							Toast.LENGTH_SHORT).show();
					Log.i("《ProductHistoryTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					pht = null;
				}
			}
		}
	}

	/**
	 * Uses the same paging as the other tasks. It maps title to the voucher-name field, shown as
	 * product name, and examineresult to intro, which no other task fills.
	 */
	private class WithdrawalHistoryTask extends
			AsyncTask<Object, Object, String> {

		private Adapter adapter;
		private int start;
		private int end;

		public WithdrawalHistoryTask(Adapter adapter) {
			this.adapter = adapter;
			int count = adapter.getChildrenCount(2);
			if (count == 0) {
				start = 1;
				withdrawals.clear();
			} else {
				start = count + 1;
			}
			this.end = this.start + 9;
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();

			try {
				jsonPost.put("uid", new Settings(MyOrderActivity.this).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《WithdrawalHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock.example/mqscreensec/api/exWithdrawals/exWithdrawalsOrderList",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(MyOrderActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				wht = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Unlike the voucher and product tasks, a non-success result here shows a
					// toast.
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("withdrawalsOrderList");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods coupon = new GeneralGoods();

								JSONObject jsonCoupon = array.getJSONObject(i);
								coupon.setOrderNumber(jsonCoupon
										.optString("orderNumber"));
								coupon.setVochersName(jsonCoupon
										.optString("title"));
								coupon.setCoin(jsonCoupon.optInt("costCoin"));
								coupon.setMoney(jsonCoupon
										.optString("costMoney"));
								coupon.setCreateTime(jsonCoupon.optString(
										"createTime").substring(0, 19));
								coupon.setState(jsonCoupon.optInt("state"));
								coupon.setIntro(jsonCoupon
										.optString("examineresult"));
								withdrawals.add(coupon);
							}
							adapter.notifyDataSetChanged();
						} else {// 没有更多数据了
							withdrawalHasMore = false;
							Toast.makeText(MyOrderActivity.this, "没有更多数据了噢",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MyOrderActivity.this, "网速不给力呀",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《WithdrawalHistoryTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					wht = null;
				}
			}
		}
	}

	/**
	 * Voucher rows open their detail with order number and creation time, and product rows with
	 * order number only; withdrawal rows open nothing. Returning false leaves the click
	 * unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		switch (groupPosition) {
		case 0:// 代金卷
			Intent intent = new Intent(this, CouponHistoryDetailActivity.class);
			intent.putExtra("orderNumber", coupons.get(childPosition)
					.getOrderNumber());
			intent.putExtra("createTime", coupons.get(childPosition)
					.getCreateTime());
			startActivity(intent);
			break;
		case 1:// 实物
			Intent intent1 = new Intent(this,
					ProductHistoryDetailActivity.class);
			intent1.putExtra("orderNumber", products.get(childPosition)
					.getOrderNumber());
			startActivity(intent1);
		}
		return false;
	}
	
}
