/*
 * Shows the withdrawal screen: a pull-to-refresh list whose header holds an ad pager, a balance
 * line and a grid of withdrawal options, with recommended goods as the list rows below. onCreate
 * wires the views and adapters, shows a progress dialog and calls load. load fires three
 * independent server requests, and each one refills its own backing list in place and notifies
 * that list's adapter. Tapping a grid option first checks that the stored profile is complete; if
 * it is not, a dialog appears whose buttons route back through onClick. Ad taps open a page chosen
 * by the ad's jump type and then report the click to the server.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.WithdrawalGridAdapter;
import com.quasanix.screenlock.adapter.WithdrawalRecommendAdapter;
import com.quasanix.screenlock.bean.AD;
import com.quasanix.screenlock.bean.ExchangeGoodsList;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.bean.GuessLikeList;
import com.quasanix.screenlock.bean.HomeADList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.MessageDialog;
import com.quasanix.screenlock.widget.MyGridView;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我要提现Activity
 */
public class WithdrawalListActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener {

    private XListView mXListView;
    private MyGridView mContentGv;
    private WithdrawalRecommendAdapter mWithdrawalRecommendAdapter;
    private WithdrawalGridAdapter mWithdrawalGridAdapter;
    /**
     * Backs the recommendation rows of the list; it is cleared and refilled in place so the
     * adapter built in onCreate keeps working on the same list object.
     */
    private List<Goods> mGoodsList = new ArrayList<>();
    /**
     * Backs the withdrawal grid in the header and is refilled in place like mGoodsList; grid click
     * positions index straight into it.
     */
    private List<Goods> mWithdrawalList = new ArrayList<>();
    private AdViewPager mAdViewPager;
    private AdViewPagerAdapter mAdViewPagerAdapter;
    private Settings settings;
    private ProgressDialog pd;
    private TextView mMoneyTv;
    private MessageDialog mCompleteProfileDialog;
    /**
     * Always formats with two decimals, so a stored balance of 3 shows as 3.00 and 12.5 shows as
     * 12.50.
     */
    private DecimalFormat decimalFormat =new DecimalFormat("0.00");
    /**
     * Reused on every onResume, which clears it first so the balance text is rebuilt rather than
     * appended to the old text.
     */
    private SpannableStringBuilder  sb =new SpannableStringBuilder();

    /**
     * 广告图片对象集合
     */
    private List<AD> homeADList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_list);
        settings =new Settings(context);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mXListView = (XListView) findViewById(R.id.xListView);
        // The ad pager, grid and balance text live in this header view rather than in the activity
        // layout, so they scroll with the list and must be looked up through headView.
        View headView = getLayoutInflater().inflate(R.layout.head_withdrawal, null);
        mAdViewPager = (AdViewPager) headView.findViewById(R.id.adViewPager);
        mContentGv = (MyGridView) headView.findViewById(R.id.gv_content);
        mMoneyTv = (TextView) headView.findViewById(R.id.tv_money);
        mXListView.addHeaderView(headView);
        mWithdrawalRecommendAdapter = new WithdrawalRecommendAdapter(context,mGoodsList);
        mXListView.setAdapter(mWithdrawalRecommendAdapter);
        // Only pull-to-refresh is active, which is why onLoadMore is empty.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);

        // The list and the grid share this activity as click listener; onItemClick tells them
        // apart by the parent's id.
        mXListView.setOnItemClickListener(this);

        mAdViewPager.setOnItemClickListener(new AdvOnItemClickListener());
        mWithdrawalGridAdapter =new WithdrawalGridAdapter(context,application.getDisplayMetrics(),mWithdrawalList);
        mContentGv.setAdapter(mWithdrawalGridAdapter);
        mContentGv.setOnItemClickListener(this);
        mCompleteProfileDialog = new MessageDialog(this);
        mCompleteProfileDialog.setMessage("您的个人资料不完善，是否前去完善？");
        // Both dialog buttons route to onClick, which matches them by the ids tv_negative and
        // tv_positive.
        mCompleteProfileDialog.setNegativeButtonListener(this);
        mCompleteProfileDialog.setPositiveButtonListener(this);
        pd =new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // The dialog is dismissed only by the withdrawal-list callback, on success or failure, and
        // not by the ad or recommendation requests.
        pd.show();
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance reflects any change saved in settings while another
        // screen was on top.
        sb.clear();
        sb.append("我的余额￥:");
        // The stored money value must parse as a float; Float.parseFloat throws on null or
        // non-numeric text.
        sb.append(decimalFormat.format(Float.parseFloat(settings.getUserInfo("money"))));
        // Index 4 is the currency sign in 我的余额￥:, so the sign, the colon and the amount are
        // colored while the four leading characters are not.
        sb.setSpan(new ForegroundColorSpan(0xfff84e4e), 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMoneyTv.setText(sb);
    }

    /**
     * The three requests run independently and may complete in any order; each callback touches
     * only its own list and adapter.
     */
    private void load() {
        /**
         * 获取广告图片
         */
        serverImpl.getHomeADList(18, new ServerCallbackListener<HomeADList>() {
            @Override
            public void onSuccess(HomeADList data) {
                // AdvOnItemClickListener reads this list, so it stays null until this request
                // first succeeds.
                homeADList = data.getAdvListJson();
                // One image URL per ad, in list order, so pager position i corresponds to
                // homeADList index i.
                String[]img=new String[homeADList.size()];
                for(int i=0;i<img.length;i++) {
                    img[i]=homeADList.get(i).getAdvPic();
                }
                mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
                mAdViewPager.setAdapter(mAdViewPagerAdapter);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        /**
         * 获取提现商品列表
         */
        serverImpl.getExchangeWithdrawalList(1,50,new ServerCallbackListener<ExchangeGoodsList>() {
            @Override
            public void onSuccess(ExchangeGoodsList data) {
                // An empty result leaves the previous grid entries in place instead of clearing
                // them.
                if(data.getWithdrawalsOrderList().size()>0) {
                    mWithdrawalList.clear();
                    mWithdrawalList.addAll(data.getWithdrawalsOrderList());
                    mWithdrawalGridAdapter.notifyDataSetChanged();
                }
                // Stopping the refresh and dismissing the dialog happen in both branches, so a
                // failed request does not leave the spinner showing.
                mXListView.stopRefresh();
                pd.dismiss();
            }
            @Override
            public void onFailure(String message) {
                mXListView.stopRefresh();
                pd.dismiss();
            }
        });
        serverImpl.guessLike(settings.getUid(), new ServerCallbackListener<GuessLikeList>(){
            @Override
            public void onSuccess(GuessLikeList data) {
                // As with the grid, an empty recommendation result keeps the existing rows.
                if (data.getGYLListJson().size()>0){
                    mGoodsList.clear();
                    mGoodsList.addAll(data.getGYLListJson());
                    mWithdrawalRecommendAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull refresh repeats all three requests, including the ad request, which gives the
        // pager a new adapter on success.
        load();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.xListView:
                // Positions below 2 are treated as header rows, so list position 2 maps to
                // mGoodsList index 0 and position 3 maps to index 1.
                if (position>=2){
                    Intent intent =new Intent(context,LocalGoodsDetailActivity.class);
                    intent.putExtra("id",mGoodsList.get(position-2).getId());
                    intent.putExtra("type",mGoodsList.get(position-2).getType());
                    intent.putExtra("isCanShop",true);
                    startActivity(intent);
                }
                break;
            case R.id.gv_content:
                // The profile counts as complete only when mobile, avatar URL, nickname, birthday
                // and address are non-empty and sex is not 其他; otherwise the prompt dialog shows
                // and no screen opens.
                if (TextUtils.isEmpty(settings.getUserInfo("mobile"))||TextUtils.isEmpty(settings.getUserInfo("headimgurl"))
                        ||TextUtils.isEmpty(settings.getUserInfo("nickname"))||"其他".equals(settings.getUserInfo("sex"))||
                        TextUtils.isEmpty(settings.getUserInfo("birthday"))||TextUtils.isEmpty(settings.getUserInfo("address"))){
                    mCompleteProfileDialog.show();
                }else{
                    Intent intent =new Intent();
                    Goods goods =mWithdrawalList.get(position);
                    // Only types 17 and 18 open a screen, and any other type does nothing. Type 17
                    // also passes payType, which the type 18 screen does not receive.
                    switch (goods.getType()){
                        case 17:
                            intent.setClass(context, WithdrawActivity.class);
                            intent.putExtra("needMoney", goods.getNeedMoney());
                            intent.putExtra("faceMoney", goods.getFaceValue());
                            intent.putExtra("payType", goods.getPayType());
                            intent.putExtra("wid",goods.getWid());
                            startActivity(intent);
                            break;
                        case 18:
                            intent.setClass(context,RechargeActivity.class);
                            intent.putExtra("needMoney", goods.getNeedMoney());
                            intent.putExtra("faceMoney", goods.getFaceValue());
                            intent.putExtra("wid", goods.getWid());
                            startActivity(intent);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 按钮监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The negative button just closes the profile prompt; the positive button closes it
            // and opens MyAccountActivity to edit the profile.
            case R.id.tv_negative:
                mCompleteProfileDialog.dismiss();
                break;
            case R.id.tv_positive:
                mCompleteProfileDialog.dismiss();
                Intent intent = new Intent(context, MyAccountActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 广告图片点击事件，按跳转类型打开对应页面并上报广告点击
     */
    private class AdvOnItemClickListener implements AdapterView.OnItemClickListener{

        /**
         * Maps an ad tap to a screen by its numeric jump type and, when both ids are present,
         * reports the click.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tap position is used directly as the list index, which relies on the pager
            // keeping the order built in load.
            AD ad = homeADList.get(position);
            int jumpType;
            String jumpTypeText = ad.getJumpType();
            if (!TextUtils.isEmpty(jumpTypeText)) {
                jumpType = Integer.parseInt(jumpTypeText);
                // Jump types outside 1 to 16 neither navigate nor report; values 4 to 14 skip
                // navigation but still reach the click report below.
                if (jumpType > 0 && jumpType < 17) {
                    String eid;
                    String advId;
                    switch (jumpType) {
                        case 1:
                            eid = ad.getEid();
                            if (!TextUtils.isEmpty(eid)) {
                                Intent intent = new Intent(context, StoreIndexDetailActivity.class);
                                // The ids arrive as strings and are parsed here; non-numeric text
                                // makes Integer.parseInt throw NumberFormatException.
                                intent.putExtra("eid", Integer.parseInt(eid));
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            eid = ad.getEid();
                            if (!TextUtils.isEmpty(eid)) {
                                Intent intent = new Intent(context, AnswerListActivity.class);
                                intent.putExtra("eid", Integer.parseInt(eid));
                                startActivity(intent);
                            }
                            break;
                        case 3:
                            Intent intent = new Intent(context, StaticWebActivity.class);
                            intent.putExtra("goto", StaticWebActivity.AD_URL);
                            // The web page receives the ad's description text under the key adv,
                            // together with the AD_URL target.
                            intent.putExtra("adv", ad.getDescrib());
                            startActivity(intent);
                            break;
                        case 15:
                            // Types 15 and 16 differ only in the type extra; eid is optional and
                            // is added only when present.
                            advId = ad.getAdvId();
                            if (!TextUtils.isEmpty(advId)) {
                                Intent intent1 = new Intent(context, LocalGoodsDetailActivity.class);
                                intent1.putExtra("id", Integer.parseInt(advId));
                                intent1.putExtra("type", 15);
                                eid = ad.getEid();
                                if (!TextUtils.isEmpty(eid)) {
                                    intent1.putExtra("eid", Integer.parseInt(eid));
                                }
                                intent1.putExtra("isCanShop", true);
                                startActivity(intent1);
                            }
                            break;
                        case 16:
                            advId = ad.getAdvId();
                            if (!TextUtils.isEmpty(advId)) {
                                Intent intent1 = new Intent(context, LocalGoodsDetailActivity.class);
                                intent1.putExtra("id", Integer.parseInt(advId));
                                intent1.putExtra("type", 16);
                                eid = ad.getEid();
                                if (!TextUtils.isEmpty(eid)) {
                                    intent1.putExtra("eid", Integer.parseInt(eid));
                                }
                                intent1.putExtra("isCanShop", true);
                                startActivity(intent1);
                            }
                            break;
                    }
                    // eid and advId are read again here because the switch assigns them on only
                    // some branches.
                    eid = ad.getEid();
                    advId = ad.getAdvId();
                    // The report needs both ids, and its reply is ignored, so a failure changes
                    // nothing on screen.
                    if (!TextUtils.isEmpty(advId) && !TextUtils.isEmpty(eid)) {
                        serverImpl.onAdClick(Integer.parseInt(advId), Integer.parseInt(eid), ad.getUid(), settings.getUid(), new ServerCallbackListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                            }

                            @Override
                            public void onFailure(String message) {
                            }
                        });
                    }
                }
            }
        }
    }
}
