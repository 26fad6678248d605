/*
 * Shows the company profile of one job posting, filling its views from values kept in Settings and
 * fetching them from the server first when needed. onCreateView decides which path runs: unless
 * the enterprise marker is already stored and the launching intent carries a "look" extra, it
 * starts JobsTask; otherwise it calls init straight away. JobsTask posts the ids in the
 * background, writes the response into Settings under jobs* and jobsEnterprise* keys, then calls
 * init, so init reads from Settings rather than from the response itself. The task's progress
 * dialog is shared with onDestroyView, which closes it if the view goes away first.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.obvalix.imageloader.ImageLoader;

/**
 * Silences the lint warning for inflating with a null root, which the inflate call in onCreateView
 * does.
 */
@SuppressLint("InflateParams")
public class EnterpriseShowFragment extends Fragment{
	private ImageLoader loader;
	private View view;
	private Settings settings;
	/**
	 * Kept so onDestroyView can reach the running task's dialog; it stays null when init runs
	 * directly.
	 */
	private JobsTask jobsTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		settings = new Settings(getActivity());
		loader = ImageLoader.getInstance().init(getActivity());
		view = inflater.inflate(R.layout.fragment_enterprise_show, null);
		// A fetch happens when either value is empty; only when the enterprise marker written by
		// JobsTask is present and the intent has a non-empty "look" extra does the fragment show
		// stored values without a request.
		if (TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseInfo"))||TextUtils.isEmpty(getActivity().getIntent().getStringExtra("look"))) {
			jobsTask = new JobsTask();
			AsyncTaskCompat.executeParallel(jobsTask);
		}else {
			init();
		}
		
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog if the task is still running when the view is torn down, and nulls
		// it so the null check in onPostExecute skips a second dismiss.
		if (jobsTask != null && jobsTask.pd != null) {
			jobsTask.pd.dismiss();
			jobsTask.pd = null;
		}
	}
	/**
	 * Each field is set only when its stored value is non-empty, so a missing value leaves
	 * whatever text the layout inflated with. The logo goes through the image loader with the
	 * launcher icon as the fallback drawable.
	 */
	private void init(){
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseLogo"))) {
			loader.get(settings.getUserInfo("jobsEnterpriseLogo"), (ImageView)view.findViewById(R.id.iv), getResources().getDrawable(R.drawable.ic_launcher));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseName"))) {
			((TextView)view.findViewById(R.id.name)).setText(settings.getUserInfo("jobsEnterpriseName"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseKind"))) {
			((TextView)view.findViewById(R.id.kind)).setText(settings.getUserInfo("jobsEnterpriseKind"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseTrade"))) {
			((TextView)view.findViewById(R.id.trade)).setText(settings.getUserInfo("jobsEnterpriseTrade"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseScale"))) {
			((TextView)view.findViewById(R.id.scale)).setText(settings.getUserInfo("jobsEnterpriseScale"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseTel"))) {
			((TextView)view.findViewById(R.id.tel)).setText(settings.getUserInfo("jobsEnterpriseTel"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseAddr"))) {
			((TextView)view.findViewById(R.id.addr)).setText(settings.getUserInfo("jobsEnterpriseAddr"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseFeature"))) {
			((TextView)view.findViewById(R.id.feature)).setText(settings.getUserInfo("jobsEnterpriseFeature"));
		}
		if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseIntro"))) {
			((TextView)view.findViewById(R.id.intro)).setText(settings.getUserInfo("jobsEnterpriseIntro"));
		}
	}
	private class JobsTask extends AsyncTask<Object, String, String>{
		/**
		 * Created in onPreExecute and cleared by whichever of onPostExecute or onDestroyView runs
		 * first.
		 */
		private ProgressDialog pd;

		@Override
		protected String doInBackground(Object... params) {
			org.json.JSONObject jsonPost = new org.json.JSONObject();
			try {
				// The ids come from Settings and the launching intent; any exception while
				// building the body returns null, which onPostExecute reports with the network
				// toast.
				jsonPost.put("eid", settings.getUserInfo("eid"));
				jsonPost.put("uid", settings.getUid());
				// The posting id is sent as a string, so a missing "id" extra is sent as "-1".
				jsonPost.put("id", String.valueOf(getActivity().getIntent().getIntExtra("id", -1)));
			} catch (Exception e) {
				Log.i("《JobsTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// Runs on the background thread; the response string is handed to onPostExecute.
			return HttpUtil.postJSON("https://www.jobs-server.example/mqscreensec/api/recruit/checkDetailById", jsonPost);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Stops when the fragment is no longer attached, because the toasts and the
			// getResources call inside init need the host activity.
			if (getActivity() == null) return;
			if (result == null && getActivity()!= null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			}else {
				try {
					org.json.JSONObject jsonResult = new org.json.JSONObject(result);
					// Only a "result" of exactly "success" stores data; any other value, including
					// a missing field that optString returns as "", shows the no-more-data toast.
					if ("success".equals(jsonResult.optString("result"))) {
						// Job-level keys and enterprise keys are both written from this one
						// response, and any missing field is stored as an empty string by
						// optString, which init then skips.
						settings.modifyUserInfo("jobsTitle", jsonResult.optString("recruitTitle"));
						settings.modifyUserInfo("jobsStart", jsonResult.optString("createTime"));
						settings.modifyUserInfo("jobsEnd", jsonResult.optString("endTime"));
						settings.modifyUserInfo("jobsName", jsonResult.optString("enterpriseName"));
						settings.modifyUserInfo("jobsPay", jsonResult.optString("payScope"));
						settings.modifyUserInfo("jobsEdu", jsonResult.optString("eduRequest"));
						settings.modifyUserInfo("jobsExperience", jsonResult.optString("experRequest"));
						settings.modifyUserInfo("jobsCount", jsonResult.optString("recruitCount"));
						settings.modifyUserInfo("jobsSex", jsonResult.optString("sex"));
						settings.modifyUserInfo("jobsAddr", jsonResult.optString("address"));
						settings.modifyUserInfo("jobsTel", jsonResult.optString("recruitPhone"));
						settings.modifyUserInfo("jobsClaim", jsonResult.optString("criRequest"));
						settings.modifyUserInfo("jobsWelfare", jsonResult.optString("welfare"));
						settings.modifyUserInfo("jobsScale", jsonResult.optString("scale"));
						settings.modifyUserInfo("jobsKind", jsonResult.optString("properties"));
						// Marker values: JobsDetailActivity.onClick requires both to be non-empty
						// before opening the editor, and onCreateView checks the enterprise one.
						settings.modifyUserInfo("jobsInfo", "jobsInfo");
						settings.modifyUserInfo("jobsEnterpriseName", jsonResult.optString("enterpriseName"));
						settings.modifyUserInfo("jobsEnterpriseLogo", jsonResult.optString("logo"));
						settings.modifyUserInfo("jobsEnterpriseKind", jsonResult.optString("properties"));
						settings.modifyUserInfo("jobsEnterpriseTrade", jsonResult.optString("industryName"));
						settings.modifyUserInfo("jobsEnterpriseScale", jsonResult.optString("scale"));
						settings.modifyUserInfo("jobsEnterpriseAddr", jsonResult.optString("address"));
						settings.modifyUserInfo("jobsEnterpriseTel", jsonResult.optString("enterpriseTel"));
						settings.modifyUserInfo("jobsEnterpriseFeature", jsonResult.optString("features"));
						settings.modifyUserInfo("jobsEnterpriseIntro", jsonResult.optString("intro"));
						settings.modifyUserInfo("jobsEnterpriseInfo", "jobsEnterpriseInfo");
						// Called last so the views read the values just stored.
						init();
					}else {
						if (getActivity()!= null)Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed body lands here and shows the same toast as a failed request.
					if (getActivity()!= null)Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《JobsTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
		
	}

}
