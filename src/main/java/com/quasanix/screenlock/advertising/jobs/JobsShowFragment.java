/*
 * Shows the details of one job posting: it either fetches them from the server on a background
 * task or redraws them from values already saved in Settings. onCreateView picks the path.
 * JobsTask posts the request, and on a "success" reply writes each field to Settings under a
 * "jobs…" key. Both paths end in init, which reads those keys back into the inflated layout, so
 * Settings is the only channel between fetch and display. The progress dialog is owned by the task
 * and is dismissed either when the task finishes or when the view is destroyed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.WelfareViewGroup;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class JobsShowFragment extends Fragment {
    /**
     * Rebuilt on every onCreateView; both the task and init read and write through it.
     */
    private Settings settings;
    /**
     * Root of the inflated layout; init looks up every field view under it.
     */
    private View view;
    /**
     * Kept so onDestroyView can reach the task's progress dialog.
     */
    private JobsTask jobsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = new Settings(getActivity());
        view = inflater.inflate(R.layout.fragment_jobs_show, null);
        //缓存  不需要每次都请求网络
        if (TextUtils.isEmpty(settings.getUserInfo("jobsInfo"))
                || TextUtils.isEmpty(getActivity().getIntent().getStringExtra("look"))) {
            jobsTask = new JobsTask();
            // Runs on the parallel executor, so it is not queued behind other AsyncTasks in the
            // app.
            AsyncTaskCompat.executeParallel(jobsTask);
        } else {
            // Cached path: the view is filled synchronously before being returned.
            init();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view when the task has not finished;
        // nulling pd tells onPostExecute not to dismiss it a second time.
        if (jobsTask != null && jobsTask.pd != null) {
            jobsTask.pd.dismiss();
            jobsTask.pd = null;
        }
    }

    /**
     * Copies each saved "jobs…" value into its TextView, skipping empty ones so the layout's
     * default text stays. Welfare is stored as one comma-separated string, e.g. "A,B" becomes two
     * TextViews added to the welfare group.
     */
    private void init() {
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsWelfare"))) {
            String[] ws = settings.getUserInfo("jobsWelfare").split(",");

            WelfareViewGroup wvg = (WelfareViewGroup) view.findViewById(R.id.welfare_view_group);
            for (String welfare : ws) {
                TextView textview = new TextView(getActivity());
                textview.setText(welfare);
                wvg.addView(textview);
            }
        }
        //设置标题
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsTitle"))) {
            ((TextView) view.findViewById(R.id.title)).setText(settings.getUserInfo("jobsTitle"));
        }
        //设置开始时间
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsStart"))) {
            ((TextView) view.findViewById(R.id.startTime)).setText("开始时间：" + settings.getUserInfo("jobsStart"));
        }
        //设置结束时间
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsEnd"))) {
            ((TextView) view.findViewById(R.id.endTime)).setText("结束时间：" + settings.getUserInfo("jobsEnd"));
        }

        if (!TextUtils.isEmpty(settings.getUserInfo("jobsName"))) {
            ((TextView) view.findViewById(R.id.name)).setText(settings.getUserInfo("jobsName"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsPay"))) {
            ((TextView) view.findViewById(R.id.pay)).setText(settings.getUserInfo("jobsPay"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsEdu"))) {
            ((TextView) view.findViewById(R.id.edu)).setText(settings.getUserInfo("jobsEdu"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsExperience"))) {
            ((TextView) view.findViewById(R.id.experience)).setText(settings.getUserInfo("jobsExperience"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsCount"))) {
            ((TextView) view.findViewById(R.id.count)).setText(settings.getUserInfo("jobsCount"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsSex"))) {
            ((TextView) view.findViewById(R.id.sex)).setText(settings.getUserInfo("jobsSex"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsAddr"))) {
            ((TextView) view.findViewById(R.id.addr)).setText(settings.getUserInfo("jobsAddr"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsTel"))) {
            ((TextView) view.findViewById(R.id.tel)).setText(settings.getUserInfo("jobsTel"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsClaim"))) {
            ((TextView) view.findViewById(R.id.claim)).setText(settings.getUserInfo("jobsClaim"));
        }
    }

    /**
     * Runs the detail request off the main thread and caches the reply in Settings before
     * redrawing.
     */
    private class JobsTask extends AsyncTask<Object, String, String> {

        /**
         * Created in onPreExecute; either onPostExecute or the fragment's onDestroyView dismisses
         * it and sets it to null.
         */
        private ProgressDialog pd;

        @Override
        protected String doInBackground(Object... params) {
            // 组装请求参数
            JSONObject jsonPost = new JSONObject();
            try {
                // A failure while building the body returns null, which onPostExecute reports as a
                // network failure.
                jsonPost.put("eid", settings.getUserInfo("eid"));
                jsonPost.put("uid", settings.getUid());
                // The posting id comes from the launching intent; -1 is sent, as a string, when
                // the extra is missing.
                jsonPost.put("id", String.valueOf(getActivity().getIntent().getIntExtra("id", -1)));
            } catch (Exception e) {
                Log.i("《JobsTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            // The raw reply string is handed to onPostExecute unchanged; a null reply is shown
            // there as a network failure.
            return HttpUtil.postJSON("https://www.app.example/screensec/api/recruit/checkDetailById", jsonPost);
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
            // Dismissed first so the dialog closes on every outcome below.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            // If the fragment has been detached nothing is saved, so the next open fetches again.
            if (getActivity() == null) return;

            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // optString gives "" for missing keys, so an absent field is stored empty and
                    // init leaves that view untouched.
                    if ("success".equals(jsonResult.optString("result"))) {
                        settings.modifyUserInfo("jobsEnterpriseName", jsonResult.optString("enterpriseName"));
                        settings.modifyUserInfo("jobsEnterpriseKind", jsonResult.optString("properties"));
                        settings.modifyUserInfo("jobsEnterpriseTrade", jsonResult.optString("industryName"));
                        settings.modifyUserInfo("jobsEnterpriseScale", jsonResult.optString("scale"));
                        settings.modifyUserInfo("jobsEnterpriseAddr", jsonResult.optString("address"));
                        settings.modifyUserInfo("jobsEnterpriseFeature", jsonResult.optString("features"));
                        settings.modifyUserInfo("jobsEnterpriseIntro", jsonResult.optString("intro"));
                        settings.modifyUserInfo("jobsEnterpriseTel", jsonResult.optString("enterpriseTel"));
                        settings.modifyUserInfo("jobsEnterpriseLogo", jsonResult.optString("logo"));
                        // Stores a fixed non-empty marker showing that enterprise fields are
                        // saved.
                        settings.modifyUserInfo("jobsEnterpriseInfo", "jobsEnterpriseInfo");

                        settings.modifyUserInfo("jobsTitle", jsonResult.optString("recruitTitle"));
                        settings.modifyUserInfo("jobsStart", jsonResult.optString("createTime"));
                        settings.modifyUserInfo("jobsEnd", jsonResult.optString("endTime"));
                        // The posting's name field is filled from the enterprise name, and
                        // "address" feeds both jobsAddr and jobsEnterpriseAddr.
                        settings.modifyUserInfo("jobsName", jsonResult.optString("enterpriseName"));
                        settings.modifyUserInfo("jobsPay", jsonResult.optString("payScope"));
                        settings.modifyUserInfo("jobsEdu", jsonResult.optString("eduRequest"));
                        settings.modifyUserInfo("jobsExperience", jsonResult.optString("experRequest"));
                        settings.modifyUserInfo("jobsCount", jsonResult.optString("recruitCount"));
                        settings.modifyUserInfo("jobsSex", jsonResult.optString("sex"));
                        settings.modifyUserInfo("jobsAddr", jsonResult.optString("address"));
                        settings.modifyUserInfo("jobsTel", jsonResult.optString("recruitPhone"));
                        settings.modifyUserInfo("jobsClaim", jsonResult.optString("criRequest"));

                        // Kept in the comma-separated form that init and the welfare editor split
                        // on.
                        settings.modifyUserInfo("jobsWelfare", jsonResult.optString("welfare"));
                        settings.modifyUserInfo("jobsScale", jsonResult.optString("scale"));
                        settings.modifyUserInfo("jobsKind", jsonResult.optString("properties"));

                        // Written after all fields; its non-empty value is what onCreateView
                        // checks before showing the saved data.
                        settings.modifyUserInfo("jobsInfo", "jobsInfo");
                        // Redraws from Settings rather than from jsonResult, so both display paths
                        // share one code path.
                        init();
                    } else {
                        // A reply without "success" gets a no-more-data toast and leaves the
                        // earlier saved values in place.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "没有更多数据了喔", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is reported with the same toast as a null
                    // reply.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                    }
                    Log.i("《JobsTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }
}
