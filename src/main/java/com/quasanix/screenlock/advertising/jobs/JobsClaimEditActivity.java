package com.quasanix.screenlock.advertising.jobs;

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
 * 职责与要求编辑：保存到 "jobsClaim"，保存后返回 RESULT_OK。
 */
public class JobsClaimEditActivity extends CustomActionBarActivity implements View.OnClickListener {
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("职责与要求");
        setContentView(R.layout.activity_text_edit);
        et = (EditText) findViewById(R.id.et);
        et.setHint("请输入岗位职责与任职要求");
        et.setText(new Settings(this).getUserInfo("jobsClaim"));

        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = et.getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.equals(new Settings(this).getUserInfo("jobsClaim"))) {
            Toast.makeText(this, "没有可保存的内容", Toast.LENGTH_SHORT).show();
        } else {
            new Settings(this).modifyUserInfo("jobsClaim", text);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
