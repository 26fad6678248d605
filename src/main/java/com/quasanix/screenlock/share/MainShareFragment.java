/*
 * Builds the share screen, which shows the user's invite code, a QR code image and referral
 * totals. The QR code is decoded from a cached file when one exists, and otherwise QRcodeTask is
 * started. SubordinatesTask fills in the referral totals. The share button opens a dialog whose
 * rows come from MyAdapter, pairing the share_types string array with icons. Picking position 2
 * constructs WButils, and picking position 5 opens an SMS composer carrying the invite code.
 * inviteCode is set in onCreateView and read later by the dialog's click handler, so the dialog
 * relies on the view having been created first.
 */
package com.quasanix.screenlock.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.util.share.Constants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面分享模块
 */
@SuppressLint("InflateParams")
public class MainShareFragment extends Fragment implements View.OnClickListener {

	/**
	 * Dialog labels; the length sets the adapter's item count, so it must not exceed the six icons
	 * in MyAdapter.images or getView indexes past them.
	 */
	private String[] names;
	private MyAdapter adapter;

	/**
	 * Read from Settings in onCreateView and appended to the SMS body in the share dialog.
	 */
	private String inviteCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_share, null, false);

		names = getResources().getStringArray(R.array.share_types);
		adapter = new MyAdapter();

		// 监听分享
		((Button) view.findViewById(R.id.btn_fragment_share)).setOnClickListener(this);

		// 我的邀请码
		inviteCode = new Settings(getActivity()).getUserInfo("inviteCode");
		((TextView) view.findViewById(R.id.tv_share_myinvitation)).setText(inviteCode);
		
		// 二维码：有缓存文件则直接显示，否则生成
		ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		Settings settings = new Settings(getActivity());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		// The cached QR code is named after the user id in the app's files directory, e.g. uid 42
		// gives 42.jpg. Whether this file exists decides between decoding it and starting
		// QRcodeTask.
		File file = new File(getActivity().getFilesDir() + "/" + settings.getUid() +".jpg" );
		if (file.exists()) {
			// Only on the cached path is Constants.WX_URL set here, from the stored shareLink
			// value.
			Constants.WX_URL=new Settings(getActivity()).getUserInfo("shareLink");
			Bitmap bitmap = BitmapFactory.decodeFile(file.toString(), opts);
			iv_qrcode.setImageBitmap(bitmap);
		} else {
			// THREAD_POOL_EXECUTOR lets this task run alongside SubordinatesTask instead of
			// queuing behind it on AsyncTask's serial default executor.
			new QRcodeTask(getActivity(),iv_qrcode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
			
		
		// 查询下级
		new SubordinatesTask(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fragment_share:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// which is the clicked row's position, the same index used for names and images in
			// MyAdapter.
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Position 2 only constructs WButils with the activity; the instance is not
					// kept.
					case 2:
						new WButils(MainShareFragment.this.getActivity());
						break;
					case 5:
						// An empty smsto: recipient lets the user pick the contact, while the body
						// is prefilled and ends with the invite code. Positions other than 2 and 5
						// do nothing.
						Uri uri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", "推荐您下载一款应用，名称叫：乐享锁屏http://www.lockapp.example/screen/qspdownload.jsp注册时填写我的邀请码" + inviteCode);
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			});
			builder.show();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private int[] images = { R.drawable.share_friend, R.drawable.share_wechat, R.drawable.share_weibo, R.drawable.share_qq, R.drawable.share_qzone, R.drawable.share_sms };

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View view = View.inflate(getActivity(), R.layout.li_fragment_share_dialog, null);
			ImageView iv_item = (ImageView) view.findViewById(R.id.iv_fragment_share);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_fragment_share);
			tv_item.setText(names[position]);
			iv_item.setImageResource(images[position]);
			return view;
		}
	}

	/**
	 * 请求用户共邀请人数和共奖励
	 */
	private class SubordinatesTask extends AsyncTask<Object, Object, String> {

		/**
		 * Root view of the fragment, used for a Context in the background and for finding the
		 * result TextViews afterward.
		 */
		private View view;

		public SubordinatesTask(View view) {
			this.view = view;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(view.getContext());

			try {
				// The request body is {"uid": <uid>}; if put throws, the request is still sent
				// with an empty object.
				jsonPost.put("uid", settings.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《SubordinatesTask》", "JSONException");
				Toast.makeText(MainShareFragment.this.getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
			}
			// The response string goes to onPostExecute; a null result makes it skip updating the
			// view entirely.
			return HttpUtil.postJSON("https://www.lockapp.example/screen/api/user/subordinates", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("《SubordinatesTask》", "onPostExecute result：" + result);
			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);

					// Each field falls back to a zero default when absent, so a partial response
					// still fills every label.
					String extensionMoney = jsonResult.optString("extensionMoney", "0.00");
					int directsubordinates = jsonResult.optInt("directsubordinates", 0);
					int indirectsubordinates = jsonResult.optInt("indirectsubordinates", 0);
					String dreward = jsonResult.optString("dreward", "0.00");
					String ireward = jsonResult.optString("ireward", "0.00");
					String dpercentage = jsonResult.optString("dpercentage", "0%");
					String ipercentage = jsonResult.optString("ipercentage", "0%");

					// 补全.00|.?0
					int i = new StringBuilder(dreward).indexOf(".");
					// Pads money to two decimals. "12" has no dot (i = -1) and becomes "12.00".
					// "12.5" has i = 2 and length 4 = i + 2, so it becomes "12.50". "12.50" is
					// unchanged. After the first branch the second cannot fire, because i + 2 is
					// then 1.
					if (i == -1) {
						dreward += ".00";
					}
					if (i + 2 == dreward.length()) {
						dreward += "0";
					}

					((TextView) view.findViewById(R.id.share_left)).setText("直接朋友人数：" + directsubordinates);
					((TextView) view.findViewById(R.id.dreward)).setText("直接朋友提成：" + dreward);
					((TextView) view.findViewById(R.id.dpercentage)).setText("直接朋友奖励：" + dpercentage);

					// 补全.00|.?0
					i = new StringBuilder(ireward).indexOf(".");
					// Same two-decimal padding as for dreward, applied to ireward.
					if (i == -1) {
						ireward += ".00";
					}
					if (i + 2 == ireward.length()) {
						ireward += "0";
					}

					((TextView) view.findViewById(R.id.share_right)).setText("间接朋友人数：" + indirectsubordinates);
					((TextView) view.findViewById(R.id.ireward)).setText("间接朋友提成：" + ireward);
					((TextView) view.findViewById(R.id.ipercentage)).setText("间接朋友奖励：" + ipercentage);

					// 补全.00|.?0
					i = new StringBuilder(extensionMoney).indexOf(".");
					// Same padding again for extensionMoney, which is shown as the overall total.
					if (i == -1) {
						extensionMoney += ".00";
					}
					if (i + 2 == extensionMoney.length()) {
						extensionMoney += "0";
					}

					((TextView) view.findViewById(R.id.tv_subordinates_totals)).setText(extensionMoney);

				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or view error shows the slow-network toast and leaves the labels
					// that were not yet set as they were.
					Toast.makeText(MainShareFragment.this.getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
