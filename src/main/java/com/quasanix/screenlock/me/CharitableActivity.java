/*
 * Fetches the current user's donation record in the background once the screen is created and
 * fills in a logo, a greeting, the total amount, a slogan and a rule from the JSON reply. A
 * progress dialog covers the request from onPreExecute until onPostExecute. A null reply, a reply
 * whose result field is not "success", and a reply that cannot be parsed each end in a toast
 * instead of the filled-in page.
 */
package com.quasanix.screenlock.me;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CharitableActivity extends CustomActionBarActivity {
	private TextView title, money, slogan, rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charitable);

		title = (TextView) findViewById(R.id.title);
		money = (TextView) findViewById(R.id.money);
		slogan = (TextView) findViewById(R.id.slogan);
		rule = (TextView) findViewById(R.id.rule);

		// executeParallel runs the task on the thread-pool executor rather than behind other tasks
		// on the serial queue.
		AsyncTaskCompat.executeParallel(new CharitableTask());
	}

	private class CharitableTask extends AsyncTask<Object, Object, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// The dialog is created and shown on the UI thread before the request starts, and
			// onPostExecute dismisses it whatever the outcome.
			pd = new ProgressDialog(CharitableActivity.this);
			pd.setMessage("搜索中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// If the request body cannot be built, returning null sends onPostExecute down the
				// same path as a failed network call.
				jsonPost.put("userid", new Settings(CharitableActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《CharitableTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// onPostExecute treats a null from this call as no network and anything else as a JSON
			// reply.
			return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/donate/checkDonateRecord", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CharitableActivity.this, "网速不给力呀，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// optString returns an empty string for a missing key, so a missing logo
						// and an empty logo both fall back to the bundled drawable.
						if (TextUtils.isEmpty(jsonResult.optString("logo"))) {
							((CircularImageView)findViewById(R.id.iv)).setImageResource(R.drawable.others);
						} else {
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(jsonResult.optString("logo"),(CircularImageView)findViewById(R.id.iv));
						}
						StringBuilder sb;
						SpannableStringBuilder ssb = new SpannableStringBuilder("亲爱的 ");
						// The greeting is the nickname followed, after a blank line, by the user's
						// own donated amount with the currency unit appended; a missing nickname
						// or usersum leaves an empty gap, because optString yields an empty
						// string.
						ssb.append(jsonResult.optString("nickname")).append("\n\n您已贡献了爱心现金：").append(jsonResult.optString("usersum")).append("元");
						title.setText(ssb);
						// The overall total from the reply, with the same currency unit appended.
						sb = new StringBuilder(jsonResult.optString("total"));
						money.setText(sb.append("元"));
						slogan.setText(jsonResult.optString("slogan"));
						rule.setText(jsonResult.optString("rule"));
					} else {
						Toast.makeText(CharitableActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CharitableActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《CharitableTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
