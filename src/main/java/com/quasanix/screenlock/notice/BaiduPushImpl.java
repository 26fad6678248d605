/*
 * Static helpers around the push service. bindBaidu starts the service with the API-key login
 * type. bindQuasanix later records, through Settings, the pairing of the stored channel id with
 * the signed-in uid. Settings' bound flag makes repeated bindQuasanix calls no-ops, and nothing is
 * bound until both ids are present.
 */
package com.quasanix.screenlock.notice;

import android.app.Activity;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.quasanix.screenlock.Settings;

/**
 * 百度推送：启动推送服务，并把推送通道（channel id）与登录用户绑定或解绑。
 * 通道 id 由推送服务回调后存入 Settings.bindBaiduPush；绑定记录存在 Settings 的 "baiduPushBind"。
 */
public class BaiduPushImpl {

	/** 以 API Key 方式登录推送服务 */
	private static final int LOGIN_TYPE_API_KEY = 0;
	private static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	/**
	 * Private constructor, because every member of this class is static.
	 */
	private BaiduPushImpl() {
	}

	/**
	 * 启动百度推送
	 */
	public static void bindBaidu(Activity activity) {
		PushManager.startWork(activity.getApplicationContext(), LOGIN_TYPE_API_KEY, API_KEY);
	}

	/**
	 * 登录后把推送通道绑定到当前用户；还没有通道 id 或已绑定时不做事
	 */
	public static void bindQuasanix(Activity activity) {
		Settings settings = new Settings(activity);
		String channelId = settings.getBaiduPushId();
		String uid = settings.getUid();
		// All three conditions are required. A missing channel id or uid leaves the record
		// untouched, so a later call after login or after the callback can still bind.
		if (channelId != null && uid != null && !settings.isQuasanixPushBind()) {
			settings.bindQuasanixPush(channelId, uid);
		}
	}

	/**
	 * 注销时解除推送通道与用户 uid 的绑定
	 */
	public static void unBindQuasanix(Context context, String uid, String pushId) {
		new Settings(context).unbindQuasanix();
	}
}
