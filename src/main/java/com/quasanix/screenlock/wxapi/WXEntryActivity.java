/*
 * Receives results that the WeChat SDK returns to this activity and turns them into either a login
 * or a share. For a login, the returned code is exchanged for an access token, then for the user's
 * profile, and then sent to the app's own server; the user fields that server returns are saved
 * into Settings. Each step runs inside the previous step's callback listener. The "share_type"
 * entry in Settings chooses the branch: when it is empty the profile completes a login, otherwise
 * the nickname is stored and a share of that type starts. Every ending path calls finish(), and
 * most failure paths also clear "share_type".
 */
package com.quasanix.screenlock.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.WXutils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信登录及分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Built in onCreate; handleIntent dispatches the launching intent to onReq or onResp on this
     * activity.
     */
    private IWXAPI api;
    private Context context;
    private Settings settings;
    private ServerImpl serverImpl;
    /**
     * These are static, so all instances of this activity share them, and they keep the last
     * login's data after the activity finishes.
     */
    private static String openId;
    private static String nickname;
    private static String sex;
    private static String headPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // The fields below are assigned only after this call, so onResp does not rely on them and
        // checks each one for null.
        api.handleIntent(getIntent(), this);

        context = getApplicationContext();

        serverImpl = new ServerImpl(context);

        if (settings == null) {
            settings = new Settings(context);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Case 1 casts the response to SendAuth.Resp, so it handles authorization replies; case 2
        // ends a share. Any other type is ignored and leaves the activity open.
        switch (baseResp.getType()) {
            // 微信登录回调
            case 1:
                if (context == null) {
                    context = getApplicationContext();
                }

                if (serverImpl == null) {
                    serverImpl = new ServerImpl(context);
                }

                // Any error code other than ERR_OK aborts the login and clears share_type, so a
                // later profile reply is not sent down the share path.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    // The authorization code is exchanged for an access token and an openid, which
                    // AccessTokenListener reads from the JSON reply.
                    serverImpl.wxHttp("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code", new AccessTokenListener());
                } else {
                    new Settings(context).delInfo("share_type");
                    finish();
                    // The toast uses the application context, so it can still show after finish().
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // 分享回调
            case 2:
                if (context == null) {
                    context = getApplicationContext();
                }
                if (settings == null) {
                    settings = new Settings(context);
                }
                // Both keys are cleared whatever the result, so a failed or cancelled share leaves
                // no pending share state behind; only a successful share shows a toast.
                settings.delInfo("wx_nickname");
                settings.delInfo("share_type");
                finish();
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取access_token的回调
     */
    private class AccessTokenListener implements ServerCallbackListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject data) {
            // 登录信息获取
            serverImpl.wxHttp("https://api.weixin.qq.com/sns/userinfo?access_token=" + data.optString("access_token") + "&openid=" + data.optString("openid"), new UserInfoListener());
        }

        @Override
        public void onFailure(String errorMessage) {
            new Settings(context).delInfo("share_type");
            finish();
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取登录信息的回调
     */
    private class UserInfoListener implements ServerCallbackListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject data) {
            if (settings == null) {
                settings = new Settings(getApplicationContext());
            }
            // An empty share_type means a login is in progress; a stored value sends the profile
            // down the share path instead.
            if (TextUtils.isEmpty(settings.getUserInfo("share_type"))) {
                // 获取头像图片地址,并进行缓存
                headPortrait = data.optString("headimgurl");
                settings.modifyUserInfo("headimgurl",headPortrait);
                // 获取OpenId
                openId = data.optString("openid");
                // 获取昵称
                nickname = data.optString("nickname");
                // 获取性别
                sex = null;
                // optInt yields 0 when "sex" is missing, and any value other than 1 or 2 leaves
                // sex null.
                switch (data.optInt("sex")) {
                    case 1:
                        sex = "男";
                        break;
                    case 2:
                        sex = "女";
                        break;
                }
                // settings is guaranteed non-null at this point, and LoginListener depends on that
                // because it writes through settings without its own null check.
                serverImpl.otherLogin(openId, 1, nickname, sex, headPortrait, new LoginListener());
            } else {
                settings.modifyUserInfo("wx_nickname", data.optString("nickname"));
                WXutils wx_utils = new WXutils(context);
                // share_type must hold an integer string here, since Integer.parseInt throws on
                // anything else.
                wx_utils.share(Integer.parseInt(settings.getUserInfo("share_type")));
                finish();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            new Settings(context).delInfo("share_type");
            finish();
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 登录的回调
     */
    private class LoginListener implements ServerCallbackListener<User> {

        @Override
        public void onSuccess(User user) {
            // Copies each server user field into Settings as a string. Numeric fields go through
            // String.valueOf, so a coin count of 0 is stored as "0".
            settings.modifyUserInfo("id", user.getId());
            settings.modifyUserInfo("mobile", user.getMobile());
            settings.modifyUserInfo("nickname", user.getNickname());
            settings.modifyUserInfo("sex", user.getSex());
            settings.modifyUserInfo("birthday", user.getBirthday());
            settings.modifyUserInfo("alipaypay", user.getAlipaypay());
            settings.modifyUserInfo("inviteCode", user.getInviteCode());
            settings.modifyUserInfo("sirCode", user.getSirCode());
            settings.modifyUserInfo("bossCode", user.getBossCode());
            settings.modifyUserInfo("address", user.getAddress());
            settings.modifyUserInfo("money", String.valueOf(user.getMoney()));
            settings.modifyUserInfo("coin", String.valueOf(user.getCoin()));
            settings.modifyUserInfo("mobilecheck", user.getMobilecheck());
            settings.modifyUserInfo("headimgurl", user.getHeadPortrait());
            settings.modifyUserInfo("wxpay", user.getWxpay());
            settings.modifyUserInfo("payWayState", user.getPayWayState());
            settings.modifyUserInfo("level", String.valueOf(user.getUser_level()));
            settings.modifyUserInfo("taskDay", String.valueOf(user.getTask_day()));
            settings.modifyUserInfo("coinToday", String.valueOf(user.getCoin_today()));
            settings.modifyUserInfo("taskPercent", String.valueOf(user.getTask_percent()));
            settings.modifyUserInfo("leaveCoin", String.valueOf(user.getLeave_coin()));
            settings.modifyUserInfo("eid", String.valueOf(user.getEid()));
            settings.modifyUserInfo("entState", String.valueOf(user.getEntState()));
            // Marks the stored profile as coming from a WeChat login.
            settings.modifyUserInfo("wxlogin", "wxlogin");
            finish();
        }

        @Override
        public void onFailure(String errorMessage) {
            // Unlike the earlier failure paths, this one leaves share_type untouched, but it was
            // already empty for the login branch to be reached.
            finish();
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

    }
}
