/* Stand-in for the Umeng feedback SDK (not available from any registry): keeps the user info it is
   given, sends nothing and opens no feedback screen. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void removeWelcomeInfo() {}

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void updateUserInfo() {}

    public void startFeedbackActivity() {}
}
