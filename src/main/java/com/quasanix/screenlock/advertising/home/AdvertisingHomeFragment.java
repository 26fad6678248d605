/*
 * Shows the store's home screen: a logo in iv, the store name in tv1 and five entries that each
 * open another activity. When the view is first created with no request pending, the eid saved in
 * Settings is posted to the enterprise-message endpoint in the background. A success reply fills
 * iv and tv1 and writes the store's profile fields into Settings. onResume reloads the logo from
 * the saved storeLogo value, so the image follows whatever that key holds each time the fragment
 * returns to the foreground. loader, iv and tv1 are set in onCreateView and shared by onResume and
 * the task.
 */
package com.quasanix.screenlock.advertising.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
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
import com.quasanix.screenlock.advertising.StoreRedEnvelopeActivity;
import com.quasanix.screenlock.advertising.coinad.CoinAdActivity;
import com.quasanix.screenlock.advertising.exchange.CouponVerifyActivity;
import com.quasanix.screenlock.advertising.jobs.JobsManageActivity;
import com.quasanix.screenlock.advertising.setings.StoreInformationSettingsActivity;
import com.obvalix.imageloader.ImageLoader;

import org.json.JSONObject;

public class AdvertisingHomeFragment extends Fragment implements View.OnClickListener {

    private View view;
    private StoreMsgTask smt;
    private ImageLoader loader;
    private ImageView iv;
    private TextView tv1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both onResume and StoreMsgTask use loader, iv and tv1, and the fragment lifecycle
        // guarantees that they are assigned here first.
        loader = ImageLoader.getInstance().init(getActivity());
        view = inflater.inflate(R.layout.activity_advertising_home, null, false);
        view.findViewById(R.id.rr).setOnClickListener(this);
        view.findViewById(R.id.tv_about_us).setOnClickListener(this);
        view.findViewById(R.id.tv_q_a).setOnClickListener(this);
        view.findViewById(R.id.tv_r_e).setOnClickListener(this);
        view.findViewById(R.id.tv_customer_service).setOnClickListener(this);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        iv = (ImageView) view.findViewById(R.id.iv1);
        // smt is cleared after a reply is parsed, so a view recreated later can start a fresh
        // request, while one still in flight is not duplicated.
        if (smt == null) {
            smt = new StoreMsgTask();
            AsyncTaskCompat.executeParallel(smt);
        }
        return view;
    }

    @Override
    public void onResume() {
        Settings settings = new Settings(getActivity());
        // TextUtils.isEmpty covers both a null and an empty value, and either one leaves iv
        // showing the layout's image.
        if (!TextUtils.isEmpty(settings.getUserInfo("storeLogo"))) {
            loader.get(settings.getUserInfo("storeLogo"), iv, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher, getActivity().getTheme()));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. R.id.rr launches through the hosting activity, while the
        // others use the fragment's own startActivity.
        switch (v.getId()) {
            case R.id.rr:
                getActivity().startActivity(new Intent(getActivity(), StoreInformationSettingsActivity.class));
                break;
            case R.id.tv_about_us:
                startActivity(new Intent(getActivity(), CoinAdActivity.class));
                break;
            case R.id.tv_q_a:
                startActivity(new Intent(getActivity(), CouponVerifyActivity.class));
                break;
            case R.id.tv_r_e:
                startActivity(new Intent(getActivity(), StoreRedEnvelopeActivity.class));
                break;
            case R.id.tv_customer_service:
                startActivity(new Intent(getActivity(), JobsManageActivity.class));
                break;
        }
    }

    private class StoreMsgTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                // eid is the value AdvertisingEnterFragment saved from the user-message reply;
                // userId is always sent as an empty string.
                jsonPost.put("eid", new Settings(getActivity()).getUserInfo("eid"));
                jsonPost.put("userId", "");
            } catch (Exception e) {
                Log.i("《StoreMsgTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            // Any failure while building the request returns null, and that null is reported like
            // a failed request.
            return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/enterprise/enterpriseMsg", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "获取数据失败，错误码StoreMsgTask01", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        Settings settings = new Settings(getActivity());
                        // The logo is shown straight from the reply and also saved under
                        // storeLogo, which onResume reads on later visits.
                        loader.get(jsonResult.optString("logo"),iv,getResources().getDrawable(R.drawable.ic_launcher));
                        settings.modifyUserInfo("storeLogo", jsonResult.optString("logo"));
                        // optInt turns a missing or non-numeric value into 0, so the key is stored
                        // as "0"; iid below follows the same rule.
                        settings.modifyUserInfo("eid", String.valueOf(jsonResult.optInt("eid")));
                        tv1.setText(jsonResult.optString("enterpriseName"));
                        settings.modifyUserInfo("storeName", jsonResult.optString("enterpriseName"));
                        settings.modifyUserInfo("storeTel", jsonResult.optString("tel"));
                        settings.modifyUserInfo("banner", jsonResult.optString("banner"));
                        settings.modifyUserInfo("qualification", jsonResult.optString("qualification"));
                        settings.modifyUserInfo("commitment", jsonResult.optString("commitment"));
                        settings.modifyUserInfo("workenvironmental", jsonResult.optString("workenvironmental"));
                        settings.modifyUserInfo("features", jsonResult.optString("features"));
                        settings.modifyUserInfo("ciids", jsonResult.optString("ciids"));
                        settings.modifyUserInfo("iid", String.valueOf(jsonResult.optInt("iid")));
                        // Builds storeTrade from the parent industry plus the child names, with
                        // commas turned into spaces. industryName "Food" and chlidIndustryName
                        // "Tea,Bakery" give "Food Tea Bakery". A child value that is blank after
                        // trimming leaves just "Food", and a missing industryName gives a leading
                        // space, as in " Tea Bakery".
                        StringBuilder sb = new StringBuilder(jsonResult.optString("industryName"));
                        if (!TextUtils.isEmpty(jsonResult.optString("chlidIndustryName").trim())) {
                            sb.append(" ").append(jsonResult.optString("chlidIndustryName").replace(",", " "));
                        }
                        settings.modifyUserInfo("storeTrade", sb.toString());
                        settings.modifyUserInfo("storeIntro", jsonResult.optString("intro"));
                        settings.modifyUserInfo("storeFeature", jsonResult.optString("feature"));
                        settings.modifyUserInfo("storeCity", jsonResult.optString("city"));
                        settings.modifyUserInfo("storeProvince", jsonResult.optString("province"));
                        settings.modifyUserInfo("storeAddr", jsonResult.optString("address"));
                    } else if ("failure".equals(jsonResult.optString("result")) && getActivity() != null) {
                        Toast.makeText(getActivity(), "获取数据失败，错误码StoreMsgTask02", Toast.LENGTH_SHORT).show();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取数据失败，错误码StoreMsgTaskk03", Toast.LENGTH_SHORT).show();
                    }
                    Log.i("《StoreMsgTask》", "onPostExecute");
                    e.printStackTrace();
                }
                // Cleared after every parsed reply, whatever its result, so the next onCreateView
                // may request again.
                smt = null;
            }
        }
    }
}
