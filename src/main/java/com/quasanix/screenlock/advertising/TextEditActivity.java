/*
 * Base screen for editing one stored text value. onCreate fills the field from Settings under key,
 * and the action bar's save view runs onClick, which passes changed, non-blank text to save.
 * Subclasses fix key, title and hint through their constructors and may override save to submit
 * the text elsewhere before storing it.
 */
package com.quasanix.screenlock.advertising;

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
 * 单项文字编辑：编辑 Settings 中 key 的值，保存后返回 RESULT_OK，调用方重新读取该 key。
 */
public class TextEditActivity extends CustomActionBarActivity implements View.OnClickListener {
    protected final String key;
    private final String title;
    private final String hint;
    private EditText et;

    /**
     * The constructor is protected, so only subclasses supply these three values, each through its
     * own public no-arg constructor.
     */
    protected TextEditActivity(String key, String title, String hint) {
        this.key = key;
        this.title = title;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setContentView(R.layout.activity_text_edit);
        et = (EditText) findViewById(R.id.et);
        et.setHint(hint);
        et.setText(new Settings(this).getUserInfo(key));

        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = et.getText().toString().trim();
        // The text is trimmed before both checks. With "abc" stored, typing " abc " counts as
        // unchanged and nothing is saved.
        if (TextUtils.isEmpty(text) || text.equals(new Settings(this).getUserInfo(key))) {
            Toast.makeText(this, "没有可保存的内容", Toast.LENGTH_SHORT).show();
        } else {
            save(text);
        }
    }

    /** 保存新值；店铺信息的编辑先提交服务器 */
    protected void save(String text) {
        new Settings(this).modifyUserInfo(key, text);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
