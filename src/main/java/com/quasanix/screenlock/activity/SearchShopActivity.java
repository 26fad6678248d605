/*
 * Shop-search entry screen. Past shop keywords, stored under "shopKeyWord", appear as tappable
 * chips. Tapping the search box or the area around it slides the box left and then reveals an
 * editable field. Submitting a keyword moves it to the front of the history and opens
 * ShopSearchResultActivity with it, closing this screen. Tapping a chip opens the same screen
 * without touching the history.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.WelfareViewGroup;

import java.util.LinkedList;

/**
 * 搜索商家
 */
public  class SearchShopActivity extends BaseActivity  implements View.OnClickListener,
	   TranslateAnimation.AnimationListener,  TextView.OnEditorActionListener{


	/*************UI***************/
	private View  v ,tv;
	private  EditText tv_search;
	private  EditText et_search;
	private TextView tv_cancel;
	private InputMethodManager imm;
	private TranslateAnimation mTranslateAnimation;
	/**
	 * Set once the slide animation has been started. After that, the cancel button closes the
	 * screen instead of animating.
	 */
	private boolean  isCancel;
	private WelfareViewGroup  wvg;

	/***************搜索历史***********/
	private Settings  settings;
	private String keyword;
	private String kw;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		settings = new Settings(context);
		 // The history is read once here. The search handler below builds the updated list from
		 // this value.
		 keyword = settings.getUserInfo("shopKeyWord");
		initView();
		loadData();
	}

	private void initView() {
		wvg = (WelfareViewGroup)findViewById(R.id.welfare_view_group);
		// Each comma-separated history entry becomes one chip in the WelfareViewGroup.
		if(!TextUtils.isEmpty(keyword)){
		String[] wk = keyword.split(",");
		for(String   welfare : wk){
			TextView textview = (TextView) View.inflate(context,R.layout.activity_exchange_hot_search_keyword, null);
			textview.setText(welfare);
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ShopSearchResultActivity.class);
					intent.putExtra("keyword", ((TextView)v).getText().toString());
					startActivity(intent);
					// This screen finishes as the result screen opens, so going back skips it.
					finish();
				}
			});
			wvg.addView(textview);
		}
		}
		v = findViewById(R.id.v);
		tv = findViewById(R.id.tv);
		v.setOnClickListener(this);
		tv_search = (EditText) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}




	private void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_cancel:
				// The first cancel press only starts the slide, and a second press closes the
				// screen.
				if(isCancel){
					finish();
				}else {
					isCancel = true;
					if(mTranslateAnimation==null){
						// Built once, on first use, so it runs after layout. It moves the box left
						// by its own left offset, which brings it to the container's left edge.
						mTranslateAnimation = new TranslateAnimation(0, -tv_search.getLeft(), 0, 0);
						mTranslateAnimation.setDuration(300);
						mTranslateAnimation.setAnimationListener(this);
					}
					tv_search.startAnimation(mTranslateAnimation);
				}
				break;
			case R.id.v:
			case R.id.tv_search:
				isCancel = true;
				if(mTranslateAnimation==null){
					mTranslateAnimation = new TranslateAnimation(0, -tv_search.getLeft(), 0, 0);
					mTranslateAnimation.setDuration(300);
					mTranslateAnimation.setAnimationListener(this);
				}
				tv_search.startAnimation(mTranslateAnimation);
				break;
		}
	}


	@Override
	public void onAnimationStart(Animation animation) {
		// Tap listeners are removed when the slide starts so it can't be restarted. The cancel
		// button keeps its listener.
		v.setOnClickListener(null);
		tv_search.setOnClickListener(null);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The edit field appears and takes focus only after the slide ends.
		et_search.setVisibility(View.VISIBLE);
		et_search.requestFocus();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	//关键字
	@Override
	public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			//获取关键字，通过关键字搜索
			kw = et_search.getText().toString().trim();
			if(TextUtils.isEmpty(kw)){
				Toast.makeText(context,"请输入关键字",Toast.LENGTH_SHORT).show();
			}else{
				// Same history rule as the result screen: most recent first, an existing entry
				// moves to the front, and a new entry drops the last one once 12 are stored.
				if(!TextUtils.isEmpty(keyword)){
					String[] kws = keyword.split(",");
					LinkedList<String> list = new LinkedList<String>();
					for(String word:kws){
						list.addLast(word);
					}
					if(list.contains(kw)){
						list.remove(kw);
					}else{
						if(list.size()>=12){
							list.removeLast();
						}
					}
					list.addFirst(kw);
					StringBuffer sb = new StringBuffer();
					for(String word:list){
						sb.append(word).append(",");
					}
					// The trailing comma is removed before saving.
					settings.modifyUserInfo("shopKeyWord",sb.deleteCharAt(sb.length()-1).toString());
				}else{
					settings.modifyUserInfo("shopKeyWord",kw);
				}

				Intent intent  = new Intent(context,ShopSearchResultActivity.class);
				intent.putExtra("keyword",kw);
				startActivity(intent);
				finish();
			}
			// The keyboard is hidden after every search action, whether or not a keyword was
			// entered.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
		}
		return false;
	}

}
