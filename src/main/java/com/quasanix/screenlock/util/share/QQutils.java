package com.quasanix.screenlock.util.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * QQ 登录与 QQ / QQ 空间分享。
 * 登录：QQ 授权 -> 取 QQ 用户信息 -> ServerImpl.otherLogin(type 2) -> 保存用户信息 -> QQLoginListener.onQQLoginSuccess()。
 */
public class QQutils {

	private static final String TARGET_URL = "http://www.app.example/mqscreen/qspdownload.jsp";
	private static final String SUMMARY = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";
	private static final String IMAGE_URL = "https://mmbiz.qlogo.cn/mmbiz/d2bNPE7E32SfKcVDMce7pvt3sY8cDBj0ElUI1yITxQRtwOhfLyLvicxibPrm9sjf9WV87y4Jic4XViabaTUGuDKcibA/0?wx_fmt=png";

	private Activity activity;
	private Context context;
	private static Tencent mTencent;
	private Settings settings;
	private ServerImpl serverImpl;

	private static String openId;
	private String nickname;
	private String sex;
	private String headPortrait;

	public QQutils(Activity activity) {
		this.activity = activity;
		context = activity.getApplicationContext();
		settings = new Settings(context);
		serverImpl = new ServerImpl(context);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}

	/**
	 * QQ登陆回调接口
	 */
	public interface QQLoginListener {
		void onQQLoginSuccess();
	}

	private QQLoginListener mQQLoginListener;

	/**
	 * 设置QQ登陆回调函数
	 */
	public void setQQLoginListener(QQLoginListener listener) {
		this.mQQLoginListener = listener;
	}

	/**
	 * 分享默认内容，re：0 QQ好友，1 QQ空间
	 */
	public void share(int re) {
		final Bundle params = new Bundle();
		switch (re) {
		case 0:
			params.putString("targetUrl", TARGET_URL);
			params.putString("title", Constants.MQ_TITLE);
			params.putString("summary", SUMMARY);
			params.putString("imageUrl", IMAGE_URL);
			mTencent.shareToQQ(activity, params, qqListener);
			break;
		case 1:
			params.putString("targetUrl", TARGET_URL);
			params.putString("title", Constants.MQ_TITLE);
			params.putString("summary", SUMMARY);
			params.putInt("req_type", 1);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(TARGET_URL);
			params.putStringArrayList("imageUrl", imageUrls);
			mTencent.shareToQzone(activity, params, zoneListener);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享指定内容，re：0 QQ好友，1 QQ空间
	 */
	public void share(int re, String imageUrl, String title, String summary, String targetUrl) {
		final Bundle params = new Bundle();
		switch (re) {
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
	 * QQ登陆
	 */
	public void login() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, "all", loginListener);
		}
	}

	private IUiListener loginListener = new IUiListener() {

		@Override
		public void onComplete(Object arg0) {
			if (null == arg0) {
				Toast.makeText(activity, "QQ服务器无响应，登录失败", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonResponse = (JSONObject) arg0;
				if (jsonResponse.length() == 0) {
					Toast.makeText(activity, "QQ服务器无响应，登录失败", Toast.LENGTH_SHORT).show();
				} else {
					initOpenidAndToken(jsonResponse);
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
		} catch (Exception e) {
		}
	}

	/**
	 * 取QQ用户信息后登录本应用
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					try {
						headPortrait = ((JSONObject) response).optString("figureurl_qq_2");
						settings.modifyUserInfo("headimgurl", headPortrait);
						nickname = ((JSONObject) response).optString("nickname");
						sex = ((JSONObject) response).optString("gender");
						serverImpl.otherLogin(openId, 2, nickname, sex, headPortrait, new LoginListener());
					} catch (Exception e) {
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

	private IUiListener qqListener = new IUiListener() {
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
	private IUiListener zoneListener = new IUiListener() {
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
	 * 登录回调
	 */
	private class LoginListener implements ServerCallbackListener<User> {
		@Override
		public void onSuccess(User data) {
			mTencent.logout(activity);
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
			if (mQQLoginListener != null) {
				mQQLoginListener.onQQLoginSuccess();
			}
		}

		@Override
		public void onFailure(String errorInfo) {
			mTencent.logout(activity);
			Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
