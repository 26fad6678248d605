package com.quasanix.screenlock.advertising.setings;

import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * 店铺介绍设置：以 "intro" 字段提交 modifyEnterprise，成功后存入 "storeIntro" 并返回 RESULT_OK。
 */
public class StoreIntroductionSettingsActivity extends CustomActionBarActivity implements View.OnClickListener {
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("店铺介绍");
        setContentView(R.layout.activity_text_edit);
        et = (EditText) findViewById(R.id.et);
        et.setHint("请输入店铺介绍");
        et.setText(new Settings(this).getUserInfo("storeIntro"));

        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("提交申请");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String text = et.getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.equals(new Settings(this).getUserInfo("storeIntro"))) {
            Toast.makeText(this, "没有可提交的内容", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTaskCompat.executeParallel(new ModifyStoreInfoTask(this, "intro", text) {
                @Override
                protected void onPostExecute(String result) {
                    // 提交成功时先记下新值，调用方收到结果后重新读取
                    try {
                        if ("success".equals(new JSONObject(result).optString("result"))) {
                            new Settings(StoreIntroductionSettingsActivity.this).modifyUserInfo("storeIntro", text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(result);
                }
            });
        }
    }
}
