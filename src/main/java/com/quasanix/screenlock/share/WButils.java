/*
 * Wraps the Weibo SDK for posting a web-page share, signing in through SSO and revoking the saved
 * token. Sign-in is a chain of callbacks. login() starts authorization, and AuthListener saves the
 * returned token in SharedPreferences and requests the users/show profile. That callback fills
 * openId, nickname and headPortrait, and then WBTask posts them to the backend, copies the reply
 * into Settings and finishes the activity with RESULT_OK. Both share overloads and logout() read
 * the token back through readAccessToken(), and callBack() reaches the static SSO handler set by
 * the latest login().
 */
package com.quasanix.screenlock.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WButils {
	/**
	 * Static so that the static callBack() can reach it; each login() replaces it, so results go
	 * to the handler from the most recent call.
	 */
	private static SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Activity activity;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * openId, nickname and headPortrait are set by the users/show listener and read by WBTask on a
	 * background thread, so they must be assigned before the task starts.
	 */
	private String openId;
	private String nickname;
	private String headPortrait;
	/**
	 * Holds the running login task; it is cleared in onPostExecute only after a non-null backend
	 * reply has been handled.
	 */
	private WBTask wbt;
	// 保存微博 access_token 的 SharedPreferences 文件名及键名
	private final String PREFERENCES_NAME = "com_quasanix_screenlock_android";
	/**
	 * AuthListener writes these same keys and readAccessToken reads them, so renaming one stops
	 * saved tokens from being found.
	 */
	private final String KEY_UID = "uid";
	private final String KEY_ACCESS_TOKEN = "access_token";
	private final String KEY_EXPIRES_IN = "expires_in";
	private final String KEY_REFRESH_TOKEN = "refresh_token";

	/**
	 * Builds the auth info and the registered share API that share() and login() depend on, so the
	 * constructor must run before either.
	 */
	public WButils(Activity activity) {
		this.activity = activity;
		mAuthInfo = new AuthInfo(this.activity, "YOUR_WEIBO_APP_KEY",
				"http://www.vendor.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.activity,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Sends a fixed promotional page as one multi-message: a text object plus a web-page object
	 * with the launcher icon as its thumbnail.
	 */
	public void share() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = "推荐您下载一款应用，名称叫：秒趣多多";
		weiboMessage.textObject = textObject;

		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on each call identifies this media object.
		mediaObject.identify = Utility.generateGUID();

		// 设置Title
		mediaObject.title = "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！";
		// 设置Description
		mediaObject.description = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";
		// 设置Thumbnail
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.title_launcher);
		mediaObject.setThumbImage(bitmap);

		// 设置Webpage地址
		mediaObject.actionUrl = "http://www.vendor.example/mqscreen/qspdownload.jsp";
		mediaObject.defaultText = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";
		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current millisecond count is the transaction id, so two requests made in the same
		// millisecond would share one.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// readAccessToken() returns null only without an activity; with no saved login it returns
		// a token holding the empty default, so the share goes out with an empty token string.
		Oauth2AccessToken accessToken = readAccessToken();
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// Every callback is empty, so errors, cancels and completion are not reported to the
		// caller.
		mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	// 分享自定义内容的网页
	public void share(Bitmap bitmap, String title, String description,
			String url) {
		// Same flow as share(), but the title, description, thumbnail and link come from the
		// caller; the description is reused as the default text, while the text object stays
		// fixed.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = "推荐您下载一款应用，名称叫：秒趣多多";
		weiboMessage.textObject = textObject;

		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();

		// 设置Title
		mediaObject.title = title;
		// 设置Description
		mediaObject.description = description;
		// 设置Thumbnail
		mediaObject.setThumbImage(bitmap);

		// 设置Webpage地址
		mediaObject.actionUrl = url;
		mediaObject.defaultText = description;
		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		Oauth2AccessToken accessToken = readAccessToken();
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	
	/**
	 * Writes a login marker to Settings and starts authorization; the result comes back through
	 * callBack() and then AuthListener.
	 */
	public void login() {
		if (mAuthInfo != null) {
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
		}
		if (mSsoHandler != null) {
			// The marker is written before authorization, so it is set even when the user cancels
			// or the login fails.
			new Settings(activity).modifyUserInfo("wblogin", "wblogin");
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * Forwards an activity result to the handler from the latest login(); does nothing if login()
	 * has not run in this process.
	 */
	public static void callBack(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 退出
	 */
	public void logout() {
		// Posts the saved token to the revoke endpoint, or an empty string if there is none; local
		// data is cleared only in LogOutRequestListener after a confirmed reply.
		WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
		Oauth2AccessToken accessToken = readAccessToken();
		params.put(KEY_ACCESS_TOKEN, accessToken == null ? "" : accessToken.getToken());
		new AsyncWeiboRunner(activity).requestAsync("https://api.weibo.com/oauth2/revokeoauth2",
				params, "POST", new LogOutRequestListener());
	}

	/**
	 * 读取微博返回的access_token
	 */
	public Oauth2AccessToken readAccessToken() {
		// Without an activity there are no preferences to read.
		if (activity == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = activity.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// Missing keys default to empty strings and an expiry of 0, so a user who never logged in
		// still gets a non-null token object.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// A login needs a valid session and a live activity; a cancelled login goes to
			// onCancel, which does nothing.
			if (accessToken != null && accessToken.isSessionValid() && null!=activity) {

				if (null!=accessToken) {
					// 发起新的请求，获取用户信息
					RequestListener mListener = new RequestListener() {
						@Override
						public void onComplete(String response) {
							if (!TextUtils.isEmpty(response)) {
								try {
									JSONObject jsonResult = new JSONObject(response);
									// The avatar URL is stored right away; on a successful backend
									// login WBTask overwrites headimgurl with the backend's value.
									headPortrait = jsonResult.optString("avatar_large");
									Settings st = new Settings(activity);
									st.modifyUserInfo("headimgurl",headPortrait);
									openId = jsonResult.optString("id");
									nickname = jsonResult.optString("name");
									// Started only after the id, name and avatar fields are
									// assigned, since doInBackground reads them.
									wbt = new WBTask();//开始登录后台
									// executeParallel runs the task on the thread-pool executor
									// instead of the serial one.
									AsyncTaskCompat.executeParallel(wbt); 
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
						}
					};
					WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
					// The uid is sent as a number; Long.parseLong throws NumberFormatException if
					// the uid is not numeric.
					params.put("uid", Long.parseLong(accessToken.getUid()));
					params.put(KEY_ACCESS_TOKEN,accessToken.getToken());
					new AsyncWeiboRunner(activity).requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", mListener);
				}

				//保存Token
				SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
				// commit() writes the token fields synchronously, and they are saved whether or
				// not the profile request later succeeds.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(KEY_UID, accessToken.getUid());
				editor.putString(KEY_ACCESS_TOKEN,accessToken.getToken());
				editor.putString(KEY_REFRESH_TOKEN,accessToken.getRefreshToken());
				editor.putLong(KEY_EXPIRES_IN,accessToken.getExpiresTime());
				editor.commit();

			} else if (null != activity) {
				Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Clears the whole preferences file on a confirmed revoke; a reply without result throws
	 * JSONException, which is only logged, and SDK errors are ignored, so the token stays saved in
	 * those cases.
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					// Only the string true, in any letter case, counts as a successful revoke.
					if ("true".equalsIgnoreCase(value)) {
						SharedPreferences pref = activity.getSharedPreferences(
								PREFERENCES_NAME,
								Context.MODE_APPEND);
						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	/**
	 * Sends the Weibo profile to the backend login API while a progress dialog is shown, then
	 * copies the returned account fields into Settings and finishes the activity.
	 */
	private class WBTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost;
			jsonPost = new JSONObject();
			try {
				jsonPost.put("wbId", openId);
				jsonPost.put("nickname", nickname);
				jsonPost.put("sex","其它");
				jsonPost.put("type", 3);
				jsonPost.put("headPortrait", headPortrait);
			} catch (Exception e) {
				Log.i("《WBTask》", "doInBackground");
				e.printStackTrace();
				// A null result makes onPostExecute show the network-error toast.
				return null;
			}
			
			// The reply string goes straight to onPostExecute, which treats null as a network
			// failure.
			return HttpUtil.postJSON("https://www.vendor.example/mqscreensec/api/user/userLogin", jsonPost);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(activity);
			pd.setMessage("登录中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch runs, so the dialog never outlives the task.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(result);
					String resultStr = jsonResult.optString("result");
					// Only success counts as a login; userlock gets its own message, and any other
					// value gets the generic failure toast.
					if ("success".equals(resultStr)) {// 说明登录成功
						Settings settings = new Settings(activity);
						settings.modifyUserInfo("id",
								jsonResult.optString("id"));
						settings.modifyUserInfo("mobile",
								jsonResult.optString("mobile"));
						settings.modifyUserInfo("password",
								jsonResult.optString("password"));
						settings.modifyUserInfo("nickname",
								jsonResult.optString("nickname"));
						settings.modifyUserInfo("sex",
								jsonResult.optString("sex"));
						settings.modifyUserInfo("birthday",
								jsonResult.optString("birthday"));
						settings.modifyUserInfo("alipaypay",
								jsonResult.optString("alipaypay"));
						settings.modifyUserInfo("inviteCode",
								jsonResult.optString("inviteCode"));
						settings.modifyUserInfo("sirCode",
								jsonResult.optString("sirCode"));
						settings.modifyUserInfo("bossCode",
								jsonResult.optString("bossCode"));
						settings.modifyUserInfo("address",
								jsonResult.optString("address"));
						settings.modifyUserInfo("money",
								jsonResult.optString("money"));
						settings.modifyUserInfo("coin",
								jsonResult.optString("coin"));
						// mobilecheck is read as an int and stored as text; a missing key becomes
						// "0" through optInt.
						settings.modifyUserInfo("mobilecheck",
								String.valueOf(jsonResult.optInt("mobilecheck")));
						settings.modifyUserInfo("headimgurl",
								jsonResult.optString("headPortrait"));
						Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT)
								.show();
						// The calling activity receives money and coin in the result intent, and
						// the login screen closes.
						Intent intent = new Intent();
						intent.putExtra("money",jsonResult.optString("money"));
						intent.putExtra("coin",jsonResult.optString("coin"));
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else if ("userlock".equals(resultStr)) {
						Toast.makeText(activity, "当前用户已被锁定", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Any exception while parsing or saving ends here, a non-JSON reply included,
					// and is shown as a network error.
					if (activity!=null) {
						Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
					}
					Log.i("《WBTask》", "onPostExecute");
					e.printStackTrace();
				}finally{
					// Runs whatever the parse outcome; a null result skips this block, so wbt
					// keeps its reference then.
					wbt = null;
				}
			}
		}
	}

}
