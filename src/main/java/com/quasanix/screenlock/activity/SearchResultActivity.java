/*
 * Shows search results for a keyword taken from the launching intent, in a swipeable pager with
 * two tabs (coupon, product) or four (plus shop and gift), chosen by the "from" extra. loadList
 * sends one server search per tab. Each callback fills its fragment and bumps a shared finish
 * counter, and the progress dialog closes once every request of the current mode has answered,
 * whether it succeeded or failed. A generation number taken at the start of each load lets
 * callbacks from an older search ignore themselves. Submitting a different keyword records it in a
 * comma-joined history, passes it to the fragments and reloads.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MyFragmentPagerAdapter;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.fragment.CouponSearchResultFragment;
import com.quasanix.screenlock.fragment.GiftSearchResultFragment;
import com.quasanix.screenlock.fragment.ProductSearchResultFragment;
import com.quasanix.screenlock.fragment.ShopSearchResultFragment;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Value of the "from" extra that selects all four tabs. Any other value, such as
	 * FROM_EXCHANGE_SEARCH, keeps only the coupon and product tabs.
	 */
	public static final int FROM_ALL_SEARCH = 0;
	public static final int FROM_EXCHANGE_SEARCH = 1;
	private ProgressDialog pd;
	private ViewPager resultContent;
	private MyFragmentPagerAdapter mAdapter;
	private CouponSearchResultFragment mCouponSearchResultFragment;
	private ProductSearchResultFragment mProductSearchResultFragment;
	private ShopSearchResultFragment mShopSearchResultFragment;
	private GiftSearchResultFragment mGiftSearchResultFragment;
	private EditText searchEt;
	private View divider;
	private String mKeyword;
	private Settings settings;
	/**
	 * Number of callbacks of the current load that have returned. loadList resets it to 0, and the
	 * dialog closes when it reaches 4 in all-search mode or 2 otherwise.
	 */
	private int mLoadFinishCount;
	/**
	 * Bumped by every loadList call. Each callback compares it with the value captured when its
	 * request was sent.
	 */
	private int mSearchGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		settings = new Settings(context);
		resultContent = (ViewPager) findViewById(R.id.vp_result_content);
		divider = findViewById(R.id.divider);
		searchEt = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		TextView couponTv = (TextView) findViewById(R.id.tv_coupon);
		TextView goodsTv = (TextView) findViewById(R.id.tv_goods);
		TextView shopTv = (TextView) findViewById(R.id.tv_shop);
		TextView giftTv = (TextView) findViewById(R.id.tv_gift);
		couponTv.setOnClickListener(this);
		goodsTv.setOnClickListener(this);
		mKeyword = getIntent().getStringExtra("keyword");
		searchEt.setText(mKeyword);
		// The order in which fragments are added fixes the page indexes 0 to 3 that onClick jumps
		// to.
		List<Fragment> fragments = new ArrayList<Fragment>();
		mCouponSearchResultFragment = new CouponSearchResultFragment();
		fragments.add(mCouponSearchResultFragment);
		mProductSearchResultFragment = new ProductSearchResultFragment();
		fragments.add(mProductSearchResultFragment);
		mCouponSearchResultFragment.setKeyword(mKeyword);
		mProductSearchResultFragment.setKeyword(mKeyword);
		// Shop and gift fragments, and the listeners on their tabs, are created only in all-search
		// mode. Otherwise those fields stay null.
		if (getIntent().getIntExtra("from", FROM_ALL_SEARCH) == FROM_ALL_SEARCH) {
			mShopSearchResultFragment = new ShopSearchResultFragment();
			fragments.add(mShopSearchResultFragment);
			mGiftSearchResultFragment = new GiftSearchResultFragment();
			fragments.add(mGiftSearchResultFragment);
			mShopSearchResultFragment.setKeyword(mKeyword);
			mGiftSearchResultFragment.setKeyword(mKeyword);
			shopTv.setVisibility(View.VISIBLE);
			giftTv.setVisibility(View.VISIBLE);
			shopTv.setOnClickListener(this);
			giftTv.setOnClickListener(this);
		}
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		resultContent.setAdapter(mAdapter);
		resultContent.addOnPageChangeListener(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider
				.getLayoutParams();
		// The divider spans one tab: for example, 1080 px across 4 tabs gives 270 px.
		lp.width = application.getDisplayMetrics().widthPixels / fragments.size();
		searchEt.setOnEditorActionListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		// Touches outside the dialog can't close it, so it stays up until the counter in loadList
		// dismisses it.
		pd.setCanceledOnTouchOutside(false);
		loadList();
	}

	private void loadList() {
		// The mode is read again on every call, so a reload expects the same number of callbacks
		// as the first load.
		final int from = getIntent().getIntExtra("from", FROM_ALL_SEARCH);
		mLoadFinishCount = 0;
		// Captured by the callbacks below. After a newer search starts, any answer from this one
		// fails the generation check and changes nothing.
		final int generation = ++mSearchGeneration;
		// The dialog is not shown while the activity is finishing.
		if (!isFinishing()){
			pd.show();
		}
		serverImpl.searchVouchersByContent(mKeyword, 1, 10,
				new ServerCallbackListener<SearchResultList>() {

					@Override
					public void onSuccess(SearchResultList data) {
						if (generation != mSearchGeneration) return;
						mCouponSearchResultFragment.setGoodsList(data
								.getVouJson());
						// Failures count as well as successes, so one failed request can't leave
						// the dialog open.
						mLoadFinishCount++;
						// Expected total is 4 requests in all-search mode and 2 otherwise.
						if (from == FROM_ALL_SEARCH){
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}else {
							if (mLoadFinishCount == 2){
								pd.dismiss();
							}
						}
					}

					@Override
					public void onFailure(String message) {
						if (generation != mSearchGeneration) return;
						mLoadFinishCount++;
						if (from == FROM_ALL_SEARCH){
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}else {
							if (mLoadFinishCount == 2){
								pd.dismiss();
							}
						}
					}

				});
		serverImpl.searchProductByContent(mKeyword, 1, 10,
				new ServerCallbackListener<SearchResultList>() {
					@Override
					public void onSuccess(SearchResultList data) {
						if (generation != mSearchGeneration) return;
						mProductSearchResultFragment.setGoodsList(data
								.getProJson());
						mLoadFinishCount++;
						if (from == FROM_ALL_SEARCH){
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}else {
							if (mLoadFinishCount == 2){
								pd.dismiss();
							}
						}
					}

					@Override
					public void onFailure(String message) {
						if (generation != mSearchGeneration) return;
						mLoadFinishCount++;
						if (from == FROM_ALL_SEARCH){
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}else {
							if (mLoadFinishCount == 2){
								pd.dismiss();
							}
						}
					}

				});
		// These requests match the fragments created only in all-search mode. That is why their
		// callbacks compare only against 4.
		if (from == FROM_ALL_SEARCH) {
			serverImpl.searchShopByContent(mKeyword, 1, 10,
					new ServerCallbackListener<SearchResultList>() {
						@Override
						public void onSuccess(SearchResultList data) {
							if (generation != mSearchGeneration) return;
							mShopSearchResultFragment.setShopList(data
									.geteListJson());
							mLoadFinishCount++;
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}

						@Override
						public void onFailure(String message) {
							if (generation != mSearchGeneration) return;
							mLoadFinishCount++;
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}
					});
			serverImpl.searchGiftByContent(mKeyword, 1, 10,
					new ServerCallbackListener<SearchResultList>() {
						@Override
						public void onSuccess(SearchResultList data) {
							if (generation != mSearchGeneration) return;
							mGiftSearchResultFragment.setGiftList(data
									.getsListJson());
							mLoadFinishCount++;
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}

						@Override
						public void onFailure(String message) {
							if (generation != mSearchGeneration) return;
							mLoadFinishCount++;
							if (mLoadFinishCount == 4){
								pd.dismiss();
							}
						}
					});
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Offset equals the tab width times the fractional page. For example, 1080 px over 4 tabs
		// at position 1 with offset 0.5 gives 270 * 1.5 = 405 px. The width is divided as integers
		// before it is multiplied.
		if (positionOffset != 0) {
			divider.setTranslationX(application.getDisplayMetrics().widthPixels
					/ mAdapter.getCount()
					* (position + positionOffset));
		} else {
			divider.setTranslationX(application.getDisplayMetrics().widthPixels
					/ mAdapter.getCount() * position);
		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {
		// Indexes match the fragment order in onCreate. The shop and gift tabs get this listener
		// only in all-search mode.
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_coupon:
			resultContent.setCurrentItem(0);
			break;
		case R.id.tv_goods:
			resultContent.setCurrentItem(1);
			break;
		case R.id.tv_shop:
			resultContent.setCurrentItem(2);
			break;
		case R.id.tv_gift:
			resultContent.setCurrentItem(3);
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// 先隐藏键盘
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before the keyword is validated, so it also closes when
			// the input is empty.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			String kw = searchEt.getText().toString().trim();
			if (TextUtils.isEmpty(kw)) {
				Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 更换关键字
				if (!mKeyword.equals(kw)) {
					mKeyword = kw;

					// 搜索历史记录
					String keyword = settings.getUserInfo("hotKeyWord");
					if (!TextUtils.isEmpty(keyword)) {
						String[] kws = keyword.split(",");
						LinkedList<String> list = new LinkedList<String>();
						for (String word : kws) {
							list.addLast(word);
						}
						// A keyword already in the list moves to the front. A new keyword drops
						// the last entry when 12 or more are stored, so a list of 12 stays at 12.
						if (list.contains(mKeyword)) {
							list.remove(mKeyword);
						} else {
							if (list.size() >= 12) {
								list.removeLast();
							}
						}
						list.addFirst(mKeyword);
						// Entries are joined with commas and the trailing comma is removed. The
						// list is never empty here because addFirst just ran.
						StringBuffer sb = new StringBuffer();
						for (String word : list) {
							sb.append(word).append(",");
						}
						settings.modifyUserInfo("hotKeyWord",
								sb.deleteCharAt(sb.length() - 1).toString());
					} else {
						settings.modifyUserInfo("hotKeyWord", mKeyword);
					}
					mCouponSearchResultFragment.setKeyword(mKeyword);
					mProductSearchResultFragment.setKeyword(mKeyword);
					// Shop and gift fragments exist only in all-search mode, so they are updated
					// only there.
					if (getIntent().getIntExtra("from", FROM_ALL_SEARCH) == FROM_ALL_SEARCH) {
						mShopSearchResultFragment.setKeyword(mKeyword);
						mGiftSearchResultFragment.setKeyword(mKeyword);
					}
					loadList();
				}
			}
			// The search action is consumed even when the input was empty.
			return true;
		}
		return false;
	}
}
