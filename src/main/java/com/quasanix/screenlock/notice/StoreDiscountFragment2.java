/*
 * Shows a pull-to-refresh list of store discount notices fetched from the server, and when one is
 * tapped opens the detail screen that matches its type. onCreateView builds the view once and
 * starts the first GetDiscountTask, and onRefresh starts later ones. Only one task runs at a time,
 * because getDiscountTask is cleared only when onPostExecute finishes. The task rebuilds the
 * shared notices list from the response, Adapter renders it through createItemView and
 * getItemView, and judgeEmpty then shows or hides the empty-state text.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.exchange.WithdrawalDetailActivity;
import com.quasanix.screenlock.store.StoreActivity3;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class StoreDiscountFragment2 extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	/**
	 * Filled only by GetDiscountTask.onPostExecute on the UI thread, while the adapter and
	 * onItemClick read it by index.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	private Adapter adapter;

	private View view;

	private XListView xListView;
	private TextView emptyText;
	/**
	 * Non-null while a load is in flight, and both onCreateView and onRefresh check it so they
	 * never start a second request.
	 */
	private GetDiscountTask getDiscountTask;
	/**
	 * Created only for the first load, when the fragment is visible; onPostExecute dismisses it if
	 * it is showing and drops it, so a later refresh never touches an old dialog.
	 */
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the view is recreated the same list,
		// adapter and loaded data are returned instead of being rebuilt and fetched again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_favorites2, null);

			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);

			// 初始化
			emptyText.setText("暂无优惠活动");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);

			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			xListView.setAdapter(adapter = new Adapter());
			// 设置刷新时间
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

			if (getDiscountTask == null) {
				// When the fragment is not marked visible to the user, the first load runs without
				// a dialog, so a hidden page does not block the screen.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}

				getDiscountTask = new GetDiscountTask();
				AsyncTaskCompat.executeParallel(getDiscountTask);
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is a row ahead of the data, so the list index is the position minus one;
		// tapping position 3 opens notices.get(2).
		if (position == 0) {
			return;
		}

		// The type comes from optInt, so a missing type reads as 0 and falls to default, and the
		// tap does nothing. Types 17 and 18 share the withdrawal detail screen, and type 20 passes
		// eid instead of id.
		switch (notices.get(position - 1).type) {
		case 15:
			Intent intentCoupon = new Intent(getActivity(), CouponDetailActivity2.class);
			intentCoupon.putExtra("vid", notices.get(position - 1).id);
			intentCoupon.putExtra("title", notices.get(position - 1).content);
			intentCoupon.putExtra("store", true);
			getActivity().startActivity(intentCoupon);
			break;
		case 16:
			Intent intentGood = new Intent(getActivity(), ProductDetailActivity.class);
			intentGood.putExtra("pid", notices.get(position - 1).id);
			intentGood.putExtra("title", notices.get(position - 1).content);
			intentGood.putExtra("store", true);
			getActivity().startActivity(intentGood);
			break;
		case 17:
		case 18:
			Intent intentRecharge = new Intent(getActivity(), WithdrawalDetailActivity.class);
			intentRecharge.putExtra("wid", notices.get(position - 1).id);
			getActivity().startActivity(intentRecharge);
			break;
		case 20:
			Intent intentStore = new Intent(getActivity(), StoreActivity3.class);
			intentStore.putExtra("eid", notices.get(position - 1).eid);
			getActivity().startActivity(intentStore);
			break;
		default:
			break;
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices == null ? 0 : notices.size();
		}

		@Override
		public Notice getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick works from the position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);

			return holder.convertView;
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView title;
		TextView date;
		TextView content;
	}

	/**
	 * Inflates a row only when the list has none to recycle and stores the holder as the view's
	 * tag; on reuse it reads the holder back, so findViewById runs once per row view.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getActivity(), R.layout.item_notice_push_second, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.convertView = convertView;
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.intro);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return holder;
	}

	/**
	 * Filled with optString and optInt, so an absent key reads as an empty string or 0 rather than
	 * failing the parse.
	 */
	private class Notice {
		String title;
		String date;
		String content;
		int type;
		int id;
		int eid;
	}

	private void getItemView(Notice notice, ViewHolder holder) {
		// Every row gets the same image; only the three texts change from notice to notice.
		holder.iv.setBackgroundResource(R.drawable.discount_notice_pic);
		holder.title.setText(notice.title);
		holder.date.setText(notice.date);
		holder.content.setText(notice.content);
	}

	private class GetDiscountTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// Posts an empty JSON object to the on-sales endpoint and hands the raw response
			// string, or null, to onPostExecute.
			return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/systemMsg/onsales", new JSONObject());
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs first so the pull header stops spinning whatever the outcome.
			xListView.stopRefresh();

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// This early return skips the finally block below, so it calls judgeEmpty and clears
			// the task itself to let the next refresh start.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				getDiscountTask = null;
				return;
			}

			try {
				JSONObject jsonResult = new JSONObject(result);
				String success = jsonResult.optString("result");
				// Only a "success" result replaces the list; any other result keeps the notices
				// from the last good load and just shows a toast.
				if ("success".equals(success)) {

					// 更新公告列表
					notices.clear();

					JSONArray array = jsonResult.optJSONArray("onsales");
					// A missing or empty onsales array still leaves the list cleared, so
					// judgeEmpty then shows the empty text.
					if (array != null && array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							Notice notice = new Notice();
							notice.title = array.getJSONObject(i).optString("enterpriseName");
							notice.date = array.getJSONObject(i).optString("createTime");
							notice.content = array.getJSONObject(i).optString("msg");
							notice.type = array.getJSONObject(i).optInt("type");
							notice.id = array.getJSONObject(i).optInt("id");
							notice.eid = array.getJSONObject(i).optInt("eid");

							notices.add(notice);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				Log.i("《GetDiscountTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Runs after success, failure or a parse exception, so the empty text always
				// matches the list and a new refresh can start.
				judgeEmpty();
				getDiscountTask = null;
			}
		}

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// While a load is still running, a new pull only stops the header animation, so pulls
		// never queue extra requests.
		if (getDiscountTask == null) {
			getDiscountTask = new GetDiscountTask();
			AsyncTaskCompat.executeParallel(getDiscountTask);
		} else {
			xListView.stopRefresh();
		}

		// 设置刷新时间
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/** 判断列表是否有内容 **/
	private void judgeEmpty() {
		if (notices.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

}
