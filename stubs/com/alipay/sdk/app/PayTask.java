/* Stand-in for the Alipay payment SDK (not available from any registry): Alipay is never installed, so no payment
   is made: pay answers at once with result status 6001 (not paid), never 9000 (paid). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Returns the result in the SDK's form: resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={Alipay not installed};result={}";
    }
}
