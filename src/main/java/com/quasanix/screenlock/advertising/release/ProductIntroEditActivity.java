/*
 * Binds TextEditActivity to "productIntro" and keeps the base save, which only writes the value
 * locally.
 */
package com.quasanix.screenlock.advertising.release;

import com.quasanix.screenlock.advertising.TextEditActivity;

/**
 * 商品描述编辑：保存到 "productIntro"，保存后返回 RESULT_OK。
 */
public class ProductIntroEditActivity extends TextEditActivity {
    public ProductIntroEditActivity() {
        super("productIntro", "商品描述", "请输入商品的详细介绍");
    }
}
