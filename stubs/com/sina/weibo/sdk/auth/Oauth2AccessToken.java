/* Stand-in for the Weibo SDK (not available from any registry): an access token. expiresTime is an absolute
   time in ms; parseAccessToken turns the bundle's expires_in (seconds from now) into one. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    @SuppressWarnings("deprecation")
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) return null;
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid(text(bundle.get("uid")));
        t.setToken(text(bundle.get("access_token")));
        t.setRefreshToken(text(bundle.get("refresh_token")));
        String expiresIn = text(bundle.get("expires_in"));
        if (!expiresIn.isEmpty()) {
            try {
                long seconds = Long.parseLong(expiresIn.trim());
                if (seconds > 0) t.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
            } catch (NumberFormatException ignored) {
            }
        }
        return t;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public long getExpiresTime() { return expiresTime; }
    public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
}
