/*
 * Collects a new address in a plain dialog and posts it, together with the stored uid, on a
 * background AddrTask. onClick reads and trims the input and starts the task only when the text is
 * non-empty. It dismisses the dialog in either case, so the task later reads the addr, context and
 * tv fields of a dialog that has already closed. On a "success" reply, both the passed-in TextView
 * and the local Settings receive the new address.
 */
package com.quasanix.screenlock.me.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

public class EditAddrDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**
	 * Set in onClick before the task starts, then read by both doInBackground and onPostExecute.
	 */
	private String addr;
	private Context context;
	/**
	 * Field initializers run after super(context), so getContext() already returns the dialog's
	 * Context here.
	 */
	private View view = View.inflate(getContext(), R.layout.account_addr, null);
	private TextView tv;

	public EditAddrDialog(Context context, TextView tv) {
		super(context);
		view.findViewById(R.id.btn_account_addr).setOnClickListener(this);
		setView(view, 0, 0, 0, 0);
		setCanceledOnTouchOutside(false);
		// 初始化
		this.context = context;
		this.tv = tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_addr:
			addr = ((EditText) view.findViewById(R.id.et_addr_input)).getText()
					.toString().trim();
			if (!TextUtils.isEmpty(addr)) {
				// Runs on the parallel executor, so this request does not queue behind other
				// AsyncTasks.
				AsyncTaskCompat.executeParallel(new AddrTask());
			}
			break;
		default:
			break;
		}

		dismiss();
	}

	private class AddrTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(context).getUid());
				jsonPost.put("address", addr);
			} catch (Exception e) {
				Log.i("《AddrTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON(
					"https://www.lockapp.example/mqscreensec/api/user/modifyUser",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, whether from a failed JSON build or from postJSON, shows a
			// slow-network toast. A reply whose "result" is neither "success" nor "failure" is
			// shown raw as the toast text.
			if (result == null && context != null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						tv.setText(addr);
						new Settings(context).modifyUserInfo("address", addr);
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					if (context != null) {
						Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT)
								.show();
					}
					Log.i("《AddrTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

}
