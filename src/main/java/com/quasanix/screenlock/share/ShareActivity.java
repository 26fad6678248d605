/*
 * Shows the user's invite code with a coloured highlight, loads a QR code image and referral
 * earnings in two background tasks, and routes eight buttons to SMS, social-network and dialog
 * sharing. onCreate reads the invite code once into a field that the SMS branch of onClick later
 * reuses. SubordinatesTask posts the user id, then fills the stat views from the JSON reply on the
 * UI thread. The share dialog helper is built on first use and kept.
 */
package com.quasanix.screenlock.share;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every button registered in onCreate, so onClick
 * dispatches by view id.
 */
public class ShareActivity extends CustomActionBarActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate, so the SMS text uses the code stored at creation time.
	 */
	private String inviteCode;
	/**
	 * Created on the first tap of the dialog button, then reused so its setup runs only once.
	 */
	private ShareUtils mShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_share);
		inviteCode = new Settings(this).getUserInfo("inviteCode");

		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(getString(R.string.share_my_qrcode));
		// The offset is taken before the code is appended so the span covers only the code; a
		// 6-character prefix plus "AB12" colours characters 6 to 10.
		int myInvitationLength = sb.length();
		sb.append(inviteCode);
		sb.setSpan(new ForegroundColorSpan(0xFFf84e4e), myInvitationLength,
				sb.length(), 0);

		((TextView) findViewById(R.id.tv_share_myinvitation)).setText(sb);
		QRcodeTask qt = new QRcodeTask(this, (ImageView) findViewById(R.id.iv_qrcode));
		// Both tasks use the parallel executor, so the QR image and the stats load at the same
		// time instead of queueing on the serial executor.
		AsyncTaskCompat.executeParallel(qt);
		AsyncTaskCompat.executeParallel(new SubordinatesTask());

		int views[] = new int[] { R.id.btn_fragment_share, R.id.btn_close, R.id.share_friend, R.id.share_wechat,
				R.id.share_weibo, R.id.share_qq, R.id.share_qzone,R.id.share_sms };
		// Each id must exist in this layout; findViewById returns null for a missing id and the
		// setOnClickListener call would then throw.
		for (int i : views) {
			findViewById(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_sms:
			// The bare "smsto:" URI has no recipient; only the body is prefilled, with the invite
			// code appended at the end.
			Uri smsToUri = Uri.parse("smsto:");  
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
			mIntent.putExtra("sms_body", "推荐您下载一款应用，名称叫：秒趣多多http://www.vendor.example/mqscreen/qspdownload.jsp"
					+ "注册时填写我的邀请码"+inviteCode);  
			startActivity(mIntent); 
			hideShare();
			break;
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_wechat:
			new WXutils(getApplicationContext()).share2(0);
			hideShare();
			break;
		case R.id.share_friend:
			new WXutils(getApplicationContext()).share2(1);
			hideShare();
			break;
		case R.id.share_weibo:
			new WButils(this).share();
			hideShare();
			break;
		case R.id.share_qzone:
			new QQutils(this).share(1);
			hideShare();
			break;
		case R.id.share_qq:
			new QQutils(this).share(0);
			hideShare();
			break;
		// This branch does not call hideShare, unlike the direct share targets above.
		case R.id.btn_fragment_share:
			if (mShareUtils == null) {
				mShareUtils = new ShareUtils(this);
				mShareUtils.setShareType(new short[] { 0, 2, 5, 1, 3, 4 });
				mShareUtils.setDialogTitle("邀请好友");
				mShareUtils.setShowQrcode(true);
			}
			mShareUtils.showShare();
			break;
		}
	}

	/**
	 * Fades view b out and fades view c while sliding it down by half its own height, both over
	 * 500 ms; each view is set to GONE right after its animation starts.
	 */
	private void hideShare() {
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		View b = findViewById(R.id.b);
		b.startAnimation(aa);
		b.setVisibility(View.GONE);
		AnimationSet ans = new AnimationSet(false);
		ans.addAnimation(aa);
		TranslateAnimation ta = null;
		ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, +0.5f);
		ta.setDuration(500);
		ans.addAnimation(ta);
		View c = findViewById(R.id.c);
		c.startAnimation(ans);
		c.setVisibility(View.GONE);
	}

	/**
	 * Mirrors hideShare: b fades in, and c fades in while sliding up from half its height below
	 * into place.
	 */
	private void showShare() {
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		View b = findViewById(R.id.b);
		b.startAnimation(aa);
		b.setVisibility(View.VISIBLE);

		AnimationSet ans = new AnimationSet(false);

		ans.addAnimation(aa);

		TranslateAnimation ta = null;

		ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				+0.5f, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(500);
		ans.addAnimation(ta);
		View c = findViewById(R.id.c);
		c.startAnimation(ans);
		c.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null when the request JSON cannot be built, and onPostExecute shows the same toast
	 * for that case as for a failed request.
	 */
	private class SubordinatesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();

			Settings settings = new Settings(ShareActivity.this);
			try {
				json.put("uid", settings.getUid());
			} catch (Exception e) {
				Log.i("《SubordinatesTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.vendor.example/mqscreensec/api/user/subordinates", json);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(ShareActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// The opt defaults stop missing fields from throwing; a reply with no
					// extensionMoney shows "0.00".
					String extensionMoney = json.optString("extensionMoney", "0.00");
					int directsubordinates = json.optInt("directsubordinates", 0);
					int indirectsubordinates = json.optInt("indirectsubordinates", 0);
					String dreward = json.optString("dreward", "0.00");
					String ireward = json.optString("ireward", "0.00");
					String dpercentage = json.optString("dpercentage", "0%");
					String ipercentage = json.optString("ipercentage", "0%");

					// Pads to two decimals: "5" has no dot and becomes "5.00"; "5.5" has its dot
					// at 1 and length 3 = 1 + 2, so it becomes "5.50"; "5.55" is unchanged. After
					// the first append i stays -1, so the second check compares 1 with a length of
					// at least 3 and adds nothing.
					int i = new StringBuilder(dreward).indexOf(".");
					if (i == -1) {
						dreward += ".00";
					}
					if (i + 2 == dreward.length()) {
						dreward += "0";
					}

					((TextView) findViewById(R.id.share_left)).setText("直接朋友人数：" + directsubordinates);
					((TextView) findViewById(R.id.dreward)).setText("直接朋友提成：" + dreward);
					((TextView) findViewById(R.id.dpercentage)).setText("直接朋友奖励：" + dpercentage);

					// Same two-decimal padding as for dreward.
					i = new StringBuilder(ireward).indexOf(".");
					if (i == -1) {
						ireward += ".00";
					}
					if (i + 2 == ireward.length()) {
						ireward += "0";
					}

					((TextView) findViewById(R.id.share_right)).setText("间接朋友人数：" + indirectsubordinates);
					((TextView) findViewById(R.id.ireward)).setText("间接朋友提成：" + ireward);
					((TextView) findViewById(R.id.ipercentage)).setText("间接朋友奖励：" + ipercentage);

					// Same padding for the total shown in the totals view.
					i = new StringBuilder(extensionMoney).indexOf(".");
					if (i == -1) {
						extensionMoney += ".00";
					}
					if (i + 2 == extensionMoney.length()) {
						extensionMoney += "0";
					}
					((TextView) findViewById(R.id.tv_subordinates_totals)).setText(extensionMoney);
				} catch (Exception e) {
					// A malformed reply gets the same toast as a network failure; stat views
					// already set before the error keep their new text.
					Toast.makeText(ShareActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《SubordinatesTask》", "onPostExecute");
					e.printStackTrace();
				}

			}

		}
	}

}
