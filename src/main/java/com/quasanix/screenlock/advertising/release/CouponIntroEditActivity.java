package com.quasanix.screenlock.advertising.release;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

/**
 * 代金券描述编辑：保存到 "couponIntro"，保存后返回 RESULT_OK。
 */
public class CouponIntroEditActivity extends CustomActionBarActivity implements View.OnClickListener {
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("代金券描述");
        setContentView(R.layout.activity_text_edit);
        et = (EditText) findViewById(R.id.et);
        et.setHint("请输入代金券的使用说明");
        et.setText(new Settings(this).getUserInfo("couponIntro"));

        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = et.getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.equals(new Settings(this).getUserInfo("couponIntro"))) {
            Toast.makeText(this, "没有可保存的内容", Toast.LENGTH_SHORT).show();
        } else {
            new Settings(this).modifyUserInfo("couponIntro", text);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
