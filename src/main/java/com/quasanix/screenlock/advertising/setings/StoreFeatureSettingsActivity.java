/*
 * Edits "storeFeature" but replaces the base save, so the text first goes to ModifyStoreInfoTask,
 * and the local copy changes only when the reply's "result" is "success".
 */
package com.quasanix.screenlock.advertising.setings;

import android.support.v4.os.AsyncTaskCompat;

import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.advertising.TextEditActivity;

import org.json.JSONObject;

/**
 * 店铺特色设置：以 "features" 字段提交 modifyEnterprise，成功后存入 "storeFeature" 并返回 RESULT_OK。
 */
public class StoreFeatureSettingsActivity extends TextEditActivity {
    public StoreFeatureSettingsActivity() {
        super("storeFeature", "店铺特色", "请输入店铺特色");
    }

    @Override
    protected void save(final String text) {
        // The base save is not called here, so its direct local write, RESULT_OK and finish do not
        // run. What follows the reply is up to super.onPostExecute.
        AsyncTaskCompat.executeParallel(new ModifyStoreInfoTask(this, "features", text) {
            @Override
            protected void onPostExecute(String result) {
                // 提交成功时先记下新值，调用方收到结果后重新读取
                try {
                    if ("success".equals(new JSONObject(result).optString("result"))) {
                        new Settings(StoreFeatureSettingsActivity.this).modifyUserInfo(key, text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This line is reached even when parsing throws, so the task's own handling sees
                // every reply.
                super.onPostExecute(result);
            }
        });
    }
}
