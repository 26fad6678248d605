/*
 * Shows one voucher's details and its comment list in a single ListView. The header view carries
 * the detail fields and a tab bar, and the list rows are comments. GetVouchersDetailTask and
 * GetCommentListTask post JSON with the intent's vid on background threads, then fill the header
 * or the shared Adapter on the UI thread. The selected tab decides whether the adapter exposes its
 * comments, and that flag also steers pull-to-refresh and scroll paging. The apply button only
 * acts once a successful detail load has stored the order Bundle.
 */
package com.quasanix.screenlock.exchange;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.obvalix.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeDetailActivity extends ListActivity implements
		RadioGroup.OnCheckedChangeListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	private SwipeRefreshLayout swip;
	private View header;
	/**
	 * Indicator under the tab bar. Its tag holds the tab view it last moved to, which is read as
	 * the start point of the next slide animation.
	 */
	private View tab_underLine;
	private Adapter adapter;
	/**
	 * Null until a detail response parses successfully. It then holds title, vid, exchangeCounts,
	 * and money and coin only when they are above zero, and is passed whole to
	 * CouponOrderActivity.
	 */
	private Bundle bundle;

	/**
	 * The header is added to the list before the adapter is set, which older platform versions
	 * require for header views. The underline is sized to screen width divided by tab count, e.g.
	 * 1080 px with three tabs gives 360 px. Details and the first comment page start loading in
	 * parallel right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		swip = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swip.setOnRefreshListener(this);
		header = View.inflate(this, R.layout.header_exchange_detail, null);
		((TextView) header.findViewById(R.id.title)).setText(getIntent()
				.getStringExtra("title"));
		RadioGroup tabs = (RadioGroup) header
				.findViewById(R.id.exchange_detail_tab);
		tabs.setOnCheckedChangeListener(this);
		tab_underLine = header.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		params.width = getResources().getDisplayMetrics().widthPixels
				/ tabCount;
		tab_underLine.setLayoutParams(params);
		getListView().addHeaderView(header);
		getListView().setOnScrollListener(this);
		setListAdapter(adapter = new Adapter());
		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);
		AsyncTaskCompat.executeParallel(new GetVouchersDetailTask());
		AsyncTaskCompat.executeParallel(new GetCommentListTask(1));
	}

	/**
	 * Reloads whichever part is visible. With the comments tab active, the comment list restarts
	 * from 1 and replaces the old array; otherwise the voucher detail is fetched again.
	 */
	public void onRefresh() {
		if (adapter.isEnable()) {
			AsyncTaskCompat.executeParallel(new GetCommentListTask(1));
		} else {
			AsyncTaskCompat.executeParallel(new GetVouchersDetailTask());
		}
	}

	/**
	 * Only exchange_tab_1 shows the detail block and hides comments; any other tab hides the
	 * detail and lets the adapter report its comments. The underline then slides from the
	 * previously selected tab's left edge to the new tab's left edge, starting from 0 on first use
	 * when no tag is set. setFillAfter keeps it at the end position after the 300 ms animation.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.exchange_tab_1:
			header.findViewById(R.id.good_detail).setVisibility(View.VISIBLE);
			adapter.setEnable(false);
			adapter.notifyDataSetChanged();
			break;
		default:
			header.findViewById(R.id.good_detail).setVisibility(View.GONE);
			adapter.setEnable(true);
			adapter.notifyDataSetChanged();
			break;
		}
		int fromX = 0;
		View tag = (View) tab_underLine.getTag();
		if (tag != null) {
			fromX = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toX = tag.getLeft();
		tab_underLine.setTag(tag);
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	/**
	 * Home finishes the activity, but the event still goes to the superclass, whose result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The apply button does nothing until bundle is set by a successful detail load; the order
	 * screen then receives every stored extra.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_exchange:
			if (bundle == null) {
				break;
			}
			Intent intent = new Intent(this, CouponOrderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Pages comments only while the comments tab is active and scrolling stops with the last row
	 * visible. The list view's count includes the header row, so the last position is compared
	 * against that. The next request starts at the adapter's comment count, e.g. 10 comments
	 * loaded gives start 10, end 20.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter.isEnable() && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			AsyncTaskCompat.executeParallel(new GetCommentListTask(adapter
					.getCount()));
		}
	}

	/**
	 * Paging is handled in onScrollStateChanged, so nothing is done per scroll event.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Fetches the voucher detail. A network or JSON error yields null, which onPostExecute reports
	 * with a slow-network toast.
	 */
	private class GetVouchersDetailTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... arg0) {
			JSONObject jsonPost = new JSONObject();
			String jsonResult = null;
			try {
				jsonPost.put("vid", getIntent().getStringExtra("vid"));
				jsonResult = HttpUtil
						.postJSON(
								"https://www.lockscreen-app.example/mqscreensec/api/vouchers/vouchersDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetVouchersDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) {
			swip.setRefreshing(false);
			// Filled locally and copied to the field only at the end of a successful parse, so a
			// failed or unsuccessful response keeps any earlier bundle.
			Bundle bundle = new Bundle();
			if (result == null) {
				Toast.makeText(ExchangeDetailActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						((TextView) header.findViewById(R.id.title))
								.setText(json.optString("title"));
						bundle.putString("title", json.optString("title"));
						bundle.putString("vid", json.optString("vid"));
						ImageView img = (ImageView) findViewById(R.id.img);
						ImageLoader.getInstance()
								.init(ExchangeDetailActivity.this)
								.get(json.optString("bigPic"), img);
						SpannableStringBuilder price = new SpannableStringBuilder();
						// Each price part is a label followed by the number, enlarged 1.6 times
						// and drawn in red, and is added only when above zero. With needMoney 5
						// and needCoin 20, the text reads: money label, 5, four spaces, coin
						// label, 20. With needMoney 0, only the coin part appears and the bundle
						// gets no money extra.
						int needMoney = json.optInt("needMoney");
						if (needMoney > 0) {
							price.append(getString(R.string.exchange_needMoney));
							SpannableString sp = new SpannableString(
									String.valueOf(needMoney));
							sp.setSpan(new RelativeSizeSpan(1.6f), 0,
									sp.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(0xFFFF3333), 0,
									sp.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
							bundle.putInt("money", needMoney);
						}
						int needCoin = json.optInt("needCoin");
						if (needCoin > 0) {
							if (price.length() > 0) {
								price.append("    ");
							}
							price.append(getString(R.string.exchange_needCoin));
							SpannableString sp = new SpannableString(
									String.valueOf(needCoin));
							sp.setSpan(new RelativeSizeSpan(1.6f), 0,
									sp.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(0xFFFF3333), 0,
									sp.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
							bundle.putInt("coin", needCoin);
						}
						((TextView) header.findViewById(R.id.price))
								.setText(price);
						// Every '0' character in the string resource becomes a %d placeholder.
						// exchangeCounts and isExchange then fill the first two placeholders, in
						// that order.
						String number = getString(R.string.exchange_number)
								.replace("0", "%d");
						number = String.format(number,
								json.optInt("exchangeCounts"),
								json.optInt("isExchange"));
						bundle.putInt("exchangeCounts",
								json.optInt("exchangeCounts"));
						((TextView) header.findViewById(R.id.number))
								.setText(number);
						((TextView) header.findViewById(R.id.intro))
								.setText(json.optString("intro"));
						// The null fallback separates a missing phone number from a present one. A
						// missing number shows '-' and makes the click listener return at once; a
						// present one opens the dialer with a tel: URI.
						String tel = json.optString("enterpriseTel", null);
						StringBuilder tels = new StringBuilder(
								getString(R.string.exchange_tel));
						if (tel != null) {
							tels.append(tel);
						} else {
							tels.append('-');
						}
						TextView tv_tel = (TextView) header
								.findViewById(R.id.tel);
						tv_tel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (tel == null) {
									return;
								}
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + tel));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								v.getContext().startActivity(intent);
							}
						});
						tv_tel.setText(tels);
						// A missing address likewise shows the label followed by '-'.
						String addr = json.optString("enterpriseAddress", null);
						if (addr != null) {
							addr = new StringBuilder(
									getString(R.string.exchange_addr)).append(
									addr).toString();
						} else {
							addr = new StringBuilder(
									getString(R.string.exchange_addr)).append(
									'-').toString();
						}
						((TextView) header.findViewById(R.id.addr))
								.setText(addr);
						ExchangeDetailActivity.this.bundle = bundle;
					} else {
						Toast.makeText(ExchangeDetailActivity.this,
								R.string.http_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ExchangeDetailActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loads a window of comments for the voucher. start comes from the caller, end is start + 10,
	 * and type is fixed at 15 in every request.
	 */
	private class GetCommentListTask extends AsyncTask<Object, Object, String> {
		private int start;

		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... arg0) {
			JSONObject jsonPost = new JSONObject();
			String jsonResult = null;
			try {
				jsonPost.put("vid", getIntent().getStringExtra("vid"));
				jsonPost.put("type", 15);
				jsonPost.put("start", start);
				jsonPost.put("end", start + 10);
				jsonResult = HttpUtil
						.postJSON(
								"https://www.lockscreen-app.example/mqscreensec/api/comment/commentList",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) {
			swip.setRefreshing(false);
			if (result == null) {
				Toast.makeText(ExchangeDetailActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						JSONArray array = json.optJSONArray("commentList");
						if (array != null) {
							// start 1 marks a first load or a refresh, so the response replaces
							// the list. Any other start appends each received item to the existing
							// array. A missing commentList leaves the adapter unchanged.
							if (start == 1) {
								adapter.array = array;
							} else {
								JSONArray array1 = adapter.array;
								for (int i = 0; i < array.length(); i++) {
									array1.put(array.opt(i));
								}
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(ExchangeDetailActivity.this,
								R.string.http_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ExchangeDetailActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetCommentListTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Holds the comment array that GetCommentListTask fills. Its enable flag is set by the tab
	 * selection.
	 */
	private class Adapter extends BaseAdapter {

		JSONArray array;

		boolean enable = false;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		/**
		 * Reports zero rows while disabled or before any comments arrive, so switching tabs hides
		 * the comments without dropping them.
		 */
		public int getCount() {
			return enable && array != null ? array.length() : 0;
		}

		public JSONObject getItem(int position) {
			return array.optJSONObject(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are inflated once and their TextViews cached in a ViewHolder tag. On each reuse
		 * they are refilled from the comment's content, createTime and userName.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_exchange_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.time);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			holder.content.setText(item.optString("content"));
			holder.createTime.setText(item.optString("createTime"));
			holder.userName.setText(item.optString("userName"));
			return convertView;
		}

	}

	private class ViewHolder {
		TextView content;
		TextView createTime;
		TextView userName;
	}

}
