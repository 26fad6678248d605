/*
 * Shows the user's invite code and loads referral statistics from the server: direct and indirect
 * friend counts, commission rates and rewards. Each statistic is written into its own label. A
 * single SpannableStringBuilder is reused for every label and cleared after each one. The invite
 * button opens a share panel set up with a fixed platform order.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.InviteFriends;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;

/**
 * 功能描述：邀请好友
 */

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A progress dialog owned by this page, shown only while the invite statistics load.
     */
    private ProgressDialog pd;

    private TextView mDirectCountTv, mIndirectCountTv;
    private TextView mDirectMoneyTv, mIndirectMoneyTv;
    private TextView mDirectRateTv, mIndirectRateTv;
    private TextView mExplainContentTv;
    private TextView mInviteCodeTv;
    private ShareUtils mShareUtils;

    /**
     * A shared buffer. Every label is built by appending a prefix and a value, setting the text,
     * and then clearing the buffer, so the next label starts empty.
     */
    private SpannableStringBuilder sb = new SpannableStringBuilder();
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);

        mDirectCountTv = (TextView) findViewById(R.id.tv_direct_count);
        mIndirectCountTv = (TextView) findViewById(R.id.tv_indirect_count);

        mDirectRateTv = (TextView) findViewById(R.id.tv_direct_rate);
        mIndirectRateTv = (TextView) findViewById(R.id.tv_indirect_rate);

        mDirectMoneyTv = (TextView) findViewById(R.id.tv_direct_money);
        mIndirectMoneyTv = (TextView) findViewById(R.id.tv_indirect_money);

        mInviteCodeTv = (TextView) findViewById(R.id.tv_invite_code);
        findViewById(R.id.tv_invite_friend).setOnClickListener(this);

        sb.append("我的邀请码：").append(settings.getUserInfo("inviteCode"));
        // The prefix "我的邀请码：" is six characters, so a span starting at index 6 colours only the
        // invite code itself.
        sb.setSpan(new ForegroundColorSpan(0xFFFF8C10), 6, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mInviteCodeTv.setText(sb);
        sb.clear();

        // The dialog is shown before the request and dismissed in both callbacks, and touching
        // outside it does not close it.
        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        serverImpl.inviteFriends(settings.getUid(), new ServerCallbackListener<InviteFriends>() {
            @Override
            public void onSuccess(InviteFriends data) {
                // The counts and rewards pass through String.valueOf before appending, while the
                // two percentages are appended as returned.
                sb.append("直接朋友人数：").append(String.valueOf(data.getDirectsubordinates()));
                mDirectCountTv.setText(sb);
                sb.clear();

                sb.append("间接朋友人数：").append(String.valueOf(data.getIndirectsubordinates()));
                mIndirectCountTv.setText(sb);
                sb.clear();

                sb.append("直接朋友提成：").append(data.getDpercentage());
                mDirectRateTv.setText(sb);
                sb.clear();

                sb.append("间接朋友提成：").append(data.getIpercentage());
                mIndirectRateTv.setText(sb);
                sb.clear();

                sb.append("直接朋友奖励：").append(String.valueOf(data.getDreward()));
                mDirectMoneyTv.setText(sb);
                sb.clear();

                sb.append("间接朋友奖励：").append(String.valueOf(data.getIreward()));
                mIndirectMoneyTv.setText(sb);
                sb.clear();

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });

        // The share helper is created and configured in onCreate, so it is ready before the invite
        // button can be tapped.
        mShareUtils = new ShareUtils(this);
        // 分享平台及其显示顺序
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
