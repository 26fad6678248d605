/*
 * Shows shop search results in ten-row pages for the keyword passed in the "keyword" extra. The
 * search box at the top lets the user search again. A new keyword submitted through the keyboard's
 * search action goes into a comma-separated history in Settings under "shopKeyWord" and reloads
 * from the first page. Tapping a result opens the shop detail screen with its eid.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ShopListAdapter;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/***
 * 搜索商铺结果列表
 */
public class ShopSearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, TextView.OnEditorActionListener {
	private XListView mXListView;
	private ShopListAdapter mShopListAdapter;
	private List<Shop> mShopList = new ArrayList<>();

	/**
	 * Inclusive 1-based row range of the latest request. A refresh sets 1..10, and each load-more
	 * advances by ten, e.g. to 11..20.
	 */
	private int start, end;

	private EditText searchEt;
	private String mKeyword;
	private Settings settings;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search_result);

		settings = new Settings(context);
		searchEt = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.tv_cancel).setOnClickListener(this);

		mXListView = (XListView) findViewById(R.id.xListView);
		mShopListAdapter = new ShopListAdapter(context, mShopList);
		mXListView.setAdapter(mShopListAdapter);
		mXListView.setOnItemClickListener(this);
		mXListView.setPullLoadEnable(false); // 先禁用上拉加载更多
		mXListView.setXListViewListener(this); // 设置监听器

		// 显示加载对话框
		pd = new ProgressDialog(this);
		pd.setMessage("列表加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// If the extra is absent, mKeyword stays null and loadList only stops the list's
		// indicators without making a request.
		mKeyword = getIntent().getStringExtra("keyword");
		searchEt.setText(mKeyword);
		searchEt.setOnEditorActionListener(this);
		loadList(true);
	}

	private void loadList(final boolean isRefresh) {
		if (mKeyword == null) {
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			return;
		}

		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}

		serverImpl.searchShopByContent(mKeyword, start, end, new ServerCallbackListener<SearchResultList>() {

			@Override
			public void onSuccess(com.quasanix.screenlock.bean.SearchResultList data) {
				// A page of fewer than ten results is treated as the last, so load-more is
				// switched off.
				if (data.geteListJson().size() < 10) {
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
				}

				if (isRefresh) {
					mShopList.clear();
				}

				mShopList.addAll(data.geteListJson());
				mShopListAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// A failed load-more moves end back to start - 1, e.g. from 20 to 10, so the next
				// load-more computes 11..20 again.
				if (!isRefresh) {
					end = start - 1;
				}
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped, so the shop at list index i is at position i+1.
		if (position >= 1) {
			Intent intent = new Intent(context, StoreIndexDetailActivity.class);
			intent.putExtra("eid", mShopList.get(position - 1).getEid());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; any other action returns false and is left to
		// default handling.
		boolean handled = true;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 判断软键盘
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}

			String kw = searchEt.getText().toString().trim();
			// Input that is empty after trimming shows a toast and does not search.
			if (TextUtils.isEmpty(kw)) {
				Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Resubmitting the keyword already shown does nothing, with no reload and no
				// history change.
				if (!kw.equals(mKeyword)) {
					mKeyword = kw;
					String keyword = settings.getUserInfo("shopKeyWord");
					if (!TextUtils.isEmpty(keyword)) {
						// The history keeps at most twelve keywords, newest first. A repeated
						// keyword moves to the front; a new one drops the oldest when twelve are
						// stored. E.g. "a,b" plus "c" gives "c,a,b", and "a,b" plus "b" gives
						// "b,a".
						String[] kws = keyword.split(",");
						LinkedList<String> list = new LinkedList<>();
						for (String str : kws) {
							list.addLast(str);
						}

						if (list.contains(mKeyword)) {
							list.remove(mKeyword);
						} else {
							if (list.size() >= 12) {
								list.removeLast();
							}
						}

						list.addFirst(mKeyword);
						StringBuffer sb = new StringBuffer();
						for (String str : list) {
							sb.append(str).append(",");
						}

						// Removes the trailing comma left by the join loop.
						settings.modifyUserInfo("shopKeyWord", sb.deleteCharAt(sb.length() - 1).toString());
					} else {
						// With no history yet, the keyword alone is stored.
						settings.modifyUserInfo("shopKeyWord", mKeyword);
					}

					loadList(true);
					pd.show();
				}
			}
		} else {
			handled = false;
		}

		return handled;
	}
}
