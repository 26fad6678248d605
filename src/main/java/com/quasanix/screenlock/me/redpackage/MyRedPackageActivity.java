/*
 * Shows the user's red-package total and links to related screens. A RedPackageTask posts the
 * stored user id as JSON and writes the returned amount into tv1. It runs on every resume and on
 * pull-to-refresh. The rpt field is the one in-flight guard shared by onResume, onRefresh and the
 * task itself; the task clears it when it finishes so the next trigger can reload. Clicks on tv2
 * to tv6 open other activities, and tv2 first checks that the profile is complete.
 */
package com.quasanix.screenlock.me.redpackage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.AccountCheck;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;

import org.json.JSONObject;

public class MyRedPackageActivity extends CustomActionBarActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private AccountCheck mAccountCheck;
	/**
	 * Non-null only while a total load is running; onPostExecute clears it on every path.
	 */
	private RedPackageTask rpt;
	private SwipeRefreshLayout swipe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_red_package);

		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);

		// Each of these rows is routed to onClick, which branches on the view id.
		int[] ids = new int[] { R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6 };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		if (rpt == null) {
			// Starts a fresh total load each time the screen comes back, unless an earlier one is
			// still running.
			AsyncTaskCompat.executeParallel(rpt = new RedPackageTask());
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv2:
			Settings settings = new Settings(getApplicationContext());
			String mobilecheck = settings.getUserInfo("mobilecheck");
			String headimgurl = settings.getUserInfo("headimgurl");
			String nickname = settings.getUserInfo("nickname");
			String mobile = settings.getUserInfo("mobile");
			String address = settings.getUserInfo("address");
			String sex = settings.getUserInfo("sex");
			String birthday = settings.getUserInfo("birthday");
			// Any empty profile field, or a sex value of "其他", counts as incomplete and shows the
			// account-check dialog instead of opening the order screen.
			if (TextUtils.isEmpty(mobilecheck) || TextUtils.isEmpty(headimgurl) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(address) || TextUtils.isEmpty(sex) || "其他".equals(sex) || TextUtils.isEmpty(birthday)) {
				// The dialog is created on the first incomplete click and reused after that.
				if (mAccountCheck == null) {
					mAccountCheck = new AccountCheck(this);
				}
				mAccountCheck.show();
			} else {
				startActivity(new Intent(getApplicationContext(), DiscountedOrderActivity2.class));
			}
			break;
		case R.id.tv3:
			startActivity(new Intent(getApplicationContext(), DiscountedHistoryActivity2.class));
			break;
		case R.id.tv4:
			startActivity(new Intent(getApplicationContext(), RedPackageHistoryActivity.class));
			break;
		case R.id.tv5:
			startActivity(new Intent(getApplicationContext(), RedPackageShareActivity.class));
			break;
		case R.id.tv6:
			Intent intent = new Intent(getApplicationContext(), SystemNoticeWebActivity.class);
			intent.putExtra("url", 7);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (rpt == null) {
			rpt = new RedPackageTask();
			AsyncTaskCompat.executeParallel(rpt);
		} else {
			// A load is already running, so only the spinner is stopped; that task's onPostExecute
			// still updates the total.
			if (swipe != null) swipe.setRefreshing(false);
		}
	}

	private class RedPackageTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("userid", new Settings(MyRedPackageActivity.this.getApplicationContext()).getUid());
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("《RedPackageTask》", "doInBackground");
				// A null result is reported by onPostExecute with the same message as a network
				// failure.
				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/mqscreensec/api/draw/totalRpMoney", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the pull-to-refresh spinner on every outcome, including loads started from
			// onResume.
			if (swipe != null) swipe.setRefreshing(false);
			if (result == null) {
				Toast.makeText(MyRedPackageActivity.this.getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				rpt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Only "success" updates tv1, with rpmoney placed between the label and the
					// unit. The other result codes only show a toast, and an unknown code toasts
					// the raw response body.
					if ("success".equals(jsonResult.optString("result"))) {
						((TextView) findViewById(R.id.tv1)).setText(new StringBuilder("红包金额：").append(jsonResult.optString("rpmoney")).append("元"));
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
					} else {
						if ("noUser".equals(jsonResult.optString("result"))) {
							Toast.makeText(getApplicationContext(), "找不到该用户", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Unparseable JSON is reported with the same message as a null response.
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《RedPackageTask》", "onPostExecute");
					e.printStackTrace();
				}
				rpt = null;
			}
		}
	}
}
