package com.quasanix.screenlock.advertising.coinad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;

/**
 * 金币广告：商家发布的问答广告（用户答题得金币）。
 */
public class CoinAdActivity extends CustomActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("金币广告");
        setContentView(R.layout.activity_coin_ad);
        findViewById(R.id.tv_question).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_question:
                startActivity(new Intent(this, StoreQuestionListActivity.class));
                break;
        }
    }
}
