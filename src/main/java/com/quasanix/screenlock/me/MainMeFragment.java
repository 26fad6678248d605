/*
 * Shows the signed-in user's account summary and routes taps on its entries to other screens.
 * onCreateView reads the stored uid, inflates the layout and registers this fragment as click
 * listener. onResume starts UserMsgTask, which posts the uid to the userMsg endpoint and fills in
 * nickname, cash and coin balances and the avatar. Tapping tv10 runs UserMsgTask2 against the same
 * endpoint and reads eid and entState to decide whether the merchant home screen may open. The umt
 * and umt2 fields are in-flight guards: non-null while their task runs, set back to null when it
 * finishes.
 */
package com.quasanix.screenlock.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.quasanix.screenlock.me.account.AccountActivity;
import com.quasanix.screenlock.me.account.AccountPhotoActivity;
import com.quasanix.screenlock.me.business.BusinessHomeActivity;
import com.quasanix.screenlock.me.favorites.FavoritesActivity;
import com.quasanix.screenlock.me.order.MyOrderActivity;
import com.quasanix.screenlock.me.redpackage.MyRedPackageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MainMeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Read once in onCreateView; both tasks post this value, so a uid change in Settings is seen
	 * only after the view is recreated.
	 */
	private String uid;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		uid = new Settings(getActivity()).getUid();

		view = LayoutInflater.from(getActivity()).inflate(R.layout.account_mini, null);
		view.findViewById(R.id.iv).setOnClickListener(this);
		// Every id in this array, plus iv, is routed to onClick, which dispatches on the view id.
		int [] ids = new int[]{R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv3,R.id.tv4,R.id.tv9,R.id.tv10,R.id.tv11};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A non-null umt means a request is still running, so repeated resumes do not stack
		// requests; executeParallel runs it on the thread-pool executor rather than the serial
		// one.
		if (umt == null) {
			umt = new UserMsgTask();
			AsyncTaskCompat.executeParallel(umt);
		}
		// Paired with onPageEnd in onPause so the analytics library can measure time spent on this
		// page.
		MobclickAgent.onPageStart("MeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeFragment");
	}

	@Override
	public void onClick(View v) {
		// Every case except iv and tv10 logs an analytics event before starting its activity.
		switch (v.getId()) {
		case R.id.tv1:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "15");
			startActivity(new Intent(getActivity(), AccountActivity.class));
			break;
		case R.id.tv2:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "17");
			startActivity(new Intent(getActivity(),MyOrderActivity.class));
			break;
		case R.id.tv3:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "18");
			startActivity(new Intent(getActivity(), BalanceHistoryActivity.class));
			break;
		case R.id.iv:
			startActivity(new Intent(getActivity(), AccountPhotoActivity.class));
			break;
		case R.id.tv4:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "19");
			startActivity(new Intent(getActivity(), FavoritesActivity.class));
			break;
		case R.id.tv9:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "16");
			startActivity(new Intent(getActivity(),MyRedPackageActivity.class));
			break;
		case R.id.tv10:
			// Ignores further taps while a merchant check is running; umt2 is reset at the end of
			// UserMsgTask2.onPostExecute.
			if (umt2 == null) {
				umt2 = new UserMsgTask2();
				AsyncTaskCompat.executeParallel(umt2);
			}
			break;
		case R.id.tv11:
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "20");
			startActivity(new Intent(getActivity(), CharitableWebActivity.class));
			break;
		}
	}

	/***************************** 获取userMsg *****************************/
	private UserMsgTask umt;

	/**
	 * Fetches the user profile in the background and applies it to the view on the UI thread.
	 */
	@SuppressWarnings("unused")
	private class UserMsgTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			// The request body is a single field, {"uid": uid}; returning null here sends
			// onPostExecute down its failed-request path.
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("《UserMsgTask》", "doInBackground");
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/user/userMsg", jsonPost);
		}

		/**
		 * Runs on the UI thread and branches on the response's "result" field: success, failure,
		 * noUser, or any other value, for which the whole response body is shown.
		 */
		protected void onPostExecute(String result) {
			if(result == null && getActivity() != null){
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				umt = null;
				return;
			}
			
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// Avatar display and caching happen only when headPortrait is non-empty;
					// nickname and both balances are set on every success.
					if(!TextUtils.isEmpty(jsonResult.optString("headPortrait"))) {
						
						if(TextUtils.isEmpty(jsonResult.optString("headPortrait"))) {
							((CircularImageView) view.findViewById(R.id.iv)).setImageResource(R.drawable.others);
						} else {
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.displayImage(jsonResult.optString("headPortrait"), (CircularImageView) view.findViewById(R.id.iv));
						}
						Settings setting = new Settings(getActivity());
						// Persists the avatar URL and the wxpay value through Settings along with
						// the avatar update.
						setting.modifyUserInfo("headimgurl", jsonResult.optString("headPortrait"));
						setting.modifyUserInfo("wxpay", jsonResult.optString("wxpay"));
					}
					((TextView) view.findViewById(R.id.nickname)).setText(jsonResult.optString("nickname"));
					((TextView) view.findViewById(R.id.money_count))
							.setText("现金余额：" + jsonResult.optString("money") + "元");
					((TextView) view.findViewById(R.id.coin_count))
							.setText("银元余额：" + jsonResult.optString("coin") + "个");
				} else if ("failure".equals(jsonResult.optString("result"))
						&& getActivity() != null) {
					Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
				} else if ("noUser".equals(jsonResult.optString("result"))
						&& getActivity() != null) {
					Toast.makeText(getActivity(), "找不到该用户", Toast.LENGTH_SHORT).show();
				} else if (getActivity() != null){
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if(getActivity() != null){
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				} 
				Log.i("《UserMsgTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Cleared whether parsing succeeded or threw, so the next onResume can fetch
				// again.
				umt = null;
			}
		}
	}
	
	/***************************** 判断是否是商家 *****************************/
	private UserMsgTask2 umt2;

	/**
	 * Repeats the profile request behind a progress dialog but uses eid and entState to decide
	 * merchant access.
	 */
	private class UserMsgTask2 extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the request starts; touches outside the dialog do
			// not close it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("商家验证中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("《UserMsgTask》", "doInBackground");
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/user/userMsg", jsonPost);
		}
		
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branching, so it goes away on every outcome.
			if(pd != null && pd.isShowing()){
				pd.dismiss();
				pd = null;
			}
			
			if(result == null && getActivity() != null){
				Toast.makeText(getActivity(), "连接服务器失败，错误码UserMsgTask01", Toast.LENGTH_SHORT).show();
				umt2 = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// optInt gives 0 for a missing or non-numeric eid, so such a response is
					// treated the same as a user with no merchant record.
					if(jsonResult.optInt("eid") == 0){
						Toast.makeText(getActivity(), "您还不是商家，请与我们的工作人员联系，申请注册商家", Toast.LENGTH_LONG).show();
					}else{
						// entState 0 (also a missing value) shows the pending message, 1 or 3
						// saves eid and opens BusinessHomeActivity, 2 shows the rejection message,
						// and any other value does nothing; e.g. eid 42 with entState 3 stores
						// "42" and opens the merchant home.
						switch (jsonResult.optInt("entState")) {
						case 0:
							Toast.makeText(getActivity(), "您的申请还在审核中", Toast.LENGTH_LONG).show();
							break;
						case 1:
						case 3:
							Settings settings = new Settings(getActivity());
							settings.modifyUserInfo("eid", String.valueOf(jsonResult.optInt("eid")));
							startActivity(new Intent(getActivity(), BusinessHomeActivity.class));
							break;
						case 2:
							Toast.makeText(getActivity(), "您的申请不通过，请与我们的工作人员联系", Toast.LENGTH_LONG).show();
							break;
						}
					}
				} else if ("failure".equals(jsonResult.optString("result"))
						&& getActivity() != null) {
					Toast.makeText(getActivity(), "验证失败", Toast.LENGTH_SHORT).show();
				} else if (getActivity() != null){
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if(getActivity() != null){
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				} 
				Log.i("《UserMsgTask》", "onPostExecute");
				e.printStackTrace();
			}
			// Reset after every path, so tv10 can start a new check.
			umt2 = null;
		}
	}
	
	
}
