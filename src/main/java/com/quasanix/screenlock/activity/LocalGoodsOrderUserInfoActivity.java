/*
 * Form for name and phone. Confirming returns the trimmed values as et_name and et_tel with
 * RESULT_OK. Back finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quasanix.screenlock.R;

/**
 * 填写自提订单的联系人信息：姓名、电话，以RESULT_OK返回 et_name、et_tel
 */
public class LocalGoodsOrderUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameEt;
    private EditText mTelEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_goods_order_info);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mTelEt = (EditText) findViewById(R.id.et_tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                Intent data = new Intent();
                // Empty fields are passed back as empty strings, and the caller decides whether
                // they are acceptable.
                data.putExtra("et_name", mNameEt.getText().toString().trim());
                data.putExtra("et_tel", mTelEt.getText().toString().trim());
                // Set before finish so the data reaches onActivityResult.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
