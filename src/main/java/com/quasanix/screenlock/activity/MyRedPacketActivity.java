/*
 * Red packet menu with entries for the record list, sharing and an explanation page. Record and
 * share open their own activities. The explanation reuses StaticWebActivity, passing
 * StaticWebActivity.RED_PACKET_EXPLAIN under the goto extra. Back finishes the page.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.R;

/**
 * 我的红包：红包记录、分享红包、红包说明
 */
public class MyRedPacketActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_redpacket);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_explain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record: //红包记录
                startActivity(new Intent(context, RedPacketRecordActivity.class));
                break;
            case R.id.tv_share: //分享红包
                startActivity(new Intent(context, RedPacketShareActivity.class));
                break;
            case R.id.tv_explain: //红包说明
                Intent intent = new Intent(context, StaticWebActivity.class);
                // The goto extra is the only thing that distinguishes this launch of
                // StaticWebActivity.
                intent.putExtra("goto", StaticWebActivity.RED_PACKET_EXPLAIN);
                startActivity(intent);
                break;
        }
    }
}
