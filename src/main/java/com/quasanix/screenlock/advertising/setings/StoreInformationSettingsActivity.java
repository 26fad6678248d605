/*
 * Shows the store's saved profile fields and sends each row to its own editor. init() fills the
 * logo and text rows from Settings, and runs again whenever an editor started with request code 2
 * returns. The logo row slides up a picker panel. Gallery or camera returns with code 0, and that
 * data goes to ClipPictureActivity with code 1. The clipped bytes are then Base64-encoded and
 * posted by UploadImageTask as the logo of a full enterprise record.
 */
package com.quasanix.screenlock.advertising.setings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.advertising.ClipPictureActivity;
import com.obvalix.imageloader.ImageLoader;

import org.json.JSONObject;

public class StoreInformationSettingsActivity extends CustomActionBarActivity
		implements View.OnClickListener {
	private ImageLoader loader;
	private ImageView iv1;
	private TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store_information_settings);
		// Every row, the address text and the three picker buttons share this activity's click
		// handler.
		final int[] ids = new int[] { R.id.rr1, R.id.rr2, R.id.rr3, R.id.rr4,
				R.id.rr5, R.id.rr6, R.id.rr7, R.id.content6, R.id.tv_gallery,
				R.id.tv_carema, R.id.tv_cancel };
		for (final int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Used by init() to load the logo, with the launcher icon as placeholder.
		loader = ImageLoader.getInstance().init(this);
		iv1 = (ImageView) findViewById(R.id.iv1);
		tv0 = (TextView) findViewById(R.id.content0);
		tv1 = (TextView) findViewById(R.id.content1);
		tv2 = (TextView) findViewById(R.id.content2);
		tv3 = (TextView) findViewById(R.id.content3);
		tv4 = (TextView) findViewById(R.id.content4);
		tv5 = (TextView) findViewById(R.id.content5);
		tv6 = (TextView) findViewById(R.id.content6);
		init();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.tv_gallery:
			// Gallery and camera both use request code 0, so onActivityResult handles their
			// results the same way.
			final Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(i, 0);
			break;
		case R.id.tv_carema:
			final Intent takePictureFromCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takePictureFromCameraIntent, 0);
			break;
		// The first row opens the picker panel for a new logo, not an editor.
		case R.id.rr1:
			showShare();
			break;
		// Each editor returns with request code 2, which makes init() reload the displayed fields.
		case R.id.rr2:
			startActivityForResult(new Intent(this,
					StoreTelSettingsActivity.class), 2);
			break;
		case R.id.rr3:
			startActivityForResult(new Intent(this,
					StoreTradeSettingsActivity.class), 2);
			break;
		case R.id.rr4:
			startActivityForResult(new Intent(this,
					StoreIntroductionSettingsActivity.class), 2);
			break;
		case R.id.rr5:
			startActivityForResult(new Intent(this,
					StoreFeatureSettingsActivity.class), 2);
			break;
		case R.id.rr6:
		case R.id.content6:
			startActivityForResult(new Intent(this,
					StoreAddrlSettingsActivity.class), 2);
			break;
		case R.id.tv_cancel:
			hideShare();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A cancelled result does nothing: the panel stays open and super is not called.
		if (resultCode != RESULT_CANCELED) {
			hideShare();
			switch (requestCode) {
			case 0:
				if (data != null) {
					// Reuses the returned intent, keeping its data and extras, but points it at
					// the clipper.
					data.setClass(this, ClipPictureActivity.class);
					startActivityForResult(data, 1);
				}
				break;
			case 1:
				// The clipped image comes back as a byte array in the "bitmap" extra.
				final byte[] bis = data.getByteArrayExtra("bitmap");
				AsyncTaskCompat
						.executeParallel(new UploadImageTask(bis));
				break;
			case 2:
				init();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows a progress dialog, posts the logo with the rest of the record, then dismisses the
	 * dialog. It reports the server's result field as a toast, and an unknown result shows the raw
	 * body.
	 */
	private class UploadImageTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		private byte[] bis;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(StoreInformationSettingsActivity.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		public UploadImageTask(final byte[] bis) {
			this.bis = bis;
		}

		@Override
		protected String doInBackground(final Object... params) {
			final JSONObject json = new JSONObject();
			try {
				// Base64.DEFAULT inserts line breaks into the encoded text.
				final String pic = Base64.encodeToString(bis, Base64.DEFAULT);
				final Settings settings = new Settings(
						StoreInformationSettingsActivity.this);
				json.put("uid", settings.getUid());
				final String eid = settings.getUserInfo("eid");
				// An empty eid or iid is left out because parseInt would throw on it. A
				// non-numeric value still throws, returns null and shows the failure toast.
				if (!TextUtils.isEmpty(eid)) {
					json.put("eid", Integer.parseInt(eid));
				}
				// Only logo carries new content; the other text fields are sent blank.
				json.put("logo", pic);
				json.put("enterpriseName", "");
				json.put("tel", "");
				json.put("address", "");
				json.put("city", settings.getUserInfo("storeCity"));
				json.put("banner", "");
				json.put("intro", "");
				json.put("qualification", "");
				json.put("commitment", "");
				json.put("workenvironmental", "");
				final String iid = settings.getUserInfo("iid");
				if (!TextUtils.isEmpty(iid)) {
					json.put("iid", Integer.parseInt(iid));
				}
				json.put("ciids", settings.getUserInfo("ciids"));
				json.put("features", "");
			} catch (Exception e) {
				Log.i("《UploadImageTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock-service.example/mqscreensec/api/enterprise/modifyEnterprise",
							json);
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(StoreInformationSettingsActivity.this,
						"提交审核失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					final JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						Toast.makeText(StoreInformationSettingsActivity.this,
								"提交审核成功", Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(StoreInformationSettingsActivity.this,
								"提交审核失败，请稍后再试", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StoreInformationSettingsActivity.this,
								result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(StoreInformationSettingsActivity.this,
							"网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《UploadImageTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private void init() {
		final Settings settings = new Settings(this);
		// Each view is set only when Settings holds a non-null value, so unset keys keep the
		// layout's own text.
		if (settings.getUserInfo("storeLogo") != null) {
			loader.get(settings.getUserInfo("storeLogo"), iv1,
					getResources().getDrawable(R.drawable.ic_launcher));
		}
		if (settings.getUserInfo("storeName") != null) {
			tv0.setText(settings.getUserInfo("storeName"));
		}
		if (settings.getUserInfo("storeTel") != null) {
			tv1.setText(settings.getUserInfo("storeTel"));
		}
		if (settings.getUserInfo("storeTrade") != null) {
			tv2.setText(settings.getUserInfo("storeTrade"));
		}
		if (settings.getUserInfo("storeIntro") != null) {
			tv3.setText(settings.getUserInfo("storeIntro"));
		}
		if (settings.getUserInfo("storeFeature") != null) {
			tv4.setText(settings.getUserInfo("storeFeature"));
		}
		// The region row needs both values, and joins them with a space: province P and city C
		// show as "P C".
		if (settings.getUserInfo("storeProvince") != null
				&& settings.getUserInfo("storeCity") != null) {
			final StringBuilder sb = new StringBuilder(
					settings.getUserInfo("storeProvince"));
			sb.append(" ").append(settings.getUserInfo("storeCity"));
			tv5.setText(sb.toString());
		}
		if (settings.getUserInfo("storeAddr") != null) {
			tv6.setText(settings.getUserInfo("storeAddr"));
		}
	}

	/**
	 * Fades backdrop b out, and fades panel c while sliding it down by half its own height. Both
	 * are set GONE at once, so the animations play on views that are already hidden, and b stops
	 * taking clicks.
	 */
	private void hideShare() {
		final AlphaAnimation alphaAnim_b = new AlphaAnimation(1, 0);
		alphaAnim_b.setDuration(500);
		alphaAnim_b.setFillAfter(true);
		final View b = findViewById(R.id.b);
		b.startAnimation(alphaAnim_b);
		b.setVisibility(View.GONE);
		final AnimationSet as = new AnimationSet(false);
		as.addAnimation(alphaAnim_b);
		final TranslateAnimation tl = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		tl.setDuration(500);
		as.addAnimation(tl);
		final View c = findViewById(R.id.c);
		c.startAnimation(as);
		c.setVisibility(View.GONE);
		b.setClickable(false);
	}

	private void showShare() {
		// Reverse of hideShare: b fades in and becomes clickable again, while c slides up from
		// half its height into place.
		final AlphaAnimation alphaAnim_b = new AlphaAnimation(0, 1);
		alphaAnim_b.setDuration(500);
		alphaAnim_b.setFillAfter(true);
		final View b = findViewById(R.id.b);
		b.startAnimation(alphaAnim_b);
		b.setVisibility(View.VISIBLE);
		b.setClickable(true);
		final AnimationSet as = new AnimationSet(false);
		as.addAnimation(alphaAnim_b);
		final TranslateAnimation tl = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		tl.setDuration(500);
		as.addAnimation(tl);
		final View c = findViewById(R.id.c);
		c.startAnimation(as);
		c.setVisibility(View.VISIBLE);
	}
}
