/*
 * Collects the fields of a job posting, stores each one through Settings under a "jobs…" key, and
 * then either previews the draft or uploads it. A tap on a list-type field sets jobsInfo to that
 * field's key and slides up a picker panel. OK writes the picked value under that key, and init()
 * then copies the stored values back into the labels. Free-text fields open editor activities with
 * request code 0, and their return also triggers init(). Create checks each required key in a
 * fixed order before CreateJobsTask posts the draft. The draft is deleted when the upload succeeds
 * and again in onDestroy.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CreateJobsActivity extends CustomActionBarActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
/**
 * jobsInfo is the Settings key that the open picker will write to, and newJobsInfo is the value
 * currently picked. Cancel and Back reset both to empty.
 */
private String jobsInfo = "", newJobsInfo = "";
private Settings settings;
/**
 * Posting duration in days. It defaults to 7 and the radio tabs change it. The preview uses it to
 * compute the end date, and the upload sends it as limitTime.
 */
private int day = 7;
private RadioGroup tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_jobs2);
		settings = new Settings(this);
		
		// Each field has two views, a label (_1) and a value (_2), and both route to the same case
		// in onClick.
		int[] ids = {R.id.tv_title_1, R.id.tv_title_2, R.id.tv_pay_1, R.id.tv_pay_2, 
				R.id.tv_edu_1, R.id.tv_edu_2, R.id.tv_experience_1, R.id.tv_experience_2, 
				R.id.tv_count_1, R.id.tv_count_2, R.id.tv_sex_1, R.id.tv_sex_2, R.id.tv_claim_1, 
				R.id.tv_claim_2, R.id.tv_scale_1, R.id.tv_scale_2, R.id.tv_kind_1, R.id.tv_kind_2, 
				R.id.tv_welfare_1, R.id.tv_welfare_2, R.id.tv_days_1, R.id.tv_days_2};
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.create).setOnClickListener(this);
		findViewById(R.id.look).setOnClickListener(this);
		
		// When the "release" extra is present, the stored draft is shown on entry. The preview
		// later skips rebuilding the derived fields in this case.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("release"))) {
			init();
		}
		
		tabs = (RadioGroup) findViewById(R.id.tab_days);
		tabs.setOnCheckedChangeListener(this);
		// Until a list field is tapped, the picker holds a single empty entry.
		ArrayList<String> pv_pays = new ArrayList<String>();
		pv_pays.add("");
		PickerView pv = (PickerView) findViewById(R.id.pv);
		pv.setData(pv_pays);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_1:
		case R.id.tv_title_2:
			// Every editor activity is started with request code 0, so its return is handled by
			// onActivityResult, which reloads the labels.
			startActivityForResult(new Intent(this, JobsTitleEditActivity.class), 0);
			break;
			
		case R.id.tv_pay_1:
		case R.id.tv_pay_2:
			// Each list field follows this pattern: remember the target key, copy the string-array
			// resource into a list, and open the picker with it.
			jobsInfo = "jobsPay";
			String[] pv_pay = getResources().getStringArray(R.array.pv_pay);
			ArrayList<String> pay = new ArrayList<String>();
			for (int i = 0; i < pv_pay.length; i++) {
				pay.add(pv_pay[i]);
			}
			showShare(pay);
			break;
			
		case R.id.tv_edu_1:
		case R.id.tv_edu_2:
			jobsInfo = "jobsEdu";
			String[] pv_edu = getResources().getStringArray(R.array.pv_edu);
			ArrayList<String> edu = new ArrayList<String>();
			for (int i = 0; i < pv_edu.length; i++) {
				edu.add(pv_edu[i]);
			}
			showShare(edu);
			break;
			
		case R.id.tv_experience_1:
		case R.id.tv_experience_2:
			jobsInfo = "jobsExperience";
			String[] pv_experience = getResources().getStringArray(R.array.pv_experience);
			ArrayList<String> experience = new ArrayList<String>();
			for (int i = 0; i < pv_experience.length; i++) {
				experience.add(pv_experience[i]);
			}
			showShare(experience);
			break;
			
		case R.id.tv_count_1:
		case R.id.tv_count_2:
			jobsInfo = "jobsCount";
			String[] pv_count = getResources().getStringArray(R.array.pv_count);
			ArrayList<String> count = new ArrayList<String>();
			for (int i = 0; i < pv_count.length; i++) {
				count.add(pv_count[i]);
			}
			showShare(count);
			break;
			
		case R.id.tv_sex_1:
		case R.id.tv_sex_2:
			jobsInfo = "jobsSex";
			String[] pv_sex = getResources().getStringArray(R.array.pv_sex);
			ArrayList<String> sex = new ArrayList<String>();
			for (int i = 0; i < pv_sex.length; i++) {
				sex.add(pv_sex[i]);
			}
			showShare(sex);
			break;
			
		case R.id.tv_claim_1:
		case R.id.tv_claim_2:
			startActivityForResult(new Intent(this, JobsClaimEditActivity.class), 0);
			break;
			
		case R.id.tv_scale_1:
		case R.id.tv_scale_2:
			jobsInfo = "jobsScale";
			String[] pv_scale = getResources().getStringArray(R.array.pv_scale);
			ArrayList<String> scale = new ArrayList<String>();
			for (int i = 0; i < pv_scale.length; i++) {
				scale.add(pv_scale[i]);
			}
			showShare(scale);
			break;
			
		case R.id.tv_kind_1:
		case R.id.tv_kind_2:
			jobsInfo = "jobsKind";
			String[] pv_kind = getResources().getStringArray(R.array.pv_kind);
			ArrayList<String> kind = new ArrayList<String>();
			for (int i = 0; i < pv_kind.length; i++) {
				kind.add(pv_kind[i]);
			}
			showShare(kind);
			break;
			
		case R.id.tv_welfare_1:
		case R.id.tv_welfare_2:
			startActivityForResult(new Intent(this, JobsWelfareEditActivity.class), 0);
			break;
			
		case R.id.look:
			Intent intent = new Intent(this, JobsDetailActivity.class);
			// The enterprise phone is always copied from the account's "mobile" value, whether or
			// not "release" is set.
			settings.modifyUserInfo("jobsEnterpriseTel", settings.getUserInfo("mobile"));
			
			if (TextUtils.isEmpty(getIntent().getStringExtra("release"))) {
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month
				// index 0 with day 5 gives a string ending in "-1-5".
				int month = cal.get(Calendar.MONTH) + 1;
				int today = cal.get(Calendar.DAY_OF_MONTH);
				settings.modifyUserInfo("jobsStart", new StringBuilder().append(year).append("-").append(month).append("-").append(today).toString().trim());

				// add() rolls over month and year boundaries. For example, day 28 of a 31-day
				// month plus 7 becomes day 4 of the next month.
				cal.add(Calendar.DAY_OF_MONTH, day);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				today = cal.get(Calendar.DAY_OF_MONTH);
				settings.modifyUserInfo("jobsEnd", new StringBuilder().append(year).append("-").append(month).append("-").append(today).toString().trim());
				
				settings.modifyUserInfo("jobsName", settings.getUserInfo("storeName"));
				settings.modifyUserInfo("jobsAddr", settings.getUserInfo("storeAddr"));
				// The typed phone number reaches Settings only through this preview path. Create
				// reads it straight from the EditText instead.
				settings.modifyUserInfo("jobsTel", ((EditText) findViewById(R.id.tv_tel_2)).getText().toString().trim());
				
				settings.modifyUserInfo("jobsEnterpriseName", settings.getUserInfo("storeName"));
				settings.modifyUserInfo("jobsEnterpriseLogo", settings.getUserInfo("storeLogo"));
				// The enterprise kind and scale are copied from the job's own picked kind and
				// scale, not from store data.
				settings.modifyUserInfo("jobsEnterpriseKind", settings.getUserInfo("jobsKind"));
				settings.modifyUserInfo("jobsEnterpriseTrade", settings.getUserInfo("storeTrade"));
				settings.modifyUserInfo("jobsEnterpriseScale", settings.getUserInfo("jobsScale"));
				settings.modifyUserInfo("jobsEnterpriseAddr", settings.getUserInfo("storeAddr"));
				settings.modifyUserInfo("jobsEnterpriseFeature", settings.getUserInfo("storeFeature"));
				settings.modifyUserInfo("jobsEnterpriseIntro", settings.getUserInfo("storeIntro"));
			}
			
			// 标记草稿已就绪，预览页直接显示上面写入的内容
			settings.modifyUserInfo("jobsInfo", "jobsInfo");
			settings.modifyUserInfo("jobsEnterpriseInfo", "jobsEnterpriseInfo");
			// The detail activity receives the "look" extra. The draft itself travels through
			// Settings, not the intent.
			intent.putExtra("look", "look");
			startActivity(intent);
			break;
			
		case R.id.create:
			// Fields are checked in the order shown, and only the first empty one produces a
			// toast. The phone is the last check and comes from the EditText, because it may never
			// have been saved.
			if (TextUtils.isEmpty(settings.getUserInfo("jobsTitle"))) {
				Toast.makeText(this, "招聘标题未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsPay"))) {
				Toast.makeText(this, "薪资范围未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsEdu"))) {
				Toast.makeText(this, "学历要求未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsExperience"))) {
				Toast.makeText(this, "经验要求未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsCount"))) {
				Toast.makeText(this, "招聘人数未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsSex"))) {
				Toast.makeText(this, "性别要求", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsClaim"))) {
				Toast.makeText(this, "职责与要求未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsScale"))) {
				Toast.makeText(this, "公司规模未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsKind"))) {
				Toast.makeText(this, "公司性质未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(settings.getUserInfo("jobsWelfare"))) {
				Toast.makeText(this, "福利待遇未填写", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(((EditText) findViewById(R.id.tv_tel_2)).getText().toString().trim())) {
				Toast.makeText(this, "招聘电话未填写", Toast.LENGTH_SHORT).show();
			} else {
				// The task runs on the parallel executor, so the upload does not wait behind other
				// AsyncTasks.
				AsyncTaskCompat.executeParallel(new CreateJobsTask());
			}
			break;
			
		case R.id.cancel:
			// Cancel closes the panel and discards the pick without touching Settings.
			hideShare();
			jobsInfo = "";
			newJobsInfo = "";
			break;
			
		case R.id.ok:
			hideShare();
			// Stores the picked value under the key chosen when the panel opened, then refreshes
			// the labels so the new value appears.
			settings.modifyUserInfo(jobsInfo, newJobsInfo);
			init();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so a backed-out editor also triggers a reload. init()
		// only writes non-empty values, so nothing is lost.
		switch (requestCode) {
		case 0:
			init();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The draft is removed whenever this screen is destroyed, whether or not it was submitted.
		settings.delJobsInfo();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// The overlay's clickable flag marks whether the picker is open, because showShare sets it
		// and hideShare clears it. While it is open, Back closes the panel like Cancel instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.b).isClickable()) {
			hideShare();
			jobsInfo = "";
			newJobsInfo = "";
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	private void init() {
		// Only non-empty stored values are written. A label whose key is empty keeps its current
		// text and is never cleared here.
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsTitle"))) {
			((TextView) findViewById(R.id.tv_title_2)).setText(settings.getUserInfo("jobsTitle"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsPay"))) {
			((TextView) findViewById(R.id.tv_pay_2)).setText(settings.getUserInfo("jobsPay"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEdu"))) {
			((TextView) findViewById(R.id.tv_edu_2)).setText(settings.getUserInfo("jobsEdu"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsExperience"))) {
			((TextView) findViewById(R.id.tv_experience_2)).setText(settings.getUserInfo("jobsExperience"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsCount"))) {
			((TextView) findViewById(R.id.tv_count_2)).setText(settings.getUserInfo("jobsCount"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsSex"))) {
			((TextView) findViewById(R.id.tv_sex_2)).setText(settings.getUserInfo("jobsSex"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsClaim"))) {
			((TextView) findViewById(R.id.tv_claim_2)).setText(settings.getUserInfo("jobsClaim"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsScale"))) {
			((TextView) findViewById(R.id.tv_scale_2)).setText(settings.getUserInfo("jobsScale"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsKind"))) {
			((TextView) findViewById(R.id.tv_kind_2)).setText(settings.getUserInfo("jobsKind"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsWelfare"))) {
			((TextView) findViewById(R.id.tv_welfare_2)).setText(settings.getUserInfo("jobsWelfare"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsTel"))) {
			((EditText) findViewById(R.id.tv_tel_2)).setText(settings.getUserInfo("jobsTel"));
		}
	}
	
	private void hideShare() {
		// Fades the overlay from opaque to transparent. fillAfter keeps it at the end state, and
		// GONE plus not-clickable marks the panel closed for onKeyDown.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		View v = findViewById(R.id.b);
		v.startAnimation(aa);
		v.setVisibility(View.GONE);
		v.setClickable(false);
		
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		// Moves the panel from its place down by half of its own height while fading, sharing the
		// 500 ms duration.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		ta.setDuration(500);
		as.addAnimation(ta);
		
		v = findViewById(R.id.c);
		v.startAnimation(as);
		v.setVisibility(View.GONE);
		
	}
	
	/**
	 * Mirrors hideShare: the overlay fades in and becomes clickable, and the panel slides up from
	 * half its height below.
	 */
	private void showShare(ArrayList data) {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		View v = findViewById(R.id.b);
		v.startAnimation(aa);
		v.setVisibility(View.VISIBLE);
		v.setClickable(true);
		
		PickerView pv = (PickerView) findViewById(R.id.pv);
		pv.setData(data);
		// Seeds the pick with the picker's current text, so pressing OK without scrolling stores
		// the item that is shown.
		newJobsInfo = pv.getText();
		// The listener is replaced on each open, so picks only update newJobsInfo for the current
		// field.
		pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				newJobsInfo = text;
			}
		});
		
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(500);
		as.addAnimation(ta);
		
		v = findViewById(R.id.c);
		v.startAnimation(as);
		v.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Uploads the draft as JSON. The result string is the raw server response, or null when
	 * building the request fails or postJSON returns null.
	 */
	private class CreateJobsTask extends AsyncTask<Object, String, String> {
		private ProgressDialog pd;
		private String phone;
		
		@Override
		protected String doInBackground(Object... param) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", settings.getUserInfo("eid"));
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("recruitTitle", settings.getUserInfo("jobsTitle"));
				jsonPost.put("payScope", settings.getUserInfo("jobsPay"));
				jsonPost.put("eduRequest", settings.getUserInfo("jobsEdu"));
				jsonPost.put("experRequest", settings.getUserInfo("jobsExperience"));
				jsonPost.put("recruitCount", settings.getUserInfo("jobsCount"));
				jsonPost.put("sex", settings.getUserInfo("jobsSex"));
				jsonPost.put("criRequest", settings.getUserInfo("jobsClaim"));
				// limitTime carries the 7, 15 or 30 chosen on the tabs, not a date.
				jsonPost.put("limitTime", day);
				jsonPost.put("scale", settings.getUserInfo("jobsScale"));
				jsonPost.put("properties", settings.getUserInfo("jobsKind"));
				jsonPost.put("welfare", settings.getUserInfo("jobsWelfare"));
				// phone was read in onPreExecute on the UI thread, so the background step does not
				// read views.
				jsonPost.put("phone", phone);
			} catch (Exception e) {
				Log.i("《CreateJobsTask》", "doInBackground");
				e.printStackTrace();
				// A null result makes onPostExecute show the network-error toast.
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/recruit/recruitRelease", jsonPost);
		}
		
		@Override
		protected void onPreExecute() {
			// Captures the typed phone before the background step starts and shows a dialog that a
			// touch outside cannot dismiss.
			phone = ((EditText) findViewById(R.id.tv_tel_2)).getText().toString().trim();
			pd = new ProgressDialog(CreateJobsActivity.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// pd is nulled after dismiss, so it is dismissed at most once.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CreateJobsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// "success" clears the draft and returns RESULT_OK to the caller. "failure"
					// shows a retry message. Any other JSON shows the raw response text, and
					// unparsable text falls to the catch block's network toast.
					if ("success".equals(jsonResult.optString("result"))) {
						Toast.makeText(CreateJobsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						settings.delJobsInfo();
						setResult(RESULT_OK);
						finish();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(CreateJobsActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CreateJobsActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CreateJobsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《CreateJobsTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_7:
			day = 7;
			break;

		case R.id.tab_15:
			day = 15;
			break;
			
		case R.id.tab_30:
			day = 30;
			break;
			
		default:
			break;
		}
	}
	
}
