/*
 * Sends one changed store field to the enterprise modify endpoint on a background thread, while a
 * progress dialog that ignores outside touches stays up. doInBackground builds a full record from
 * Settings and blanks the other text fields. It then writes the given name/value pair last, so it
 * replaces whichever default has the same key. onPostExecute dismisses the dialog and turns the
 * server's result field into a toast. On success the hosting activity finishes with RESULT_OK.
 */
package com.quasanix.screenlock.advertising.setings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

public class ModifyStoreInfoTask extends AsyncTask<Object, String, String> {
	private String name, value;
	private Activity activity;
	private ProgressDialog pd;

	public ModifyStoreInfoTask(final Activity activity, final String name,
			final String value) {
		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	@Override
	protected String doInBackground(final Object... param) {
		final Settings s = new Settings(activity);
		final JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("uid", s.getUid());
			final String eid = s.getUserInfo("eid");
			// eid and iid are stored as strings but sent as integers. An empty value is left out,
			// because parseInt would throw on it and end the request with null.
			if (!TextUtils.isEmpty(eid)) {
				jsonPost.put("eid", Integer.parseInt(eid));
			}
			jsonPost.put("city", s.getUserInfo("storeCity"));
			final String iid = s.getUserInfo("iid");
			if (!TextUtils.isEmpty(iid)) {
				jsonPost.put("iid", Integer.parseInt(iid));
			}
			jsonPost.put("ciids",  s.getUserInfo("ciids"));
			jsonPost.put("enterpriseName", "");
			jsonPost.put("tel", "");
			jsonPost.put("address", "");
			jsonPost.put("banner", "");
			jsonPost.put("intro", "");
			jsonPost.put("logo", "");
			jsonPost.put("qualification", "");
			jsonPost.put("commitment", "");
			jsonPost.put("workenvironmental", "");
			jsonPost.put("features", "");
			// Written last so it replaces the blank default; for example, name "tel" changes tel
			// from "" to value.
			jsonPost.put(name, value);
		} catch (Exception e) {
			Log.i("《ModifyStoreInfoTask》", "doInBackground");
			e.printStackTrace();
			return null;
		}
		return HttpUtil
				.postJSON(
						"https://www.screenlock-service.example/mqscreensec/api/enterprise/modifyEnterprise",
						jsonPost);
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(activity);
		pd.setMessage("提交中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		// A null result means the record could not be built or the post returned nothing. Any
		// other text is parsed, and a body that is not JSON falls into the catch.
		if (result == null && activity != null) {
			Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
		} else {
			try {
				final JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					Toast.makeText(activity, "提交申请成功", Toast.LENGTH_SHORT).show();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(activity, "提交申请失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if (activity != null) {
					Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				Log.i("《ModifyStoreInfoTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
}
