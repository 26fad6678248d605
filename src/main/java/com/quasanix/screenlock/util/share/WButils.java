/*
 * Wraps the Weibo SDK for sharing a web link and for logging in with a Weibo account. The
 * constructor builds the auth info and registers the share API, and both share methods use that
 * API and the stored access token. login() starts SSO authorization through a static handler, so
 * the hosting activity must pass its activity results to the static callBack. After a successful
 * authorization, AuthListener saves the token to shared preferences, then fetches the user's
 * profile and sends it to the app server. LoginListener copies the server's User into Settings and
 * notifies the WBLoginListener, and logout() revokes the token and clears those preferences when
 * the revoke succeeds.
 */
package com.quasanix.screenlock.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;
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
	 * API接口，操作微博API
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Built once in the constructor; passed with every share request and used to create the SSO
	 * handler in login(), which skips authorization if it is null.
	 */
	private AuthInfo mAuthInfo;

	/**
	 * The activity is used for UI work: the SDK calls, resources and toasts. The application
	 * context below is used for Settings, ServerImpl and the share API.
	 */
	private Activity activity;
	private Context context;
	/**
	 * Static so that the static callBack can reach it from the activity's result handling. Each
	 * login() call replaces it, so with several instances only the latest handler gets the result.
	 */
	private static SsoHandler mSsoHandler;
	private Settings settings;
	private ServerImpl serverImpl;

	/**
	 * These three fields are filled from the profile JSON in AuthListener and then passed to
	 * serverImpl.otherLogin.
	 */
	private String openId;
	private String nickname;
	private String headPortrait;

	/**
	 * Requires a non-null Activity, because its application context is read at once.
	 */
	public WButils(Activity act) {
		this.activity = act;
		context = activity.getApplicationContext();
		settings = new Settings(context);
		serverImpl = new ServerImpl(context);

		// 创建授权认证信息,应用信息
		mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sharesite.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 微博登陆回调接口
	 */
	public interface WBLoginListener {
		void onWBLoginSuccess();
	}

	/**
	 * May stay null; LoginListener checks it before calling it.
	 */
	private WBLoginListener mWBLoginListener;

	/**
	 * 设置微博登陆回调函数
	 */
	public void setWBLoginListener(WBLoginListener WBLoginListener) {
		this.mWBLoginListener = WBLoginListener;
	}

	/**
	 * 分享链接
	 */
	public void share() {
		// 微博消息载体对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// The text goes with the webpage object in one multi-message, so both appear in the share.
		TextObject textObject = new TextObject();
		textObject.text = "推荐您下载一款应用，名称叫：秒趣多多";
		weiboMessage.textObject = textObject;

		// 分享网页
		WebpageObject mediaObject = new WebpageObject();
		// 生成一个新的唯一标识
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！";
		mediaObject.description = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";
		// 设置封面图片
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		// The launcher icon is used as the thumbnail of the shared card.
		mediaObject.setThumbImage(bitmap);
		// 设置分享链接或者二维码链接
		mediaObject.actionUrl = "http://www.sharesite.example/mqscreenthird/ShareQrcode?uid=" + new Settings(context).getUid();
		mediaObject.defaultText = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";

		// The link carries the uid from Settings, so each user shares a link tied to their own
		// account.
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, so two requests in the same
		// millisecond get the same value.
		request.multiMessage = weiboMessage;

		// The token is empty if readAccessToken returns null, which happens only when activity is
		// null. If the user never logged in, the stored token is also empty.
		Oauth2AccessToken accessToken = readAccessToken();
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token,
				new WeiboAuthListener() {

					// All three share callbacks are empty, so a share's success, failure or
					// cancellation has no effect here.
					@Override
					public void onWeiboException(WeiboException arg0) {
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
	 * 分享链接
	 */
	public void share(Bitmap bmp, String title, String description, String Url) {
		// 微博消息载体对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = "推荐您下载一款应用，名称叫：秒趣多多";
		weiboMessage.textObject = textObject;

		// 分享网页
		WebpageObject mediaObject = new WebpageObject();
		// 生成一个新的唯一标识
		mediaObject.identify = Utility.generateGUID();
		// Same flow as share() with no arguments, but the caller supplies the title, thumbnail and
		// link. The description is also used as the default text.
		mediaObject.title = title;
		mediaObject.description = description;
		// 设置封面图片
		mediaObject.setThumbImage(bmp);
		// 设置分享链接或者二维码链接
		mediaObject.actionUrl = Url;
		mediaObject.defaultText = description;

		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		Oauth2AccessToken accessToken = readAccessToken();
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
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
	 * 微博登陆
	 */
	public void login() {
		// 调用sso授权
		if (mAuthInfo != null) {
			// A new handler is created on every login, which replaces the static one that callBack
			// uses.
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
		}
		if (null != mSsoHandler) {
			// The "wblogin" marker is written before authorization starts and stays even if the
			// user cancels or authorization fails.
			settings.modifyUserInfo("wblogin", "wblogin");
			// The result arrives in AuthListener. When the SSO path is used, it only arrives if
			// callBack is forwarded from the activity's result handling.
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * 微博登陆回调
	 */
	public static void callBack(int requestCode, int resultCode, Intent data) {
		// A result that arrives before any login() call is ignored.
		if (null != mSsoHandler) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 退出登陆
	 */
	public void logout() {
		// Revokes the stored token asynchronously. Local preferences are cleared only later, in
		// LogOutRequestListener, and only when the server reports success.
		WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
		params.put("access_token", readAccessToken().getToken());
		new AsyncWeiboRunner(activity).requestAsync(
				"https://api.weibo.com/oauth2/revokeoauth2", params,
				"POST", new LogOutRequestListener());
	}

	/**
	 * 读取access_token
	 */
	public Oauth2AccessToken readAccessToken() {
		// Never returns null while activity is set, even if nothing was saved. Missing keys give
		// empty strings and an expiry time of 0.
		Oauth2AccessToken accessToken = null;
		if (null == activity) {
			return accessToken;
		}
		accessToken = new Oauth2AccessToken();
		SharedPreferences pref = activity.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		accessToken.setUid(pref.getString(KEY_UID, ""));
		accessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		accessToken.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		accessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return accessToken;
	}

	/**
	 * Keys of the preferences file. AuthListener writes to it, readAccessToken reads it, and
	 * LogOutRequestListener clears it.
	 */
	private final String PREFERENCES_NAME = "com_quasanix_screenlock_android";
	private final String KEY_UID = "uid";
	private final String KEY_ACCESS_TOKEN = "access_token";
	private final String KEY_EXPIRES_IN = "expires_in";
	private final String KEY_REFRESH_TOKEN = "refresh_token";

	/**
	 * 登录信息回调
	 */
	private class AuthListener implements WeiboAuthListener {
		// 用于获取微博信息流等操作的结果回调
		@Override
		public void onComplete(Bundle values) {
			// The bundle is turned into a token. A token without a valid session, or a null
			// activity, ends the login without any message.
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()
					&& null != activity) {
				if (accessToken != null) {
					RequestListener mListener = new RequestListener() {
						@Override
						public void onComplete(String response) {
							// An empty profile response shows a toast and never reaches the app
							// server.
							if (!TextUtils.isEmpty(response)) {
								try {
									JSONObject jsonResult = new JSONObject(
											response);
									headPortrait = jsonResult
											.optString("avatar_large");
									// The avatar URL is stored now, but LoginListener later
									// overwrites it with the server's value.
									settings.modifyUserInfo("headimgurl",
											headPortrait);
									openId = jsonResult.optString("id");
									nickname = jsonResult.optString("name");
									// Passes the Weibo id, name and avatar, along with fixed
									// values, to the app server. The result arrives in
									// LoginListener.
									serverImpl.otherLogin(openId, 3, nickname,
											"其它", headPortrait,
											new LoginListener());
								} catch (JSONException e) {
									// A JSON parse failure is only printed: there is no toast, and
									// no server login happens.
									e.printStackTrace();
								}
							} else {
								Toast.makeText(activity, "登录失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onWeiboException(WeiboException arg0) {
							Toast.makeText(activity, "登录失败",
									Toast.LENGTH_SHORT).show();
						}
					};
					WeiboParameters parameter = new WeiboParameters(
							"YOUR_WEIBO_APP_KEY");
					// The uid is sent as a long. It is parsed from the string that the token
					// parser returned.
					parameter.put("uid", Long.parseLong(accessToken.getUid()));
					parameter.put("access_token", accessToken.getToken());
					// The request runs asynchronously, so the token below is saved before the
					// profile response arrives.
					new AsyncWeiboRunner(activity).requestAsync(
							"https://api.weibo.com/2/users/show.json",
							parameter, "GET", mListener);
				}

				// 保存访问令牌到 SharedPreferences
				SharedPreferences pref = activity.getSharedPreferences(
						PREFERENCES_NAME, Context.MODE_APPEND);
				// commit() writes synchronously. The saved token is what readAccessToken returns
				// for later shares and for logout.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(KEY_UID, accessToken.getUid());
				editor.putString(KEY_ACCESS_TOKEN, accessToken.getToken());
				editor.putString(KEY_REFRESH_TOKEN,
						accessToken.getRefreshToken());
				editor.putLong(KEY_EXPIRES_IN, accessToken.getExpiresTime());
				editor.commit();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Authorization errors show a toast. A cancellation does nothing.
			Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 登录回调
	 */
	private class LoginListener implements ServerCallbackListener<User> {
		@Override
		public void onSuccess(User data) {
			// Each User field goes into Settings under its own key. Numeric fields are stored as
			// strings through String.valueOf, and the listener is notified only after all of them
			// are written.
			settings.modifyUserInfo("id", data.getId());
			settings.modifyUserInfo("mobile", data.getMobile());
			settings.modifyUserInfo("nickname", data.getNickname());
			settings.modifyUserInfo("sex", data.getSex());
			settings.modifyUserInfo("birthday", data.getBirthday());
			settings.modifyUserInfo("alipaypay", data.getAlipaypay());
			settings.modifyUserInfo("inviteCode", data.getInviteCode());
			settings.modifyUserInfo("sirCode", data.getSirCode());
			settings.modifyUserInfo("bossCode", data.getBossCode());
			settings.modifyUserInfo("address", data.getAddress());
			settings.modifyUserInfo("money", String.valueOf(data.getMoney()));
			settings.modifyUserInfo("coin", String.valueOf(data.getCoin()));
			settings.modifyUserInfo("mobilecheck", data.getMobilecheck());
			settings.modifyUserInfo("headimgurl", data.getHeadPortrait());
			settings.modifyUserInfo("wxpay", data.getWxpay());// 微信支付信息
	        settings.modifyUserInfo("payWayState", data.getPayWayState());// 当前支付方式
			settings.modifyUserInfo("level", String.valueOf(data.getUser_level()));// 用户级别
			settings.modifyUserInfo("taskDay", String.valueOf(data.getTask_day()));// 完成任务天数
			settings.modifyUserInfo("coinToday", String.valueOf(data.getCoin_today()));
			settings.modifyUserInfo("taskPercent", String.valueOf(data.getTask_percent()));// 今日完成分值占比
			settings.modifyUserInfo("leaveCoin", String.valueOf(data.getLeave_coin()));
	        settings.modifyUserInfo("eid", String.valueOf(data.getEid()));
	        settings.modifyUserInfo("entState", String.valueOf(data.getEntState()));
			if (mWBLoginListener != null) {
				mWBLoginListener.onWBLoginSuccess();
			}
		}

		@Override
		public void onFailure(String errorInfo) {
			// Uses the application context, so the toast does not depend on the activity.
			Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 退出登录回调
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored. A response without a "result" key throws at getString
			// and is caught below.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						SharedPreferences pref = activity
								.getSharedPreferences(
										PREFERENCES_NAME,
										Context.MODE_APPEND);
						SharedPreferences.Editor editor = pref.edit();
						// clear() removes every key in this preferences file, not just the five
						// token keys.
						editor.clear();
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Revoke errors are ignored, so the local token stays stored.
		 */
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

}
