/*
 * Shares a link card to a QQ chat or to Qzone through the Tencent QQ SDK, and logs a user in with
 * QQ. Login runs as a chain: login() opens QQ authorization, loginListener stores the returned
 * token and openid on the shared Tencent instance, updateUserInfo fetches the QQ profile, and
 * QQTask posts the openid, nickname, gender and avatar to the app's user-login API. The profile
 * values pass between these steps in static fields, so all instances share them. On success the
 * server's user record is written through Settings, and then either the listener is told or the
 * activity finishes, returning the balance values as its result.
 */
package com.quasanix.screenlock.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.Settings;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQutils{

    private Activity activity;
    private static Tencent mTencent;
    private QQTask qqt;
    private static String openId;
    private static String nickname;
    private static String sex;
    private static String headPortrait;
    private QQLoginListener qqLoginListener;

    /** 登录成功回调；未设置时登录成功后关闭当前页面 */
    public interface QQLoginListener {
        void onQQLoginSuccess();
    }

    /**
     * The listener is read only after a successful server login in QQTask.onPostExecute; when it
     * is set, the success toast, the result intent and finish() are all skipped.
     */
    public void setQQLoginListener(QQLoginListener listener) {
        this.qqLoginListener = listener;
    }

    public QQutils(Activity activity) {
        this.activity = activity;

        // mTencent is static, so each new QQutils replaces the instance used by every other
        // QQutils and by the static initOpenidAndToken.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * Sends a fixed invitation card: shareType 0 goes to a QQ chat with a single image URL string,
     * 1 goes to Qzone, and any other value does nothing.
     */
    public void share(int shareType) {
        final Bundle params = new Bundle();
        switch (shareType){
            case 0:
                params.putString("targetUrl", "http://www.app.example/mqscreen/qspdownload.jsp");
                params.putString("title", "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！");
                params.putString("summary",  "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！");
                params.putString("imageUrl", "https://mmbiz.qlogo.cn/mmbiz/d2bNPE7E32SfKcVDMce7pvt3sY8cDBj0ElUI1yITxQRtwOhfLyLvicxibPrm9sjf9WV87y4Jic4XViabaTUGuDKcibA/0?wx_fmt=png");
                mTencent.shareToQQ(activity, params, qqListener);
                break;
            case 1:
                params.putString("targetUrl", "http://www.app.example/mqscreen/qspdownload.jsp");
                params.putString("title", "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！");
                params.putString("summary",  "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！");
                // Qzone sharing is given req_type 1 and takes imageUrl as a string list rather
                // than a single string, so the one image is wrapped in a list.
                params.putInt("req_type", 1);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add("https://mmbiz.qlogo.cn/mmbiz/d2bNPE7E32SfKcVDMce7pvt3sY8cDBj0ElUI1yITxQRtwOhfLyLvicxibPrm9sjf9WV87y4Jic4XViabaTUGuDKcibA/0?wx_fmt=png");
                params.putStringArrayList("imageUrl", imageUrls);

                mTencent.shareToQzone(activity, params, zoneListener);
                break;
            default:
                break;
        }

    }

    /**
     * Uses the same two targets and the same keys as share(int), but with the card fields supplied
     * by the caller and placed in the Bundle as given.
     */
    public void share(int shareType,String imageUrl,String title,String summary,String targetUrl) {
        final Bundle params = new Bundle();
        switch (shareType){
            case 0:
                params.putString("targetUrl", targetUrl);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("imageUrl", imageUrl);
                mTencent.shareToQQ(activity, params, qqListener);
                break;
            case 1:
                params.putString("targetUrl", targetUrl);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putInt("req_type", 1);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(imageUrl);
                params.putStringArrayList("imageUrl", imageUrls);

                mTencent.shareToQzone(activity, params, zoneListener);
                break;
            default:
                break;
        }

    }

    /**
     * Authorization with scope "all" starts only when the stored session is not valid; with a
     * valid session the method returns without reaching loginListener, so no profile fetch or
     * server login follows.
     */
    public void login(){
        if(!mTencent.isSessionValid()){
            mTencent.login(activity, "all", loginListener);
        }
    }

    /**
     * A null response or an empty JSON object shows a "server not responding" toast; any other
     * response stores the token and starts the profile fetch. Cancel and error take no action.
     */
    IUiListener loginListener = new IUiListener(){

                @Override
                public void onComplete(Object arg0) {
                    if (null == arg0){
                        Toast.makeText(activity, "QQ服务器无响应，登录失败", Toast.LENGTH_SHORT).show();
                    }else{
                        // The cast expects the SDK to deliver a JSONObject; any other type would
                        // throw ClassCastException out of onComplete.
                        JSONObject jsonResponse = (JSONObject) arg0;
                        if (jsonResponse != null && jsonResponse.length() == 0) {
                            Toast.makeText(activity, "QQ服务器无响应，登录失败", Toast.LENGTH_SHORT).show();
                        }else{
                            initOpenidAndToken((JSONObject) arg0);
                            updateUserInfo();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError arg0) {

                }
            };

    /**
     * optString yields an empty string for a missing key, and the token and openid are applied to
     * the Tencent instance only when all three values are non-empty. openId is assigned before
     * that check, so it keeps the new value, possibly empty, even when nothing is applied, and
     * QQTask later posts it.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.optString("access_token");
            String expires = jsonObject.optString("expires_in");
            openId = jsonObject.optString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);

            }
        } catch(Exception e) {
        }
    }

    /**
     * Does nothing unless the session is valid, which needs initOpenidAndToken to have applied a
     * token; the profile request uses that token.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    try{
                        // figureurl_qq_2 is saved locally as headimgurl right away, before the
                        // server login, and is also kept in the static headPortrait for the
                        // request body.
                        headPortrait = ((JSONObject)response).optString("figureurl_qq_2");
                        new Settings(activity).modifyUserInfo("headimgurl", headPortrait);

                        nickname = ((JSONObject)response).optString("nickname");
                        sex = ((JSONObject)response).optString("gender");
                        // The task runs on the parallel executor; its doInBackground reads the
                        // static openId, nickname, sex and headPortrait set in this callback and
                        // in initOpenidAndToken.
                        qqt = new QQTask();
                        AsyncTaskCompat.executeParallel(qqt);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            };

            UserInfo info = new UserInfo(activity, mTencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    /**
     * Neither this callback nor zoneListener acts on completion, error or cancel, so share results
     * reach no caller.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    };

    // qq空间回调
    IUiListener zoneListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * A progress dialog stays up while the request runs; the response string, or null, decides the
     * UI in onPostExecute.
     */
    private class QQTask extends AsyncTask<Object, Object, String> {
        private ProgressDialog pd;
        @Override
        protected String doInBackground(Object... object){
            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("qqId", openId);
                jsonPost.put("nickname", nickname);
                jsonPost.put("sex", sex);
                jsonPost.put("type", 2);
                jsonPost.put("headPortrait", headPortrait);
            }catch (Exception e){
                // A failure while building the JSON also logs out of QQ, so the QQ session is
                // cleared on this path as well as on the normal one.
                mTencent.logout(activity);
                Log.i("《QQTask》","doInBackground");
                e.printStackTrace();
                return null;
            }
            return HttpUtil.postJSON("https://www.app.example/mqscreensec/api/user/userLogin", jsonPost);
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(activity);
            pd.setMessage("登录中...");
            // Touching outside cannot dismiss the dialog; it stays until onPostExecute closes it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Logging out first clears the QQ session whatever the outcome, so the next login()
            // call goes through authorization again.
            mTencent.logout(activity);
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            // A null result means the request or the body building failed; the toast is shown and
            // nothing is stored.
            if(result==null && activity != null){
                Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                // Only "success" stores the user record; "userlock" and any other value just show
                // a toast. Each field is read with optString, so a missing one is stored as an
                // empty string, while mobilecheck is read with optInt and stored as its decimal
                // text, "0" when absent.
                if ("success".equals(jsonResult.optString("result"))) {
                    Settings settings = new Settings(activity);
                    settings.modifyUserInfo("id",jsonResult.optString("id"));
                    settings.modifyUserInfo("mobile", jsonResult.optString("mobile"));
                    settings.modifyUserInfo("password", jsonResult.optString("password"));
                    settings.modifyUserInfo("nickname", jsonResult.optString("nickname"));
                    settings.modifyUserInfo("sex", jsonResult.optString("sex"));
                    settings.modifyUserInfo("birthday", jsonResult.optString("birthday"));
                    settings.modifyUserInfo("alipaypay", jsonResult.optString("alipaypay"));
                    settings.modifyUserInfo("inviteCode", jsonResult.optString("inviteCode"));
                    settings.modifyUserInfo("sirCode", jsonResult.optString("sirCode"));
                    settings.modifyUserInfo("bossCode", jsonResult.optString("bossCode"));
                    settings.modifyUserInfo("address", jsonResult.optString("address"));
                    settings.modifyUserInfo("money", jsonResult.optString("money"));
                    settings.modifyUserInfo("coin", jsonResult.optString("coin"));
                    settings.modifyUserInfo("mobilecheck", String.valueOf(jsonResult.optInt("mobilecheck")));
                    settings.modifyUserInfo("headimgurl", jsonResult.optString("headPortrait"));
                    if (qqLoginListener != null) {
                        qqLoginListener.onQQLoginSuccess();
                        return;
                    }
                    Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();

                    // Without a listener, the activity returns RESULT_OK with money and coin to
                    // the screen that started it for a result, and then closes.
                    Intent intent = new Intent();
                    intent.putExtra("money",jsonResult.optString("money"));
                    intent.putExtra("coin",jsonResult.optString("coin"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if("userlock".equals(jsonResult.optString("result"))){
                    Toast.makeText(activity,"当前用户已被锁定", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity,"登录失败", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // A body that is not valid JSON also lands here and shows the network toast.
                if(activity != null) {
                    Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
                }
                Log.i("《QQTask》","onPostExecute");
                e.printStackTrace();
            }finally {
                // The finally block runs for every outcome of the try, including the early return
                // after the listener; the null-result branch returns before the try and does not
                // reach it.
                qqt = null;
            }
        }

    }
}
