/*
 * Shows a monthly check-in calendar and lets the user check in for coins through a server.
 * onCreate builds the grid cells for the current month and starts CheckInHistoryTask. That task
 * fills sia with the day of month of each past check-in, marks the matching cells, lights gift
 * icons for the current run of consecutive days and may show a guide popup. Tapping the add-coin
 * view runs CheckInTask, which on success reloads the history, shows a result dialog and, for a
 * coin amount other than 2, a falling-flake popup. A registered CheckinListener is told whether
 * the check-in succeeded.
 */
package com.quasanix.screenlock.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Html;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.home.flake.FlakeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinActivity extends CustomActionBarActivity implements
		View.OnClickListener {
	/**
	 * Grid cells in order: seven weekday headers starting at Sunday, null blanks before the 1st,
	 * then the day numbers as strings.
	 */
	private List<String> list = new ArrayList<String>();
	private Adapter adapter;
	/**
	 * Maps each history entry's index to its day of month; the adapter looks only at the values.
	 */
	private SparseIntArray sia;
	/**
	 * Index of the cell just before day 1, so a cell's position minus this gives its day number.
	 */
	private int firstDateIndex;
	private TextView tv_count;
	private TextView tv_title;
	/**
	 * The current tasks; each is set back to null when its onPostExecute finishes.
	 */
	private CheckInHistoryTask cih_t;
	private CheckInTask ci_t;
	private CheckinListener listener;
	private FlakeView flakeView;
	/**
	 * Coin amount from the last successful check-in. The value 2 is the plain case, with no flakes
	 * and a dimmed dialog.
	 */
	private int coin = 2;
	/**
	 * Kept as the anchor view that both popups are shown against.
	 */
	private View parentView;
	private PopupWindow mPopWin = null, mGuidePpw = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills list and firstDateIndex before the grid's adapter reads them.
		initData();
		parentView = getLayoutInflater().inflate(R.layout.activity_checkin,
				null);
		setContentView(parentView);
		findViewById(R.id.checkin_addcoin).setOnClickListener(this);

		tv_count = (TextView) findViewById(R.id.title_count);
		tv_title = (TextView) findViewById(R.id.title);

		GridView grid = (GridView) findViewById(R.id.grid);
		// Starts empty, so no cell is checked until the history reply arrives.
		sia = new SparseIntArray();
		grid.setAdapter(adapter = new Adapter());
		cih_t = new CheckInHistoryTask();
		AsyncTaskCompat.executeParallel(cih_t);
	}

	/**
	 * Built lazily on the first check-in that returns a coin amount other than 2, then reused;
	 * onResume and onPause drive flakeView only once it exists.
	 */
	private void initFlakePpw() {
		flakeView = new FlakeView(this);
		RelativeLayout container = new RelativeLayout(this);
		container.setBackgroundColor(0x09900000);
		container.addView(flakeView);
		flakeView.addFlakes(8);

		mPopWin = new PopupWindow(getApplicationContext());
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWin.setContentView(container);
	}

	public void setListener(CheckinListener listener) {
		this.listener = listener;
	}

	private void initData() {
		String[] week = { "日", "一", "二", "三", "四", "五", "六" };
		for (String day : week) {
			list.add(day);
		}
		Calendar cal = Calendar.getInstance();
		// Moving to the 1st gives that day's weekday (1 = Sunday to 7 = Saturday), which is the
		// number of blank cells plus one.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int firstDay = cal.get(Calendar.DAY_OF_WEEK);

		// 添加空日期
		for (int i = 1; i < firstDay; i++) {
			list.add(null);
		}
		// Example: a month starting on Wednesday has DAY_OF_WEEK 4, so three blanks follow the
		// seven headers, firstDateIndex is 9 and position 10 shows day 1.
		firstDateIndex = list.size() - 1;
		int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= lastDate; i++) {
			list.add(String.valueOf(i));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_guide_cancel_button:
			if (mGuidePpw != null && mGuidePpw.isShowing())
				mGuidePpw.dismiss();
			break;
		case R.id.checkin_addcoin:
			ci_t = new CheckInTask();
			// Each tap starts a new task, and ci_t holds only the latest one.
			AsyncTaskCompat.executeParallel(ci_t);
			break;
		}
	}

	// 初始化新手指引
	private void initGuidePpw() {
		View view = getLayoutInflater().inflate(R.layout.ppw_checkin_guide,
				null);
		mGuidePpw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.img_guide_cancel_button).setOnClickListener(
				this);
		final TextView tvPrompt = (TextView) view
				.findViewById(R.id.tv_guide_prompt);
		tvPrompt.setText(Html
				.fromHtml("连续签到<font color='#ffff12'>5、10、15、20、25天</font>都可得一份<font color='#ffff12'>礼包</font>！"));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the flake popup first, then the guide popup, consuming the key; otherwise
		// the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopWin != null && mPopWin.isShowing()) {
				mPopWin.dismiss();
				return true;
			}
			if (mGuidePpw != null && mGuidePpw.isShowing()) {
				mGuidePpw.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flakeView != null) {
			flakeView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (flakeView != null) {
			flakeView.pause();
		}
	}

	private class Adapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public String getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		private boolean isChecked(int position) {
			// Converts the position to a day number and checks whether any history entry has that
			// day of month; header and blank cells give values of zero or less, which never match.
			int value = position - firstDateIndex;
			return sia.indexOfValue(value) != -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.li_dialog_checkin, null);
			}

			CheckedTextView tv = (CheckedTextView) convertView
					.findViewById(R.id.title);

			// The first seven cells are the weekday headers and get smaller grey text.
			if (position < 7) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setTextColor(0xff878787);
			}

			tv.setText(getItem(position));
			tv.setChecked(isChecked(position));
			// Checked cells switch to white text, overriding the header styling.
			if (isChecked(position)) {
				tv.setTextColor(0xffffffff);
			}
			return convertView;
		}
	}

	private class CheckInHistoryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(getApplicationContext());
			try {
				jsonPost.put("uid", settings.getUid());
			} catch (Exception e) {
				Log.i("《CheckInHistoryTask》", "doInBackground");
				e.printStackTrace();

				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/mqscreensec/api/checkin/history",
					jsonPost);
		}

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute and cannot be dismissed by touching outside
			// it.
			pd = new ProgressDialog(CheckinActivity.this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				String resultStatus = jsonResult.optString("result");
				if ("success".equals(resultStatus)) {

					JSONArray array = jsonResult.optJSONArray("data");
					if (array != null && array.length() != 0) {
						Calendar cal = Calendar.getInstance();
						for (int i = 0; i < array.length(); i++) {
							// Each entry is a millisecond timestamp; only its day of month is
							// kept, stored under its array index.
							cal.setTimeInMillis(array.getLong(i));
							int day = cal.get(Calendar.DAY_OF_MONTH);
							sia.put(i, day);
						}

						// The streak is counted only when the newest entry is today, walking back
						// while each pair of entries is one day apart. Example: days 3, 5, 6, 7
						// with today the 7th give 7-6 and 6-5 equal to 1, then 5-3 stops the run
						// at 3.
						if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == sia.get(array
								.length() - 1)) {
							int consecutiveDays = 1;
							for (int i = array.length() - 1; i > 0; i--) {
								if (sia.get(i) - sia.get(i - 1) == 1) {
									consecutiveDays++;
								} else {
									break;
								}
							}
							ImageView giftImg = (ImageView) findViewById(R.id.img_gift);
							ImageView giftImg1 = (ImageView) findViewById(R.id.img_gift1);
							ImageView giftImg2 = (ImageView) findViewById(R.id.img_gift2);
							ImageView giftImg3 = (ImageView) findViewById(R.id.img_gift3);
							ImageView giftImg4 = (ImageView) findViewById(R.id.img_gift4);
							// Icons light up cumulatively, so a 12-day run lights only the 5- and
							// 10-day gifts.
							if (consecutiveDays >= 5) {
								giftImg.setImageResource(R.drawable.ic_gift_pressed);
								if (consecutiveDays >= 10) {
									giftImg1.setImageResource(R.drawable.ic_gift1_pressed);
									if (consecutiveDays >= 15) {
										giftImg2.setImageResource(R.drawable.ic_gift2_pressed);
										if (consecutiveDays >= 20) {
											giftImg3.setImageResource(R.drawable.ic_gift3_pressed);
											if (consecutiveDays >= 25) {
												giftImg4.setImageResource(R.drawable.ic_gift4_pressed);
											}
										}
									}
								}
							}
						}
						tv_title.setText("您已累计签到：");
						// The count is the total number of history entries, not the streak.
						tv_count.setText(new StringBuilder(String
								.valueOf(array.length())).append("天")
								.toString());
						// Redraws the grid so isChecked sees the new sia values.
						adapter.notifyDataSetChanged();
					}
					// Read even when the history array is empty; the guide popup is created on
					// first use and then reused.
					boolean checkFirst = jsonResult.optBoolean("checkFirst");
					if (checkFirst) {
						if (mGuidePpw == null) {
							initGuidePpw();
						}
						mGuidePpw.showAtLocation(parentView, Gravity.CENTER, 0,
								0);
					}

				} else if ("failure".equals(resultStatus)) {
					String resultMsg = jsonResult.optString("msg");
					Toast.makeText(getApplicationContext(), resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// An unexpected status shows the raw reply text.
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《CheckInHistoryTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Runs on every path after the null check, including parse failures.
				cih_t = null;
			}
		}
	}

	private class CheckInTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(getApplicationContext());
			try {
				jsonPost.put("uid", settings.getUid());
			} catch (Exception e) {
				Log.i("《CheckInTask》", "doInBackground");
				e.printStackTrace();

				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/mqscreensec/api/checkin/do", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ci_t = null;
				return;
			}
			boolean success = false;
			try {
				JSONObject jsonResult = new JSONObject(result);
				String resultStatus = jsonResult.optString("result");
				if ("success".equals(resultStatus)) {

					// A fresh history request reloads the grid and gift icons so they include this
					// check-in.
					cih_t = new CheckInHistoryTask();
					AsyncTaskCompat.executeParallel(cih_t);
					success = true;
					// Must be set before WithdrawalTipsDialog is built, because its constructor
					// reads coin to choose the dim amount; a missing field reads as 0 and so also
					// shows the flakes.
					coin = jsonResult.optInt("coin");
					if (coin != 2) {
						if (mPopWin == null) {
							initFlakePpw();
						}
						mPopWin.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
					WithdrawalTipsDialog wtd = new WithdrawalTipsDialog("获得"
							+ coin + "银元");
					wtd.show();

				} else if ("failure".equals(resultStatus)) {
					String resultMsg = jsonResult.optString("msg");
					WithdrawalTipsDialog wtd = new WithdrawalTipsDialog(
							resultMsg);
					wtd.show();
				} else {
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《CheckInTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				ci_t = null;
			}

			// Reached for every non-null reply after the finally block; success is true only once
			// a "success" status was read and the history reload started.
			if (listener != null)
				listener.onCheckinResult(success);
		}
	}

	public interface CheckinListener {
		public void onCheckinResult(boolean success);
	}

	private class WithdrawalTipsDialog extends Dialog implements
			View.OnClickListener {
		public WithdrawalTipsDialog(String updateMsg) {
			// Uses the platform dialog theme with a transparent window background, and its width
			// comes from the tips_width dimension.
			super(CheckinActivity.this, android.R.style.Theme_Dialog);
			final View view = View.inflate(getApplicationContext(),
					R.layout.add_coin, null);
			final TextView title = (TextView) view
					.findViewById(R.id.updateMsg);
			title.setText(updateMsg);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			this.setContentView(view);
			this.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// With a coin amount other than 2, dimAmount 0 leaves the window behind undimmed while
			// the flake popup is showing.
			if (coin != 2)
				lp.dimAmount = 0;
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				this.dismiss();
				if (mPopWin != null && mPopWin.isShowing())
					mPopWin.dismiss();
				break;
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Any key released in the dialog also closes the flake popup before the default dialog
			// handling runs.
			if (mPopWin != null && mPopWin.isShowing())
				mPopWin.dismiss();
			return super.onKeyUp(keyCode, event);
		}
	}
}
