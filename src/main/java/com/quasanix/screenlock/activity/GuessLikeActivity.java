/*
 * Lists recommended goods for the current user in a pull-to-refresh list and opens
 * LocalGoodsDetailActivity for a tapped item. loadList requests the goods by user id. On success
 * it replaces the contents of mGoodsList, which the adapter shares. On either outcome it closes
 * the progress dialog and ends the refresh animation. onCreate and onRefresh both load through
 * loadList.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ExchangeListAdapter;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.bean.GuessLikeList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GuessLikeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private List<Goods> mGoodsList = new ArrayList<Goods>() ;
	private ExchangeListAdapter mExchangeListAdapter ;
	private XListView mXListView ;
	private ProgressDialog pd ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_like);
		
		findViewById(R.id.iv_back).setOnClickListener(this);	
		
		mXListView = (XListView) findViewById(R.id.xListView);
		// The adapter shares mGoodsList, so the callbacks only need to change the list and notify
		// the adapter.
		mExchangeListAdapter = new ExchangeListAdapter(context, mGoodsList, ExchangeListAdapter.EXCHANGE_PRODUCT) ;
		mXListView.setAdapter(mExchangeListAdapter) ;
		mXListView.setOnItemClickListener(this);
		// Only pull-to-refresh is used; onRefresh repeats the same request.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		loadList();
	}

	private void loadList() {
		serverImpl.guessLike(new Settings(context).getUid(), new ServerCallbackListener<GuessLikeList>() {
			
			@Override
			public void onSuccess(GuessLikeList data) {
				// Clearing first makes a refresh replace the items rather than append a second
				// copy of them.
				mGoodsList.clear();
				mGoodsList.addAll(data.getGYLListJson());
				mExchangeListAdapter.notifyDataSetChanged();
				pd.dismiss() ;
				mXListView.stopRefresh();
			}
			
			@Override
			public void onFailure(String message) {
				// On failure the previous items stay in the list, and only the server message is
				// shown.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show() ;
				pd.dismiss() ;
				mXListView.stopRefresh() ;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish() ;
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//之所以加上判断是因为有header页签
		if(position >= 1){
			Intent intent = new Intent(context,LocalGoodsDetailActivity.class) ;
			// Position 1 maps to index 0. The item's type and id are passed on with isCanShop set
			// to true.
			intent.putExtra("type",mGoodsList.get(position-1).getType()); 
			intent.putExtra("id",mGoodsList.get(position-1).getId());
			intent.putExtra("isCanShop",true);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		loadList();
	}

	@Override
	public void onLoadMore() {
		
	}

}
