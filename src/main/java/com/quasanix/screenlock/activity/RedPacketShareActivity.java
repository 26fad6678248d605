/*
 * Loads the user's invite statistics and rule text from the server and shows them as labelled
 * lines. A share menu opens when the invite button is tapped. The request starts in onCreate under
 * a progress dialog that both callbacks dismiss. One StringBuffer is reused to build each label
 * and is emptied after every setText.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.ShareRedPacket;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;

public class RedPacketShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView mRateTv;
    private TextView mCountTv;
    private TextView mInvateMoneyTv;
    private TextView mGainMoneyTv;
    private TextView mExplainContentTv;
    private ProgressDialog pd;
    private ShareUtils mShareUtils;
    /**
     * Scratch buffer shared by the four labels built in onSuccess; it must be empty when each
     * label starts.
     */
    private StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_share);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mRateTv = (TextView) findViewById(R.id.tv_rate);
        mCountTv = (TextView) findViewById(R.id.tv_count);
        mInvateMoneyTv = (TextView) findViewById(R.id.tv_invateMoney);
        mGainMoneyTv = (TextView) findViewById(R.id.tv_gainMoney);
        mExplainContentTv = (TextView) findViewById(R.id.tv_explain_content);
        findViewById(R.id.tv_invite_friend).setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // Shown before the request and dismissed by onSuccess or onFailure; touching outside does
        // not close it.
        pd.show();
        serverImpl.shareRedPacket(new Settings(context).getUid(), new ServerCallbackListener<ShareRedPacket>() {
            @Override
            public void onSuccess(ShareRedPacket data) {
                sb.append("邀请朋友提成：");
                sb.append(data.getRate());
                sb.append("%");
                mRateTv.setText(sb);
                // Cleared after each label, otherwise the next label would be appended to this
                // text; a rate of 10 gives 邀请朋友提成：10%, and the count line then starts from empty.
                sb.setLength(0);

                sb.append("邀请朋友人数：");
                sb.append(data.getInvatecount());
                sb.append("个");
                mCountTv.setText(sb);
                sb.setLength(0);

                sb.append("红包提成金额：");
                sb.append(data.getInvateMoney());
                sb.append("元");
                mInvateMoneyTv.setText(sb);
                sb.setLength(0);

                sb.append("个人获得金额：");
                sb.append(data.getRpMoneyBySelf());
                sb.append("元");
                mGainMoneyTv.setText(sb);
                sb.setLength(0);

                // The rule text is shown as received, without a label.
                mExplainContentTv.setText(data.getRule());

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });

        // Set up apart from the request, so the invite button does not depend on the request's
        // result.
        mShareUtils = new ShareUtils(this);
        // share platform types, in the order they are offered
        mShareUtils.setShareType(new short[]{0, 1, 4, 3, 2, 5});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_invite_friend:
                mShareUtils.showShare();
                break;
        }
    }
}
