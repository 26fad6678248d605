/*
 * Binds TextEditActivity to "couponIntro" and keeps the base save, which only writes the value
 * locally.
 */
package com.quasanix.screenlock.advertising.release;

import com.quasanix.screenlock.advertising.TextEditActivity;

/**
 * 代金券描述编辑：保存到 "couponIntro"，保存后返回 RESULT_OK。
 */
public class CouponIntroEditActivity extends TextEditActivity {
    public CouponIntroEditActivity() {
        super("couponIntro", "代金券描述", "请输入代金券的使用说明");
    }
}
