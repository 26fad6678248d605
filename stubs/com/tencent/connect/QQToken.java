/* Stand-in for the QQ SDK (not available from any registry): the app id, access token and open id of a QQ session. */
package com.tencent.connect;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void clear() {
        accessToken = null;
        expiresIn = null;
        openId = null;
    }
}
