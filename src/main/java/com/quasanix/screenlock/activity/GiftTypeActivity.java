/*
 * Shows gift categories in a grid and opens ArticleListActivity for the tapped one. onCreate binds
 * the adapter to mGiftTypeList, shows a progress dialog that ignores outside touches, and requests
 * the categories. On success the callback appends them to that shared list and notifies the
 * adapter; on either outcome it dismisses the dialog.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.GridTypeListAdapter;
import com.quasanix.screenlock.bean.GiftType;
import com.quasanix.screenlock.bean.GiftTypeList;
import com.quasanix.screenlock.server.ServerCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class GiftTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener , View.OnClickListener {
	
	/**
	 * The adapter is built over this same list object, so adding to it and calling
	 * notifyDataSetChanged is enough to update the grid.
	 */
	private List<GiftType> mGiftTypeList = new ArrayList<GiftType>() ;
	private GridTypeListAdapter mGridTypeListAdapter ;
	private GridView mGridView ;
	private ProgressDialog pd ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_type);
		mGridView = (GridView) findViewById(R.id.gridview) ;
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		mGridTypeListAdapter = new GridTypeListAdapter(context, mGiftTypeList) ;
		mGridView.setAdapter(mGridTypeListAdapter) ;
		mGridView.setOnItemClickListener(this);
		
		pd = new ProgressDialog(this);
		pd.setMessage("列表加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		serverImpl.getGiftType(new ServerCallbackListener<GiftTypeList>() {
			
			@Override
			public void onSuccess(GiftTypeList data) {
				mGiftTypeList.addAll(data.getgListJson());
				mGridTypeListAdapter.notifyDataSetChanged();
				pd.dismiss();
			}
			
			@Override
			public void onFailure(String message) {
				// On failure the server message is shown and the grid stays empty.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show() ;
				pd.dismiss();
			}
		}) ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context,ArticleListActivity.class) ;
		// The grid has no header, so position indexes the list directly. The category's typeId and
		// title travel as extras.
		intent.putExtra("typeId", mGiftTypeList.get(position).getTypeId()) ;
		intent.putExtra("name", mGiftTypeList.get(position).getTitle()) ;
		startActivity(intent) ;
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

}
