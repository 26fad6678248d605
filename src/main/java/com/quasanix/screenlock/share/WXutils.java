/*
 * Wraps the WeChat SDK for sending a web-page message to the timeline or to a chat, and for
 * starting an snsapi_userinfo authorization request. Every public method first checks that the
 * installed app reports an API level of at least TIMELINE_SUPPORTED_VERSION and otherwise shows a
 * toast. share2() also saves the requested share type in Settings before it sends the auth
 * request.
 */
package com.quasanix.screenlock.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.util.share.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXutils {
	final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;
	private Context context;

	/**
	 * Creates and registers the API once per instance; every method sends through this registered
	 * api.
	 */
	public WXutils(Context context) {
		this.context = context;
		this.api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		this.api.registerApp("YOUR_WX_APP_ID");
	}

	
	/**
	 * Shares the fixed link from Constants.WX_URL; shareType 0 posts to the timeline and 1 to a
	 * chat.
	 */
	public void share(int shareType) {
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			WXMediaMessage msg = new WXMediaMessage();
			WXWebpageObject htmlObj = new WXWebpageObject(Constants.WX_URL);
			msg.mediaObject = htmlObj;
			String wx_nickname = new Settings(context).getUserInfo("wx_nickname");
			// With a saved nickname such as X, the title becomes 我是X， followed by the fixed
			// sentence; with none, the plain fixed title is used.
			if (TextUtils.isEmpty(wx_nickname)) {
				msg.title = "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！";
			}else{
				StringBuilder sb = new StringBuilder();
				sb.append("我是");
				sb.append(wx_nickname);
				sb.append("，");
				sb.append("下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！");
				msg.title = sb.toString();
			}
			msg.description = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.title_launcher);
			msg.setThumbImage(bitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			// Any shareType other than 0 or 1 leaves scene at the request's default value.
			switch (shareType) {
			case 0:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			}
			api.sendReq(req);
		} else {
			Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
		}
	}
	
	public void share2(int shareType){
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			Settings st = new Settings(context);
			// The share type is saved as a string, such as "1", before the auth request is sent.
			st.modifyUserInfo("share_type",String.valueOf(shareType));
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			this.api.sendReq(req);
		}else{
			Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same check and scene choice as share(int), with the link, text and thumbnail supplied by the
	 * caller.
	 */
	public void share(int shareType, Bitmap bitmap,String title,String description,String sUrl) {
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			WXMediaMessage msg = new WXMediaMessage();
			WXWebpageObject htmlObj = new WXWebpageObject(sUrl);
			msg.mediaObject = htmlObj;
			msg.title = title;
			msg.description = description;
			msg.setThumbImage(bitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			switch (shareType) {
			case 0:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			}
			api.sendReq(req);
		} else {
			Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
		}
	}
	
	public void login(){
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			this.api.sendReq(req);
		} else {
			Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Appends the current millisecond count to the type, giving "text" followed by the digits; a
	 * null type yields only the number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
