/*
 * Hosts two record lists, personal red-packet records and invite records, in a ViewPager with one
 * label per page and a divider that slides under the active label. The labels switch pages on
 * click. The page listener moves the divider while the pager scrolls and recolours the labels when
 * a page is selected. The divider's width and position are both derived from the screen width and
 * the page count.
 */
package com.quasanix.screenlock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MyFragmentPagerAdapter;
import com.quasanix.screenlock.fragment.InviteRedPacketRecordFragment;
import com.quasanix.screenlock.fragment.PersonRedPacketRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRecordActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private View divider;
    private TextView mMoneyTv;
    private TextView mCoinTv;
    private MyFragmentPagerAdapter mAdapter;
    /**
     * Divider width in pixels, reused by onPageScrolled to centre the divider under a tab.
     */
    private int mOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        divider = findViewById(R.id.divider);
        mMoneyTv = (TextView) findViewById(R.id.tv_money);
        mCoinTv = (TextView) findViewById(R.id.tv_coin);

        mMoneyTv.setText("个人红包记录");
        mCoinTv.setText("邀请获得记录");

        mMoneyTv.setOnClickListener(this);
        mCoinTv.setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<>();
        Fragment personFragment = new PersonRedPacketRecordFragment();
        fragments.add(personFragment);
        Fragment inviteFragment = new InviteRedPacketRecordFragment();
        fragments.add(inviteFragment);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // Two thirds of one tab's width: with a 1080-pixel screen and two pages, 1080 * 2 / 6 =
        // 360.
        mOffset = application.getDisplayMetrics().widthPixels * 2 / (fragments.size() * 3);
        lp.width = mOffset;

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // Highlights the first label directly, with the same colour onPageSelected gives position
        // 0, since the pager opens on page 0.
        mMoneyTv.setTextColor(0xffff8c10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_money:
                mViewPager.setCurrentItem(0);
                break;

            case R.id.tv_coin:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Places the divider at the current tab's left edge plus the scroll fraction, then adds half
     * the gap between a half-screen tab and the divider width. On a 1080-pixel screen with two
     * pages it sits at 540 * 0 + (540 - 360) / 2 = 90 on page 0, at 360 halfway through the
     * scroll, and at 630 on page 1.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset != 0) {
            divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * (position + positionOffset) + ((application.getDisplayMetrics().widthPixels / 2) - mOffset) / 2);
        } else {
            // With no offset the same formula runs on position alone, snapping the divider to the
            // settled tab.
            divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * position + ((application.getDisplayMetrics().widthPixels / 2) - mOffset) / 2);
        }
    }

    /**
     * The selected label gets the fixed orange and the other goes back to its colour selector.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mMoneyTv.setTextColor(0xffff8c10);
                mCoinTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                break;

            case 1:
                mCoinTv.setTextColor(0xffff8c10);
                mMoneyTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
