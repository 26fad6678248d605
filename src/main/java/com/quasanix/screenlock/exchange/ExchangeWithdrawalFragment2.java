/*
 * Shows the same paged list of withdrawal-exchange offers as a standalone fragment built on an
 * XListView with pull-to-refresh and pull-to-load-more. The inflated view is kept in a field, so
 * layout, adapter and first load are set up only on the first onCreateView call. The single
 * WithdrawTask field gates refresh and load-more so only one request runs at a time. isRefresh
 * tells that task whether to request rows 1 to 10 and replace the list, or request the next ten
 * and append. After each response the empty-text view is shown or hidden, and load-more is enabled
 * only when the last page came back full.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeWithdrawalFragment2 extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Context context;
	private View parentView;

	private Adapter adapter;
	private XListView xListView;
	private TextView emptyText;
	private ImageLoader loader = ImageLoader.getInstance();

	private WithdrawTask task;
	private ProgressDialog pd;
	private List<GeneralGoods> withdrawals = new ArrayList<GeneralGoods>();
	private boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls parentView is already set, so the same view is returned and no second
		// first load starts.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_exchange, null);
			context = getActivity().getApplicationContext();

			parentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);

			xListView = (XListView) parentView.findViewById(R.id.xListView);
			emptyText = (TextView) parentView.findViewById(R.id.empty_text);
			emptyText.setText("没筛选到合适的提现兑换");
			adapter = new Adapter();
			xListView.setAdapter(adapter);
			xListView.setPullRefreshEnable(true);
			// Load-more stays off until a response delivers a full page of ten rows.
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			// 动态添加一个透明的底部占位View，高度约为底部Tab栏的高度，
			// 使ListView的条目不被底部的Tab栏挡住
			View footer = new FrameLayout(getActivity());
			int footerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.main_tab_height);
			// The transparent footer is 98% of main_tab_height tall; it is added as
			// non-selectable, so taps on it are not treated as item clicks.
			footerHeight = (int) (footerHeight * 0.98f);
			footer.setPadding(0, footerHeight, 0, 0);
			xListView.addFooterView(footer, null, false);

			// 首次加载数据
			if (task == null) {

				// The dialog appears only when the fragment is marked visible to the user, but the
				// task starts either way; onPostExecute dismisses the dialog if one exists.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}

				task = new WithdrawTask();
				AsyncTaskCompat.executeParallel(task);
			}
		}
		return parentView;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exchange_money, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.withdrawalName = (TextView) convertView.findViewById(R.id.withdrawalName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	protected void getItemView(GeneralGoods withdrawal, ViewHolder holder) {
		loader.displayImage(withdrawal.getSmallPic(), holder.siv);
		holder.withdrawalName.setText(withdrawal.getVochersName());
		holder.intro.setText(withdrawal.getIntro());

		// The price shows the needed amount and then a grey struck-through amount one higher:
		// needMoney "50" reads "￥50  ￥51". needMoney must parse as a decimal, or BigDecimal throws
		// while the row is drawn.
		SpannableString sp = new SpannableString("￥"
				+ new BigDecimal(withdrawal.getMoney()).add(new BigDecimal("1")));
		int l = sp.length();
		sp.setSpan(new StrikethroughSpan(), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new RelativeSizeSpan(1.0f), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(0xff999999), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder sb = new SpannableStringBuilder("￥" + withdrawal.getMoney() + "  ");
		sb.append(sp);

		holder.price.setText(sb);

	}

	private void judgeEmpty() {
		// Checked after each response, so the empty text is visible exactly when no rows are held.
		if (withdrawals.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// While a task runs, a refresh only stops the indicator; the refresh-time label is updated
		// in both cases.
		if (task == null) {
			isRefresh = true;
			task = new WithdrawTask();
			AsyncTaskCompat.executeParallel(task);
		} else {
			xListView.stopRefresh();
		}

		// 设置刷新时间
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		// Same gating as onRefresh; isRefresh false makes the task ask for the rows after those
		// already held.
		if (task == null) {
			isRefresh = false;
			task = new WithdrawTask();
			AsyncTaskCompat.executeParallel(task);
		} else {
			xListView.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is treated as a non-data row and later positions shift down by one, so
		// tapping position 3 opens withdrawals index 2.
		if (position > 0) {
			Intent intent = new Intent(context, WithdrawalDetailActivity2.class);
			intent.putExtra("wid", withdrawals.get(position - 1).getGid());
			startActivity(intent);
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return withdrawals == null ? 0 : withdrawals.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return withdrawals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	private class WithdrawTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			int start, end;
			try {
				if (isRefresh) {
					start = 1;
					end = 10;
				} else {
					// Numbering is 1-based and inclusive, so with 10 rows held the request is
					// 11..20.
					int count = adapter.getCount();
					start = (count == 0 ? 1 : count + 1);
					end = start + 9;
				}

				jsonPost.put("start", start);
				jsonPost.put("end", end);

			} catch (Exception e) {
				Log.i("《WithdrawTask》", "JSONException");
				e.printStackTrace();
				return null;
			}

			String url = "https://api.screenlock.example/mqscreensec/api/exWithdrawals/exWithdrawalsList";
			return HttpUtil.postJSON(url, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped on every result, because one task class serves both
			// gestures.
			xListView.stopRefresh();
			xListView.stopLoadMore();

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// The failure branch runs only while the fragment is still attached to an activity.
			if (result == null && getActivity() != null) {
				judgeEmpty();
				Toast.makeText(context, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {

						// 解析数据
						JSONArray array = jsonResult.optJSONArray("withdrawalsOrderList");
						if (array != null && array.length() != 0) {
							// Old rows are cleared only when a refresh returns a non-empty page,
							// so an empty refresh keeps the current list.
							if (withdrawals != null && withdrawals.size() > 0 && isRefresh) {
								withdrawals.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods withdrawal = new GeneralGoods();
								JSONObject jsonWithdrawal = array.getJSONObject(i);
								String smallPic = jsonWithdrawal
										.optString("smallPic");
								String introName = jsonWithdrawal.optString("title");
								String intro = jsonWithdrawal.optString("intro");
								String money = jsonWithdrawal.optString("needMoney");
								int gid = jsonWithdrawal.optInt("wid");

								withdrawal.setSmallPic(smallPic);
								withdrawal.setVochersName(introName);
								withdrawal.setIntro(intro);
								withdrawal.setMoney(money);
								withdrawal.setGid(gid);

								withdrawals.add(withdrawal);
							}
							//判断能不能加载更多
							if(array.length()<10){
								xListView.setPullLoadEnable(false);
							}else{
								xListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
							// Returning from inside the try still runs the finally block, so the
							// empty check and the task release also happen on success.
							return;
						} else {
							// An empty page disables load-more. The toast appears only for
							// load-more, so an empty refresh stays silent.
							if(!isRefresh && getActivity()!=null)
							 Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
							xListView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
					Log.i("《WithdrawTask》", "JSONException");
					e.printStackTrace();
				}finally{
					// Runs for every outcome of this branch (success, empty page, non-success
					// result or parse failure), so the slot is always freed for the next gesture.
					judgeEmpty();
					task = null;
				}
			}
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView withdrawalName;
		TextView price;
		TextView intro;
	}
}
