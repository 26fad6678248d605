/*
 * On every resume with no lookup pending, posts the stored uid to the user-message endpoint on a
 * background thread behind a modal progress dialog, then decides which child screen fills
 * R.id.content. A success reply saves eid and entState (under the key storeState) in Settings.
 * entState 1 or 3 then shows AdvertisingHomeFragment, 0 or 2 shows VerificationStoreFragment, and
 * any other value leaves the content as it is. Other outcomes show a toast with its own error
 * code. The umt field links onResume and the task: it is set when a lookup starts and cleared when
 * the reply has been handled.
 */
package com.quasanix.screenlock.advertising.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

public class AdvertisingEnterFragment extends Fragment {

    private View view;
    private UserMsgTask umt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child fragments chosen by the task are placed into R.id.content, which the child
        // fragment manager finds within this inflated view.
        view = inflater.inflate(R.layout.fragment_advertising_enter, null, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one lookup is pending at a time. umt is cleared once the lookup finishes, including
        // a failed connection, so a later resume starts a new lookup.
        if (umt == null) {
            umt = new UserMsgTask();
            AsyncTaskCompat.executeParallel(umt);
        }
    }

    /**
     * Started with executeParallel, so it runs on the thread pool instead of queueing behind other
     * serially executed AsyncTasks.
     */
    private class UserMsgTask extends AsyncTask<Object, Object, String> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("商家验证中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                // Any failure while building the request returns null, which onPostExecute reports
                // the same way as a failed connection.
                jsonPost.put("uid", new Settings(getActivity()).getUid());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("《UserMsgTask》", "doInBackground");
                return null;
            }
            return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/user/userMsg", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any branch, so it closes on every outcome.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "连接服务器失败，错误码UserMsgTask01", Toast.LENGTH_SHORT).show();
                umt = null;
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // optString gives an empty string for a missing key, so a reply without a
                    // result field falls through to the last branch.
                    if ("success".equals(jsonResult.optString("result"))) {
                        Settings settings = new Settings(getActivity());
                        settings.modifyUserInfo("eid", String.valueOf(jsonResult.optInt("eid")));
                        settings.modifyUserInfo("storeState", String.valueOf(jsonResult.optInt("entState")));
                        // optInt yields 0 for a missing or non-numeric entState, so such a reply
                        // stores storeState "0" and opens VerificationStoreFragment.
                        switch (jsonResult.optInt("entState")) {
                            case 1:
                            case 3:
                                getChildFragmentManager().beginTransaction().replace(R.id.content, new AdvertisingHomeFragment()).
                                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                                break;
                            case 0:
                            case 2:
                                getChildFragmentManager().beginTransaction().replace(R.id.content, new VerificationStoreFragment()).
                                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                                break;
                            default:
                                break;
                        }
                    } else if ("failure".equals(jsonResult.optString("result")) && getActivity() != null) {
                        Toast.makeText(getActivity(), "网速不给力呀，错误码UserMsgTask02", Toast.LENGTH_SHORT).show();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网速不给力呀，错误码UserMsgTask03", Toast.LENGTH_SHORT).show();
                    }
                    Log.i("《UserMsgTask》", "onPostExecute");
                    e.printStackTrace();
                }
                umt = null;
            }
        }
    }
}
