/*
 * Shows the user's invite code with a coloured span and starts two background tasks: QRcodeTask,
 * given the QR image view, and SubordinatesTask, which posts the user id and fills the referral
 * summary texts. It routes eight clickable views to a single click handler. Share buttons hand off
 * to the share helpers or to an SMS compose intent and then call hideShare, while one button calls
 * showShare. Both of those methods animate and toggle the same pair of views.
 */
package com.quasanix.screenlock.me.redpackage;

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
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.QRcodeTask;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;

import org.json.JSONObject;

public class RedPackageShareActivity extends CustomActionBarActivity implements View.OnClickListener {
	/**
	 * Read once in onCreate from Settings and reused in both the invitation text and the SMS body.
	 */
	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_red_package_share);

		inviteCode = new Settings(this).getUserInfo("inviteCode");

		// 我的邀请码：
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(this.getString(R.string.share_my_qrcode));
		// The length is recorded before the code is appended, so the span covers only the code;
		// for example, a 6-character label and an 8-character code colour positions 6 to 14.
		int start = sb.length();
		sb.append(inviteCode);
		// The span colour is a fixed ARGB value with full alpha.
		sb.setSpan(new ForegroundColorSpan(0xFFF84E4E), start, sb.length(), 0);
		((TextView) this.findViewById(R.id.tv_share_myinvitation)).setText(sb);

		ImageView iv_qrcode;// 我的二维码

		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		// executeParallel runs both tasks on the thread pool executor, so the summary request is
		// not queued behind QRcodeTask.
		AsyncTaskCompat.executeParallel(new QRcodeTask(this, iv_qrcode));
		// 获取下级用户的数据
		AsyncTaskCompat.executeParallel(new SubordinatesTask());

		// Every id listed here must exist in the layout, because a null from findViewById would
		// make setOnClickListener throw.
		int[] ids = {R.id.btn_fragment_share, R.id.btn_close, R.id.share_friend, R.id.share_wechat, R.id.share_weibo,
				R.id.share_qq, R.id.share_qzone, R.id.share_sms};
		for (int id : ids) {
			this.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Each share target closes the panel after starting its share, btn_fragment_share is the
		// only case that opens it, and btn_close only closes it.
		switch (v.getId()) {
			case R.id.btn_close:
				hideShare();
				break;
			case R.id.share_wechat:
				new WXutils(this).share(0);
				hideShare();
				break;
			case R.id.share_friend:
				new WXutils(this).share(1);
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
			case R.id.btn_fragment_share:
				showShare();
				break;
			case R.id.share_sms:
				// An smsto: URI with no number carries no recipient; the sms_body extra pre-fills
				// the fixed text followed by the invite code.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body",
						"推荐您下载一款应用，名称叫：乐享锁屏http://www.app.example/mqscreen/qspdownload.jsp注册时填写我的邀请码"
								+ inviteCode);
				startActivity(intent);
				hideShare();
				break;

			default:
				break;
		}
	}

	/**
	 * Each animation is started first and the visibility is set right after, so the final state
	 * does not depend on the animation finishing; the second view also slides down by half its own
	 * height (0 to 0.5 relative to itself) while fading.
	 */
	private void hideShare() {
		// 透明度过度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		View shareView0 = findViewById(R.id.b);
		shareView0.startAnimation(alphaAnimation);
		shareView0.setVisibility(View.GONE);
		// 布局过度动画
		AnimationSet setAnimation = new AnimationSet(false);
		// The same alpha animation instance drives both views; passing false to AnimationSet lets
		// each child keep its own interpolator.
		setAnimation.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(500);
		setAnimation.addAnimation(translateAnimation);
		View shareView = findViewById(R.id.c);
		shareView.startAnimation(setAnimation);
		shareView.setVisibility(View.GONE);
	}

	/**
	 * Mirrors hideShare: fades from 0 to 1 and slides the second view up from half its height
	 * below into place, then makes both views visible.
	 */
	private void showShare() {
		// 透明度过度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		View shareView0 = findViewById(R.id.b);
		shareView0.startAnimation(alphaAnimation);
		shareView0.setVisibility(View.VISIBLE);
		// 布局过度动画
		AnimationSet setAnimation = new AnimationSet(false);
		setAnimation.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		setAnimation.addAnimation(translateAnimation);
		View shareView = findViewById(R.id.c);
		shareView.startAnimation(setAnimation);
		shareView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null result, whether from building the request JSON or from postJSON, takes the toast path
	 * in onPostExecute instead of being parsed.
	 */
	private class SubordinatesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... de) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(RedPackageShareActivity.this);
			try {
				jsonPost.put("userid", settings.getUid());
			} catch (Exception e) {
				Log.i("《SubordinatesTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.app.example/mqscreensec/api/draw/shareRp", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(RedPackageShareActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Each opt call falls back to a default, so a missing key shows zeros or a
					// zero rate instead of throwing.
					String extensionMoney = jsonResult.optString("totalMoney", "0.00");//总推广金额
					String inviteRate = jsonResult.optString("rate", "0%");
					int inviteCount = jsonResult.optInt("invatecount", 0);
					String dreward = jsonResult.optString("invateMoney", "0.00");
					String ireward = jsonResult.optString("rpMoneyBySelf", "0.00");

					// 金额补足两位小数
					int k = new StringBuilder(dreward).indexOf(".");
					// Padding example: "12" has no dot (k = -1) and becomes "12.00"; "1.5" has k =
					// 1 and length 3 = k + 2, so it becomes "1.50"; "1.25" is left as it is.
					if (k == -1) {
						dreward = dreward + ".00";
					}
					// When k is -1 this compares the length to 1, but the padded string is at
					// least 4 characters long, so an amount is never padded twice.
					if (k + 2 == dreward.length()) {
						dreward = dreward + "0";
					}
					((TextView) findViewById(R.id.share_left)).setText("邀请朋友提成：" + inviteRate + (inviteRate.endsWith("%") ? "" : "%"));
					((TextView) findViewById(R.id.dreward)).setText("红包提成金额：" + dreward);

					// The personal amount gets the same two-decimal padding, reusing k.
					k = new StringBuilder(ireward).indexOf(".");
					if (k == -1) {
						ireward = ireward + ".00";
					}
					if (k + 2 == ireward.length()) {
						ireward = ireward + "0";
					}
					((TextView) findViewById(R.id.share_right)).setText("邀请朋友人数：" + inviteCount);
					((TextView) findViewById(R.id.ireward)).setText("个人获取金额：" + ireward);

					// The total amount gets the same padding before it is shown on its own,
					// without a label.
					k = new StringBuilder(extensionMoney).indexOf(".");
					if (k == -1) {
						extensionMoney = extensionMoney + ".00";
					}
					if (k + 2 == extensionMoney.length()) {
						extensionMoney = extensionMoney + "0";
					}
					((TextView) findViewById(R.id.tv_subordinates_totals)).setText(extensionMoney);

					((TextView) findViewById(R.id.rule_content)).setText(jsonResult.optString("rule"));

				} catch (Exception e) {
					// Any parse or view-lookup failure shows the same toast as a missing response.
					Toast.makeText(RedPackageShareActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《SubordinatesTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
