/*
 * Builds and drives the home screen: a pull-to-refresh list whose single header view holds the
 * user profile, a red-packet strip, an ad pager, a quiz grid, a ranking pager and a discount grid.
 * loadData fires independent server requests whose callbacks refill the shared backing lists and
 * notify or replace adapters, and every one of those callbacks, success or failure, ends the
 * refresh indicator. A Baidu LocationClient reports a city, stores it as "userCity" when none is
 * saved, and that fix triggers the red-packet request for the city. onResume reloads user info,
 * which caches each field in Settings, fills the header labels, picks a color from the task
 * percentage and starts several animation chains that end in filling a progress bar and fading the
 * top bar's color. onCreateView must finish its one-time setup before changeCity, onResume or
 * onRefresh, since they all use the views and the location client created there.
 */
package com.quasanix.screenlock.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.AnswerDetailsActivity;
import com.quasanix.screenlock.activity.AnswerListActivity;
import com.quasanix.screenlock.activity.ExchangeListActivity;
import com.quasanix.screenlock.activity.InviteFriendsActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MessageCentreActivity;
import com.quasanix.screenlock.home.MiningSnatchActivity;
import com.quasanix.screenlock.activity.QRCodeScanActivity;
import com.quasanix.screenlock.activity.RobRedPacketActivity;
import com.quasanix.screenlock.activity.SignInActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.activity.StoreIndexDetailActivity;
import com.quasanix.screenlock.UserCitySelectActivity;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.DiscountPrivilegeGridAdapter;
import com.quasanix.screenlock.adapter.LevelRuleListAdapter;
import com.quasanix.screenlock.adapter.ProblemGridAdapter;
import com.quasanix.screenlock.adapter.RankingListViewPagerAdapter;
import com.quasanix.screenlock.adapter.RedPacketListAdapter;
import com.quasanix.screenlock.bean.AD;
import com.quasanix.screenlock.bean.HomeADList;
import com.quasanix.screenlock.bean.HomeAnswer;
import com.quasanix.screenlock.bean.HomeAnswerList;
import com.quasanix.screenlock.bean.HomeRP;
import com.quasanix.screenlock.bean.HomeRPList;
import com.quasanix.screenlock.bean.HomeRanking;
import com.quasanix.screenlock.bean.HomeRankingList;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.GuiderDialog;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.ColorGradientAnimation;
import com.quasanix.screenlock.widget.HorizontalListView;
import com.quasanix.screenlock.widget.MyGridView;
import com.quasanix.screenlock.widget.MyListView;
import com.quasanix.screenlock.widget.RoundProgressBar;
import com.quasanix.screenlock.widget.ScrollListeningScrollView;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the listener for clicks, ranking page changes, scrolling, red-packet
 * taps, color-gradient frames, grid item clicks and pull refresh; handlers tell sources apart by
 * view id where one interface has several sources.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ScrollListeningScrollView.OnScrollChangedListener,
		RedPacketListAdapter.OnRobRedPacketListener,
		ColorGradientAnimation.OnColorGradientAnimationListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	/**
	 * Created in onCreateView before initView, because loadData and loadUserInfo read the uid from
	 * it and the location listener reads and writes "userCity".
	 */
	private Settings settings;
	/**
	 * Passed by reference to RedPacketListAdapter, so refreshes use clear and addAll on this same
	 * list instead of assigning a new one, which the adapter would not see.
	 */
	private List<HomeRP> mHomeRPList = new ArrayList<HomeRP>();
	/**
	 * Null until the first successful ad request, then replaced wholesale; the ad click listener
	 * indexes it by pager position, which matches because the pager images are built in this
	 * list's order.
	 */
	private List<AD> homeADList;
	private List<HomeAnswer> mHomeAnswerList = new ArrayList<HomeAnswer>();
	/**
	 * Both ranking lists are refilled and handed to a freshly built RankingListViewPagerAdapter on
	 * every successful ranking request.
	 */
	private List<HomeRanking> mRList = new ArrayList<HomeRanking>();
	private List<HomeRanking> mWkList = new ArrayList<HomeRanking>();
	/**
	 * Static fields assigned in initView, so they point at the notification views of whichever
	 * instance ran initView last.
	 */
	public static LinearLayout sNotificationContentLl;
	public static TextView sNotificationContentTv;

	private ImageView iv_tadpole, iv_incomplete, iv_complete, iv_bigring,
			iv_bigring2;
	private TextView mCoinTv;
	private RoundProgressBar mRoundProgressBar;
	private RankingListViewPagerAdapter mRankingListViewPagerAdapter;
	private XListView mXListView;
	private PopupWindow mLevelRuleWindow;
	private HorizontalListView mRedPacketLv;
	private RedPacketListAdapter mRedPacketListAdapter;
	private ProblemGridAdapter mProblemGridAdapter;
	private AdViewPagerAdapter mAdViewPagerAdapter;
	private TextView mUserLevelTv, mUserCityTv, mUserNameTv, mUserRmbTv,
			mUserCoinTv, mOneselfRankingTv, mTaskContinuousDaysTv;
	private SimpleDraweeView mUserPhotoIv;

	private AdViewPager mAdViewPager, mRankingListVp;
	private MyGridView mProblemGv, mDiscountPrivilegeGv;
	private List<Product> mDiscountList = new ArrayList<Product>();
	private DiscountPrivilegeGridAdapter mDiscountPrivilegeGridAdapter;

	private RelativeLayout mHomeTopRl;

	/**
	 * Filled by the ranking callback and only pushed to mOneselfRankingTv by onPageSelected: page
	 * 0 shows the red-packet text, any other page the mining text.
	 */
	private StringBuffer mOneselfRpRanking = new StringBuffer();
	private StringBuffer mOneselfWkRanking = new StringBuffer();

	/**
	 * progress is the shared counter the progress-bar thread steps up and resets to 0 after each
	 * run; mOldColor is the starting color of the top-bar gradient, the same red that onResume
	 * paints.
	 */
	private int progress = 0, mOldColor = 0xffff474c;// 默认填充颜色
	/**
	 * mTaskProgress is the user's task percentage from loadUserInfo, used both as the fill target
	 * and to scale the gradient length; mNewColor is the band color chosen from it.
	 */
	private int mTaskProgress, mNewColor;
	private ColorGradientAnimation mColorGradientAnimation;
	/**
	 * Formats money with exactly two decimals, for example 3.5 becomes "3.50".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
	/**
	 * Scratch buffer shared by every label in loadUserInfo; each label ends with setLength(0) so
	 * the next one starts empty.
	 */
	private StringBuffer mStringBuffer = new StringBuffer();

	public MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	/**
	 * City from the most recent location fix, or the empty string when the fix was neither GPS nor
	 * network; this value, not the stored "userCity", goes into the red-packet request.
	 */
	private String city = "";

	/**
	 * mParentView survives between calls, so inflation, the first-run guide, view setup and
	 * location-client creation happen only while it is still null; changeCity runs on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_home, null);

			settings = new Settings(context);
			// The first-run flag is cleared right after showing the guide, so later creations and
			// later launches skip it.
			if (settings.isFirstHomeRun()) {
				GuiderDialog mGuiderDialog = new GuiderDialog(activity);
				mGuiderDialog.setGuiderType((short) 0);
				mGuiderDialog.show();
				settings.setFirstHomeRun(false);
			}
			initView();

			// baiduLocation must come first because initLocation sets options on the client it
			// creates, and both must precede changeCity, which starts that client.
			baiduLocation();
			initLocation();
		}
		changeCity();
		return mParentView;
	}

	// 初始化控件
	private void initView() {
		sNotificationContentLl = (LinearLayout) mParentView
				.findViewById(R.id.ll_notification_content);
		sNotificationContentTv = (TextView) mParentView
				.findViewById(R.id.tv_notification_content);
		mParentView.findViewById(R.id.iv_notification_close)
				.setOnClickListener(this);
		mParentView.findViewById(R.id.iv_notification_button)
				.setOnClickListener(this);
		mParentView.findViewById(R.id.iv_richscan_button).setOnClickListener(
				this);

		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		View view = activity.getLayoutInflater().inflate(
				R.layout.head_fragment_home, null);
		// Only pull-to-refresh is enabled, which routes to onRefresh; with a null adapter the
		// header is the list's entire content.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.addHeaderView(view);
		mXListView.setAdapter(null);

		mHomeTopRl = (RelativeLayout) view.findViewById(R.id.rl_home_top);
		mUserPhotoIv = (SimpleDraweeView) view.findViewById(R.id.iv_user_photo);
		mUserCityTv = (TextView) mParentView
				.findViewById(R.id.tv_location_button);
		mUserCityTv.setOnClickListener(this);
		mUserNameTv = (TextView) view.findViewById(R.id.tv_user_name);
		mUserLevelTv = (TextView) view.findViewById(R.id.tv_user_level);
		mUserRmbTv = (TextView) view.findViewById(R.id.tv_user_rmb);
		mUserCoinTv = (TextView) view.findViewById(R.id.tv_user_coin);
		mCoinTv = (TextView) view.findViewById(R.id.tv_coin);
		mRedPacketLv = (HorizontalListView) view
				.findViewById(R.id.lv_red_packet);
		mAdViewPager = (AdViewPager) view.findViewById(R.id.adViewPager);
		mProblemGv = (MyGridView) view.findViewById(R.id.gv_problem);
		mOneselfRankingTv = (TextView) view
				.findViewById(R.id.tv_oneself_ranking);
		mRankingListVp = (AdViewPager) view.findViewById(R.id.vp_ranking_list);
		mDiscountPrivilegeGv = (MyGridView) view
				.findViewById(R.id.gv_discount_privilege);

		// Each adapter wraps one of the field lists by reference, which is why the load callbacks
		// only need notifyDataSetChanged after refilling them.
		mRedPacketListAdapter = new RedPacketListAdapter(context, mHomeRPList);
		mRedPacketListAdapter.setOnRobRedPacketListener(this);
		mRedPacketLv.setAdapter(mRedPacketListAdapter);
		mRedPacketLv.setChildFocusable(true);

		// Ad taps go to AdvOnItemClickListener, which maps the pager position back into
		// homeADList.
		mAdViewPager.setOnItemClickListener(new AdvOnItemClickListener());

		mProblemGridAdapter = new ProblemGridAdapter(context,
				application.getDisplayMetrics(), mHomeAnswerList);
		mProblemGv.setAdapter(mProblemGridAdapter);
		mProblemGv.setOnItemClickListener(this);

		mRankingListVp.addOnPageChangeListener(this);

		mDiscountPrivilegeGridAdapter = new DiscountPrivilegeGridAdapter(
				context, application.getDisplayMetrics(), mDiscountList);
		mDiscountPrivilegeGv.setAdapter(mDiscountPrivilegeGridAdapter);
		mDiscountPrivilegeGv.setOnItemClickListener(this);

		iv_tadpole = (ImageView) view.findViewById(R.id.iv_tadpole);
		iv_incomplete = (ImageView) view.findViewById(R.id.iv_incomplete);
		iv_complete = (ImageView) view.findViewById(R.id.iv_complete);
		iv_bigring = (ImageView) view.findViewById(R.id.iv_bigring);
		iv_bigring2 = (ImageView) view.findViewById(R.id.iv_bigring2);
		mRoundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.mRoundProgressBar);
		mRoundProgressBar.setZero(true);

		sNotificationContentLl.setOnClickListener(this);
		mUserLevelTv.setOnClickListener(this);
		view.findViewById(R.id.tv_sign_in).setOnClickListener(this);
		view.findViewById(R.id.tv_mining_snatch).setOnClickListener(this);
		view.findViewById(R.id.tv_earn_coin).setOnClickListener(this);
		view.findViewById(R.id.tv_rob_red_packet).setOnClickListener(this);
		view.findViewById(R.id.tv_invite_friends).setOnClickListener(this);
		view.findViewById(R.id.tv_red_packet_all).setOnClickListener(this);
		view.findViewById(R.id.tv_problem_all).setOnClickListener(this);
		view.findViewById(R.id.tv_discount_privilege_all).setOnClickListener(
				this);

		// The gradient animates mHomeTopRl and reports each intermediate color back through
		// onColorChange.
		mColorGradientAnimation = new ColorGradientAnimation(mHomeTopRl, this);

		// loadData needs the adapters above to exist because its callbacks notify them;
		// initLevelRuleWindow creates mTaskContinuousDaysTv, which loadUserInfo fills later from
		// onResume.
		loadData();
		initLevelRuleWindow();

	}

	/**
	 * Four requests run independently and may finish in any order; each success replaces one
	 * section, and any callback, success or failure, stops the refresh indicator.
	 */
	private void loadData() {

		// 获取首页广告和活动列表
		serverImpl.getHomeADList(14, new ServerCallbackListener<HomeADList>() {

			@Override
			public void onSuccess(HomeADList data) {

				// The picture URLs are collected in list order, so pager page i corresponds to
				// homeADList index i; an empty ad list gives an empty array.
				homeADList = data.getAdvListJson();
				String[] img = new String[homeADList.size()];
				for (int i = 0; i < img.length; i++) {
					img[i] = homeADList.get(i).getAdvPic();
				}
				mAdViewPagerAdapter = new AdViewPagerAdapter(
						mAdViewPager.handleAdImgUrl(img), context);
				mAdViewPager.setAdapter(mAdViewPagerAdapter);
				mXListView.stopRefresh();
			}

			@Override
			public void onFailure(String message) {
				mXListView.stopRefresh();

			}
		});

		// 获取趣味问答列表
		serverImpl.getHomeAnswerList(settings.getUid(),
				new ServerCallbackListener<HomeAnswerList>() {

					@Override
					public void onSuccess(HomeAnswerList data) {
						mHomeAnswerList.clear();
						mHomeAnswerList.addAll(data.getqListJson());
						mProblemGridAdapter.notifyDataSetChanged();
						mXListView.stopRefresh();
					}

					@Override
					public void onFailure(String message) {
						mXListView.stopRefresh();
					}
				});

		// 用户排行榜列表
		serverImpl.getHomeRankingList(settings.getUid(),
				new ServerCallbackListener<HomeRankingList>() {

					@Override
					public void onSuccess(HomeRankingList data) {
						mRList.clear();
						mWkList.clear();
						mRList.addAll(data.getrListJson());
						mWkList.addAll(data.getWkListJson());
						// A new adapter is built on each success instead of notifying the old one,
						// so the pager always gets the freshly filled lists.
						mRankingListViewPagerAdapter = new RankingListViewPagerAdapter(
								context, mRList, mWkList);
						mRankingListVp
								.setAdapter(mRankingListViewPagerAdapter);

						// For robCount 3 and rank 12 this yields "您抢到红包3个，排行第12位"; the buffers are
						// cleared first so a refresh does not append to the old text.
						mOneselfRpRanking.setLength(0);
						mOneselfRpRanking.append("您抢到红包");
						mOneselfRpRanking.append(data.getRobCount());
						mOneselfRpRanking.append("个，排行第");
						mOneselfRpRanking.append(data.getUserRpRank());
						mOneselfRpRanking.append("位");

						mOneselfWkRanking.setLength(0);
						mOneselfWkRanking.append("您挖矿次数");
						mOneselfWkRanking.append(data.getWkCount());
						mOneselfWkRanking.append("次，排行第");
						mOneselfWkRanking.append(data.getUserWkRank());
						mOneselfWkRanking.append("位");
						mXListView.stopRefresh();
					}

					@Override
					public void onFailure(String message) {
						mXListView.stopRefresh();
					}
				});

		serverImpl.getHomeDiscountList(new ServerCallbackListener<ProductList>() {

			@Override
			public void onSuccess(ProductList data) {
				mDiscountList.clear();
				mDiscountList.addAll(data.getpListJson());
				mDiscountPrivilegeGridAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
			}

			@Override
			public void onFailure(String message) {
				mXListView.stopRefresh();
			}
		});
	}

	/**
	 * Builds the level-rule popup once and keeps the continuous-days label for loadUserInfo to
	 * fill. The width is the screen width minus 110 dp, for example 1080 px at density 3 gives
	 * 1080 − 330 = 750 px.
	 */
	private void initLevelRuleWindow() {
		DisplayMetrics dm = application.getDisplayMetrics();
		View view = activity.getLayoutInflater().inflate(
				R.layout.ppw_level_rule_window, null);
		mTaskContinuousDaysTv = (TextView) view
				.findViewById(R.id.tv_task_continuous_days);
		MyListView levelRuleLv = (MyListView) view
				.findViewById(R.id.Lv_level_rule);
		LevelRuleListAdapter levelRuleListAdapter = new LevelRuleListAdapter(
				context);
		levelRuleLv.setAdapter(levelRuleListAdapter);
		mLevelRuleWindow = new PopupWindow(view,
				(int) (dm.widthPixels - 110 * dm.density),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside the popup dismiss it.
		mLevelRuleWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mLevelRuleWindow.setFocusable(true);
		mLevelRuleWindow.setOutsideTouchable(true);
	}

	/**
	 * Most ids open another activity; the notification close button and the level label act within
	 * this screen instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_notification_content:
			startActivity(new Intent(context, MessageCentreActivity.class));
			break;
		case R.id.iv_notification_close:
			sNotificationContentLl.startAnimation(AnimationUtils.loadAnimation(
					context, R.anim.from_bottom));
			sNotificationContentLl.setVisibility(View.GONE);
			break;
		case R.id.tv_location_button:
			// Started through the hosting activity with MainActivity.TAKE_CITY, so the selected
			// city comes back to the activity's result handler, not to this fragment.
			activity.startActivityForResult(new Intent(context,
					UserCitySelectActivity.class), MainActivity.TAKE_CITY);
			break;
		case R.id.iv_notification_button:
			activity.startActivity(new Intent(context,
					MessageCentreActivity.class));
			break;
		case R.id.iv_richscan_button:
			startActivity(new Intent(context, QRCodeScanActivity.class));
			break;
		case R.id.tv_user_level:
			// Drops the popup under the level label, shifted 20 dp to the left.
			mLevelRuleWindow.showAsDropDown(mUserLevelTv,
					(int) (-20 * application.getDisplayMetrics().density), 0);
			break;
		case R.id.tv_sign_in:
			startActivity(new Intent(context, SignInActivity.class));
			break;
		case R.id.tv_mining_snatch:
			startActivity(new Intent(context, MiningSnatchActivity.class));
			break;
		// Paired cases share one destination: the earn-coin and all-problems buttons both open the
		// answer list, and both red-packet buttons open the rob page without extras.
		case R.id.tv_earn_coin:
		case R.id.tv_problem_all:
			startActivity(new Intent(context, AnswerListActivity.class));
			break;
		case R.id.tv_rob_red_packet:
		case R.id.tv_red_packet_all:
			Intent intent = new Intent(context, RobRedPacketActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_invite_friends:
			startActivity(new Intent(context, InviteFriendsActivity.class));
			break;
		case R.id.tv_discount_privilege_all:

			Intent intent2 = new Intent(context, ExchangeListActivity.class);
			// Type 16 is the same value passed for discount grid items and for ad jump type 16.
			intent2.putExtra("type", 16);
			startActivity(intent2);

			break;
		default:
			break;
		}
	}

	/**
	 * Public and does nothing until the view exists. It restarts the client so a fresh fix
	 * arrives, and shows the stored "userCity" right away when one exists; otherwise the label
	 * waits for the listener.
	 */
	public void changeCity() {

		if (mParentView != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			String userCity = settings.getUserInfo("userCity");
			if (!TextUtils.isEmpty(userCity)) {
				mUserCityTv.setText(userCity);
			}
			mLocationClient.start();
		}
	}

	/**
	 * Spins iv_tadpole two full turns over 4 s around its centre, then startRight2 adds one more
	 * turn over 2 s; the pivot comes from the current size, so it is only centred once the view
	 * has been laid out.
	 */
	private void startRight() {
		RotateAnimation animation = new RotateAnimation(0, 360 * 2,
				iv_tadpole.getWidth() / 2, iv_tadpole.getHeight() / 2);
		animation.setDuration(1000 * 4);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startRight2();
			}
		});
		iv_tadpole.startAnimation(animation);
	}

	private void startRight2() {
		RotateAnimation animation = new RotateAnimation(0, 360,
				iv_tadpole.getWidth() / 2, iv_tadpole.getHeight() / 2);
		animation.setDuration(1000 * 2);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		iv_tadpole.startAnimation(animation);

	}

	/**
	 * Over 1.5 s iv_incomplete rotates from 360 to 90 degrees while fading out, the set's duration
	 * applying to both parts. The fade-out's listener reveals iv_complete with a 1 s fade-in, and
	 * the end of that fade-in starts the progress fill and the top-bar color change.
	 */
	private void startLeft2() {
		RotateAnimation animation = new RotateAnimation(360, 90,
				iv_incomplete.getWidth() / 2, iv_incomplete.getHeight() / 2);
		animation.setInterpolator(new DecelerateInterpolator());
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The fill runs off the UI thread, stepping from progress to mTaskProgress
						// inclusive with 15 ms per step, so 60 % means 61 steps, roughly 0.9 s.
						// Locking on the fragment makes overlapping runs take turns on the shared
						// counter, and the reset to 0 lets the next run start empty.
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (HomeFragment.this) {
									while (progress <= mTaskProgress) {
										mRoundProgressBar.setProgress(progress++);
										try {
											Thread.sleep(15);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									progress = 0;
								}
							}
						}).start();

						// The gradient lasts mTaskProgress × 15 ms so it tracks the bar fill, for
						// example 60 gives 900 ms; it is skipped when the band color matches the
						// starting red, which happens below 30 %.
						if (mOldColor != mNewColor) {// 颜色不相同时才改变背景颜色
							mColorGradientAnimation.setColor(mOldColor,
									mNewColor);
							mColorGradientAnimation
									.setDuration(mTaskProgress * 15);
							mHomeTopRl.startAnimation(mColorGradientAnimation);
						}
					}
				});
				iv_complete.setVisibility(View.VISIBLE);
				iv_complete.startAnimation(alphaAnimation);

			}
		});

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1500);
		animationSet.setFillAfter(true);
		iv_incomplete.startAnimation(animationSet);
	}

	// 左边不开心妹子动画
	private void startLeft() {
		RotateAnimation animation = new RotateAnimation(720, 0,
				iv_incomplete.getWidth() / 2, iv_incomplete.getHeight() / 2);
		animation.setDuration(1000 * 4);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startLeft2();
			}
		});
		iv_incomplete.startAnimation(animation);
	}

	/**
	 * Grows iv_bigring to 2.5× about its centre over 2 s and holds that size; startSmallRing then
	 * shrinks it back over 2 s and fades it out over 1 s, and fillAfter keeps it invisible
	 * afterward.
	 */
	private void startBigRing() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2.5f, 1, 2.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startSmallRing();
			}
		});

		iv_bigring.startAnimation(scaleAnimation);
	}

	private void startSmallRing() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(2.5f, 1, 2.5f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setFillAfter(true);
				iv_bigring.startAnimation(alphaAnimation);
			}
		});

		iv_bigring.startAnimation(scaleAnimation);
	}

	/**
	 * Same pulse for the second ring but only up to 1.5×, and it ends at normal size without
	 * fading.
	 */
	private void startBigRing2() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startSmallRing2();
			}
		});

		iv_bigring2.startAnimation(scaleAnimation);
	}

	private void startSmallRing2() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setFillAfter(true);
		iv_bigring2.startAnimation(scaleAnimation);
	}

	/**
	 * Resets the top bar and level text to the default red so each resume's gradient starts from
	 * mOldColor, restarts the pager auto-skip that onPause stopped, and reloads user info, which
	 * replays the animations.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mHomeTopRl.setBackgroundColor(0xffff474c);
		mUserLevelTv.setTextColor(0xffff474c);
		mAdViewPager.startAutoSkip();
		mRankingListVp.startAutoSkip();
		loadUserInfo();
		MobclickAgent.onPageStart(this.getClass().getName());

	}

	/**
	 * On success every profile field is written to Settings under a fixed key, numbers through
	 * String.valueOf; on failure nothing changes, so the labels and cache keep their previous
	 * values.
	 */
	private void loadUserInfo() {
		serverImpl.getUserInfo(settings.getUid(),new ServerCallbackListener<User>() {

					@Override
					public void onSuccess(User data) {
						settings.modifyUserInfo("mobile",
								data.getMobile());
						settings.modifyUserInfo("nickname",
								data.getNickname());
						settings.modifyUserInfo("sex", data.getSex());
						settings.modifyUserInfo("birthday",
								data.getBirthday());
						settings.modifyUserInfo("alipaypay",
								data.getAlipaypay());
						settings.modifyUserInfo("inviteCode",
								data.getInviteCode());
						settings.modifyUserInfo("sirCode",
								data.getSirCode());
						settings.modifyUserInfo("bossCode",
								data.getBossCode());
						settings.modifyUserInfo("address",
								data.getAddress());
						settings.modifyUserInfo("mobilecheck",
								data.getMobilecheck());
						settings.modifyUserInfo("headimgurl",
								data.getHeadPortrait());
						settings.modifyUserInfo("wxpay", data.getWxpay());
						settings.modifyUserInfo("realName",
								data.getRealName());
						settings.modifyUserInfo("payWayState",
								data.getPayWayState());

						settings.modifyUserInfo("money", String.valueOf(data.getMoney()));
						settings.modifyUserInfo("coin", String.valueOf(data.getCoin()));
						settings.modifyUserInfo("level", String.valueOf(data.getUser_level()));
						settings.modifyUserInfo("taskDay",
								String.valueOf(data.getTask_day()));
						settings.modifyUserInfo("coinToday",
								String.valueOf(data.getCoin_today()));
						settings.modifyUserInfo("taskPercent",
								String.valueOf(data.getTask_percent()));
						settings.modifyUserInfo("leaveCoin",
								String.valueOf(data.getLeave_coin()));
						settings.modifyUserInfo("eid",
								String.valueOf(data.getEid()));
						settings.modifyUserInfo("entState",
								String.valueOf(data.getEntState()));
						settings.modifyUserInfo("changeHeadPortrait",
								data.getChangeHeadPortrait());

						mUserPhotoIv.setImageURI(Uri.parse(data
								.getHeadPortrait()));
						mUserNameTv.setText(data.getNickname());
						// Produces text like "Lv 5"; each label's setText is followed by
						// setLength(0) so the next label starts clean.
						mStringBuffer.append("Lv ");
						mStringBuffer.append(data.getUser_level());
						mUserLevelTv.setText(mStringBuffer);
						mStringBuffer.setLength(0);

						mStringBuffer.append("：");
						mStringBuffer.append(mDecimalFormat.format(data
								.getMoney()));
						mUserRmbTv.setText(mStringBuffer);
						mStringBuffer.setLength(0);

						mStringBuffer.append("：");
						mStringBuffer.append(data.getCoin());
						mUserCoinTv.setText(mStringBuffer);
						mStringBuffer.setLength(0);
						mStringBuffer.append("今日已获得");
						mStringBuffer.append(data.getCoin_today());
						mStringBuffer.append("银元");
						mCoinTv.setText(mStringBuffer);
						mStringBuffer.setLength(0);

						mStringBuffer.append("已连续完成每天任务");
						mStringBuffer.append(data.getTask_day());
						mStringBuffer.append("天");
						mTaskContinuousDaysTv.setText(mStringBuffer);
						mStringBuffer.setLength(0);
						mTaskProgress = data.getTask_percent();
						// 首页动画
						mRoundProgressBar.setProgress(0);
						iv_complete.setVisibility(View.GONE);
						// Bands: below 30 red, 30–59 orange, 60–99 yellow, 100 and above green;
						// for example 45 gives 0xffff8c10.
						if (mTaskProgress < 30) {
							mNewColor = 0xffff474c;
						} else if (mTaskProgress < 60) {
							mNewColor = 0xffff8c10;
						} else if (mTaskProgress < 100) {
							mNewColor = 0xffefcd34;
						} else {
							mNewColor = 0xff3cc75d;
						}
						// All four chains start at once; the tadpole and left-figure chains both
						// take 4 s before their second stage.
						startRight();
						startLeft();
						startBigRing();
						startBigRing2();

					}

					@Override
					public void onFailure(String message) {
					}
				});
	}

	/**
	 * Pairs with onResume: stops both pagers' auto-skip and ends the analytics page started there.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mAdViewPager.stopAutoSkip();
		mRankingListVp.stopAutoSkip();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Position 0 of the ranking pager is the red-packet board, and every other position shows the
	 * mining summary.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mOneselfRankingTv.setText(mOneselfRpRanking);
		} else {
			mOneselfRankingTv.setText(mOneselfWkRanking);
		}
	}

	/**
	 * Any scroll of the listening scroll view restarts auto-skip on both pagers.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		mAdViewPager.startAutoSkip();
		mRankingListVp.startAutoSkip();
	}

	/**
	 * The position indexes mHomeRPList, the list the adapter displays; packets outside the user's
	 * area only show a toast, while the others open the rob page with their esid and eid.
	 */
	@Override
	public void onRobRedPacket(int position) {
		HomeRP homeRP = mHomeRPList.get(position);
		if (!homeRP.isIfIn()) {
			Toast.makeText(context, "您所在地区不属活动范围内", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(context, RobRedPacketActivity.class);
		intent.putExtra("esid", homeRP.getEsid());
		intent.putExtra("eid", homeRP.getEid());
		startActivity(intent);
	}

	/**
	 * Each frame of the gradient tints both the top bar background and the level text with the
	 * same color.
	 */
	@Override
	public void onColorChange(View v, int color) {
		mHomeTopRl.setBackgroundColor(color);
		mUserLevelTv.setTextColor(color);
	}

	/**
	 * Shared by the quiz and discount grids, which are told apart by parent id; position indexes
	 * the list that backs the grid that was tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gv_problem:
			Intent intent = new Intent(context, AnswerDetailsActivity.class);
			intent.putExtra("qid", mHomeAnswerList
					.get(position).getQid());
			startActivity(intent);
			break;
		case R.id.gv_discount_privilege:
			Intent intent2 = new Intent(context, LocalGoodsDetailActivity.class);
			intent2.putExtra("id", mDiscountList.get(position)
					.getPid());
			intent2.putExtra("type", 16);
			intent2.putExtra("isCanShop", true);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	/**
	 * Reloads every section and the user info, and deletes the stored "userCity" before restarting
	 * location so the next fix overwrites the city label instead of leaving the saved choice.
	 */
	@Override
	public void onRefresh() {
		loadData();
		loadUserInfo();
		
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		settings.delInfo("userCity");
		mLocationClient.start();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * jumpType is expected as decimal text and parsed with Integer.parseInt; values 1, 2, 3, 15
	 * and 16 open pages, other values from 1 to 16 open nothing, and anything outside 1–16 is
	 * ignored entirely, including the click report.
	 */
	private class AdvOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AD ad = homeADList.get(position);
			String jumpTypeText = ad.getJumpType();
			if (TextUtils.isEmpty(jumpTypeText)) {
				return;
			}
			int jumpType = Integer.parseInt(jumpTypeText);
			// For example "15" opens the goods detail with type 15, while "0" or "17" skips both
			// the navigation and the report.
			if (jumpType > 0 && jumpType < 17) {
				switch (jumpType) {
				case 1:// 门店页面
					String eid1 = ad.getEid();
					if (!TextUtils.isEmpty(eid1)) {
						Intent intent = new Intent(context,
								StoreIndexDetailActivity.class);
						intent.putExtra("eid", Integer.parseInt(eid1));
						startActivity(intent);
					}
					break;
				case 2:// 门店趣味问答列表页
					String eid2 = ad.getEid();
					if (!TextUtils.isEmpty(eid2)) {
						Intent intent = new Intent(context,
								AnswerListActivity.class);
						intent.putExtra("eid",
								Integer.parseInt(eid2));
						startActivity(intent);
					}
					break;
				case 3:// 链接跳转
					Intent intent3 = new Intent(context,
							StaticWebActivity.class);
					intent3.putExtra("goto", StaticWebActivity.AD_URL);
					intent3.putExtra("adv", ad.getDescrib());
					startActivity(intent3);
					break;
				case 15:// 优惠券跳转
					String adv_preferential_id_1 = ad.getAdvId();// 优惠券id

					if (!TextUtils.isEmpty(adv_preferential_id_1)) {
						Intent intent2 = new Intent(context,
								LocalGoodsDetailActivity.class);
						intent2.putExtra(
								"id",
								Integer.parseInt(adv_preferential_id_1));
						intent2.putExtra("type", 15);
						String eid3 = ad.getEid();
						if (!TextUtils.isEmpty(eid3)) {
							intent2.putExtra("eid",
									Integer.parseInt(eid3));
						}
						intent2.putExtra("isCanShop", true);
						startActivity(intent2);
					}
					break;
				case 16:// 特权抢兑跳转
					String adv_preferential_id = ad.getAdvId();// 特权抢兑id

					if (!TextUtils.isEmpty(adv_preferential_id)) {
						Intent intent2 = new Intent(context,
								LocalGoodsDetailActivity.class);
						intent2.putExtra("id",
								Integer.parseInt(adv_preferential_id));
						intent2.putExtra("type", 16);
						String eid4 = ad.getEid();
						if (!TextUtils.isEmpty(eid4)) {
							intent2.putExtra("eid",
									Integer.parseInt(eid4));
						}
						intent2.putExtra("isCanShop", true);
						startActivity(intent2);
					}
					break;
				default:
					break;
				}

				// 广告被点击监听
				String eid = ad.getEid();
				String advId = ad.getAdvId();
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

	/**
	 * Creates the client and registers the listener; this must run before initLocation and before
	 * any start call in changeCity or onRefresh.
	 */
	private void baiduLocation() {
		// 声明LocationClient类

		mLocationClient = new LocationClient(context);
		// 注册监听函数
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * The 1000 ms scan span asks for repeated fixes, but the listener stops the client after
	 * handling one, so each start yields one handled result; address information is enabled so the
	 * fix can carry a city name.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("gcj02");// 可选，默认gcj02，设置返回的定位结果坐标系，
		option.setScanSpan(1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * A GPS or network fix supplies the city and any other fix type empties it. "userCity" is
	 * written only when empty, so a saved city and its label are kept; a failed fix falls back to
	 * a fixed default city name. Then the red-packet list is requested for the fix's city, and the
	 * client is stopped.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			switch (bdLocation.getLocType()) {
			case BDLocation.TypeGpsLocation:// GPS定位结果
			case BDLocation.TypeNetWorkLocation:// 网络定位结果
				city = bdLocation.getCity();
				if (TextUtils.isEmpty(settings
						.getUserInfo("userCity"))) {
					mUserCityTv.setText(city);
					settings.modifyUserInfo("userCity", city);
				}
				break;
			default:
				city = "";
				if (TextUtils.isEmpty(settings
						.getUserInfo("userCity"))) {
					mUserCityTv.setText("汕头市");
					settings.modifyUserInfo("userCity", "汕头市");
				}
				break;
			}
			// The request uses city from this fix, which is empty after a failed fix, rather than
			// the stored "userCity".
			serverImpl.getHomeRPList(settings.getUid(), city,
					new ServerCallbackListener<HomeRPList>() {

						@Override
						public void onSuccess(HomeRPList data) {
							mHomeRPList.clear();
							mHomeRPList.addAll(data.getrListJson());
							mRedPacketListAdapter.notifyDataSetChanged();
							mXListView.stopRefresh();

						}

						@Override
						public void onFailure(String message) {
							mXListView.stopRefresh();
						}
					});
			mLocationClient.stop();// 停止定位
		}
	}

}
