/*
 * Shows a search screen with two lists: hot searches sent by the server, and the user's own recent
 * keywords. Recent keywords come from the "hotKeyWord" user setting as one comma-joined string and
 * are turned into tappable chips in the WelfareViewGroup. They are rewritten most-recent-first
 * whenever a search is submitted. Tapping the search box slides it left, and only when that
 * animation ends does the editable field appear and take focus. A chip, a hot-search row or a
 * submitted search opens SearchResultActivity and finishes this screen, passing on the caller's
 * "from" extra (FROM_ALL_SEARCH by default).
 */
package com.quasanix.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ExchangeFragmentHotSearchAdapter;
import com.quasanix.screenlock.bean.ExchangeFragmentHotSearch;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.WelfareViewGroup;

import java.util.LinkedList;

/**
 * 福利热搜
 */
public class ExchangeHotSearchActivity extends BaseActivity implements OnClickListener ,AnimationListener,OnEditorActionListener,OnItemClickListener{
	private View v;
	private View tv;
	private ListView lv_hotsearch;
	private WelfareViewGroup wvg;
	private EditText tv_search;
	private EditText et_search;
	private TextView tv_cancel;
	private TranslateAnimation mTranslateAnimation;
	private ExchangeHotSearchListener mExchangeHotSearchListener;
	private ExchangeFragmentHotSearchAdapter mExchangeFragmentHotSearchAdapter;
	/**
	 * Set once the search field has been expanded; after that the cancel button closes the screen
	 * instead of expanding it.
	 */
	private boolean isCancel=false;
	/**
	 * Comma-joined recent keywords, read once in onCreate; onEditorAction saves a new value but
	 * does not reread it, because the screen finishes right after.
	 */
	private String keyword;
	private Settings settings;
	private InputMethodManager imm;
	private String kw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_hot_search);
		settings=new Settings(context);
		// Must be read before initView, which builds the keyword chips from it.
		keyword=settings.getUserInfo("hotKeyWord");
		initView();
		loadData();
	}

	private void initView() {
		wvg = (WelfareViewGroup) findViewById(R.id.welfare_view_group);
		if(!TextUtils.isEmpty(keyword)){
			// Each comma-separated piece becomes one chip in stored order, so "a,b" gives two
			// TextViews, a then b.
			String[] wk = keyword.split(",");
			for (String welfare : wk) {
				TextView textview=(TextView) View.inflate(context, R.layout.activity_exchange_hot_search_keyword, null);
				textview.setText(welfare);
				textview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,SearchResultActivity.class);
						intent.putExtra("from", getIntent().getIntExtra("from", SearchResultActivity.FROM_ALL_SEARCH));
						intent.putExtra("keyword", ((TextView)v).getText().toString());
						startActivity(intent);
						finish();
					}
				});
				wvg.addView(textview);
			}
		}
		v = findViewById(R.id.v);
		tv = findViewById(R.id.tv);
		v.setOnClickListener(this);
		lv_hotsearch = (ListView) findViewById(R.id.lv_hotsearch);
		tv_search = (EditText) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		View header=View.inflate(context, R.layout.exchange_fragment_hotsearch_header, null);
		// The header takes list position 0, which is why onItemClick subtracts one before asking
		// the adapter for the keyword.
		lv_hotsearch.addHeaderView(header);
		mExchangeFragmentHotSearchAdapter=new ExchangeFragmentHotSearchAdapter(context);
		lv_hotsearch.setAdapter(mExchangeFragmentHotSearchAdapter);
		mExchangeHotSearchListener=new ExchangeHotSearchListener();
		imm=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		lv_hotsearch.setOnItemClickListener(this);
	}
	
	private void loadData(){
		serverImpl.getExchangeHotSearch(mExchangeHotSearchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v:
		case R.id.tv_search:
			isCancel=true;
			if (mTranslateAnimation == null) {
				// Created on first use only, so the distance -tv_search.getLeft() is taken from
				// the layout at that moment and reused later; the box slides from its place to the
				// left edge in 300 ms.
				mTranslateAnimation = new TranslateAnimation( 0, -tv_search.getLeft(),0,0 );
				mTranslateAnimation.setDuration(300);
				mTranslateAnimation.setAnimationListener(this);
			}
			tv_search.startAnimation(mTranslateAnimation);
			// Expanding shows the recent-keyword chips and hides the server hot-search list.
			tv.setVisibility(View.VISIBLE);
			wvg.setVisibility(View.VISIBLE);
			lv_hotsearch.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
			// Before expansion the cancel button acts like a tap on the search box; after it, the
			// button closes the screen.
			if (isCancel) {
				finish();
			}else {
				isCancel=true;
				if (mTranslateAnimation == null) {
					mTranslateAnimation = new TranslateAnimation( 0, -tv_search.getLeft(),0,0 );
					mTranslateAnimation.setDuration(300);
					mTranslateAnimation.setAnimationListener(this);
				}
				tv_search.startAnimation(mTranslateAnimation);
				tv.setVisibility(View.VISIBLE);
				wvg.setVisibility(View.VISIBLE);
				lv_hotsearch.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Removing these listeners stops further taps on the box or the overlay view from starting
		// the slide again.
		v.setOnClickListener(null);
		tv_search.setOnClickListener(null);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The editable field appears only once the slide has finished, and it takes focus so
		// typing goes straight into it.
		et_search.setVisibility(View.VISIBLE);
		et_search.requestFocus();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			// The input is trimmed, so text of only spaces counts as empty and just shows a toast.
			kw = et_search.getText().toString().trim();
			if(TextUtils.isEmpty(kw)){
				Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
			}else{
				// Example: stored "a,b,c" and a search for "b" gives the list a,b,c, removes b,
				// puts b first and saves "b,a,c". A new term added to a list of 12 first drops the
				// last entry, so the list stays at 12.
				if(!TextUtils.isEmpty(keyword)){
					String[] kws = keyword.split(",");
					LinkedList<String> list=new LinkedList<String>();
					for (String item : kws) {
						list.addLast(item);
					}
					// remove drops only the first matching entry.
					if(list.contains(kw)){
						//如果包含 删除
						list.remove(kw);
					}else{
						//如果不包含
						if(list.size() >= 12){
							//如果数量不少于12个 则删除最后一个
							list.removeLast();
						}
					}
					//添加
					list.addFirst(kw);
					
					StringBuffer sb=new StringBuffer();
					for (String item : list ) {
						sb.append(item).append(",");
					}
					// Every item is followed by a comma, so the trailing comma is deleted before
					// saving.
					settings.modifyUserInfo("hotKeyWord",sb.deleteCharAt(sb.length() - 1).toString());
				}else{
					// With no earlier history, the keyword alone becomes the stored string.
					settings.modifyUserInfo("hotKeyWord",kw);
				}
				Intent intent=new Intent(context,SearchResultActivity.class);
				intent.putExtra("from", getIntent().getIntExtra("from", SearchResultActivity.FROM_ALL_SEARCH));
				intent.putExtra("keyword", kw);
				startActivity(intent);
				finish();
			}
			// Hides the keyboard after every search action, including the empty-input case where
			// the screen stays open.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		}
		// Returning false leaves the editor action unconsumed.
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position >= 1){
			Intent intent=new Intent(context,SearchResultActivity.class);
			intent.putExtra("from", getIntent().getIntExtra("from", SearchResultActivity.FROM_ALL_SEARCH));
			intent.putExtra("keyword", mExchangeFragmentHotSearchAdapter.getItem(position - 1));
			startActivity(intent);
			finish();
		}
	}

	private class ExchangeHotSearchListener implements ServerCallbackListener<ExchangeFragmentHotSearch>{

		@Override
		public void onSuccess(ExchangeFragmentHotSearch data) {
			if (data != null) {
				// A null response leaves the list unchanged; failures are ignored.
				mExchangeFragmentHotSearchAdapter.setList(data.getHsListJson());
				mExchangeFragmentHotSearchAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(String message) {
			
		}
		
	}
}
