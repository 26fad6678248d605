/*
 * Loads one list of box products from the server when the screen opens and shows it. Tapping a row
 * opens the product detail screen with that product's id. The list is fetched once in onCreate,
 * with no refresh, and rows appear only after the request succeeds.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MoonBoxListAdapter;
import com.quasanix.screenlock.bean.InterestingShoppingProduct;
import com.quasanix.screenlock.bean.MoonBoxList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 月球盒子
 * 
 */

public class MoonBoxActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ProgressDialog pd;
	/**
	 * Shared with the adapter by reference, so filling it and calling notifyDataSetChanged is what
	 * makes the rows appear.
	 */
	private List<InterestingShoppingProduct> mMoonBoxList=new ArrayList<InterestingShoppingProduct>();
	private MoonBoxListAdapter mMoonBoxListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moon_box);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		ListView listView=(ListView) findViewById(R.id.listView);
		mMoonBoxListAdapter=new MoonBoxListAdapter(context, mMoonBoxList);
		listView.setAdapter(mMoonBoxListAdapter);
		listView.setOnItemClickListener(this);
		
		pd=new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog covers the single fetch and is dismissed on both success and failure.
		pd.show();
		
		serverImpl.getMoonBoxList(new Settings(context).getUid(), new ServerCallbackListener<MoonBoxList>(){
			@Override
			public void onSuccess(MoonBoxList data) {
				// Rows are appended, not replaced. This callback runs once per screen, because the
				// fetch is issued only from onCreate.
				mMoonBoxList.addAll(data.getIbListJson());
				mMoonBoxListAdapter.notifyDataSetChanged();
				pd.dismiss();
			}
			@Override
			public void onFailure(final String message) {
				// On failure the list stays empty, and the user sees only the server's message.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(context,InterestingGoodsDetailActivity.class);
		// The clicked position indexes directly into the list the adapter draws. The two must
		// remain the same list for the id to match the tapped row.
		intent.putExtra("id", mMoonBoxList.get(position).getIbId());
		startActivity(intent);
	}

}
