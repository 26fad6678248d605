/*
 * Wraps the WeChat open SDK for sharing a web link and starting a WeChat login. The constructor
 * creates and registers the IWXAPI and keeps a Settings instance for the uid and nickname. Each
 * public method first compares the installed client's supported API level with
 * TIMELINE_SUPPORTED_VERSION and shows a toast if it is lower. The share methods send a webpage
 * message, with the chat or timeline scene chosen by flag. login and share2 send an authorization
 * request with the snsapi_userinfo scope, and this class does not receive its response.
 */
package com.quasanix.screenlock.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXutils {

    private IWXAPI api;
    private Context context;
    
    private Settings settings;

    /**
     * Only compared with getWXAppSupportAPI(). Any lower value blocks every request made by this
     * class.
     */
    final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public WXutils(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        settings = new Settings(context);
    }

    /**
     * 微信分享
     */
    public void share(int flag) {
        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            WXMediaMessage msg = new WXMediaMessage();

            // The shared link carries the user's uid, the same way the Weibo share does.
            WXWebpageObject htmlObj = new WXWebpageObject(
                    "http://www.sharesite.example/mqscreenthird/ShareQrcode?uid="
                            + settings.getUid());

            msg.mediaObject = htmlObj;
            
            // A null or empty wx_nickname gives the generic title. A nickname such as "Ann" is
            // inserted after "我是", giving "我是Ann，下载…".
            String wx_nickname = settings.getUserInfo("wx_nickname");
    		if(TextUtils.isEmpty(wx_nickname)){
    			msg.title = "我是趣粉，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！";
         	}else{
         		msg.title = "我是"+wx_nickname+"，下载注册秒趣多多即送现金。平台商家红包天天发，亲，您准备好了吗！";
         	}
            msg.description = "同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！";

            // 设置封面图片
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives "text" followed by the current time in milliseconds.
            req.transaction = buildTransaction("text");
            req.message = msg;

            // Flag 0 shares to the timeline and flag 1 to a chat. Any other value leaves scene at
            // the SDK's default.
            switch (flag) {
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;

                default:
                    break;
            }
            api.sendReq(req);
        } else {
            Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 微信分享之前的登陆接口
     */
    public void share2(int flag) {
        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
        	// The requested share scene is saved before authorization starts, so it can be read
        	// back after the login response.
        	new Settings(context).modifyUserInfo("share_type", String.valueOf(flag));
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        } else {
            Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 微信分享 链接
     */
    public void share(int flag, Bitmap bmp, String title, String description, String Url) {
        // Same as share(int), but the caller supplies the link, title, description and thumbnail.
        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject htmlObj = new WXWebpageObject(
            		Url);

            msg.mediaObject = htmlObj;

    		msg.title = title;
            msg.description = description;

            // 设置封面图片
            msg.setThumbImage(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;

            switch (flag) {
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;

                default:
                    break;
            }
            api.sendReq(req);
        } else {
            Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 微信登陆
     */
    public void login() {
        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        } else {
            Toast.makeText(context, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null type gives only the millisecond timestamp, so two calls in the same millisecond
     * produce the same transaction.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
