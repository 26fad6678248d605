/*
 * Menu screen whose two entries both open RedEnvelopeActivity. They differ only in the "url"
 * extra: STORE_CREATE for the create entry and STORE_HISTORY for the history entry.
 */
package com.quasanix.screenlock.advertising;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.red_envelope.RedEnvelopeActivity;

/**
 * 商家红包：购买红包、查看本店红包记录（均为 RedEnvelopeActivity 的商家页面）。
 */
public class StoreRedEnvelopeActivity extends CustomActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("商家红包");
        setContentView(R.layout.activity_store_red_envelope);
        findViewById(R.id.tv_create).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent serves both entries. Only tv_create and tv_history get this listener, so one
        // of the two cases always fills the extra.
        Intent intent = new Intent(this, RedEnvelopeActivity.class);
        switch (v.getId()) {
            case R.id.tv_create:
                intent.putExtra("url", RedEnvelopeActivity.STORE_CREATE);
                break;
            case R.id.tv_history:
                intent.putExtra("url", RedEnvelopeActivity.STORE_HISTORY);
                break;
        }
        startActivity(intent);
    }
}
