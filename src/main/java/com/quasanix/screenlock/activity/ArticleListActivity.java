/*
 * Shows a paged list of articles for the typeId extra in a pull-to-refresh XListView and opens the
 * tapped article in ArticleDetailsActivity. loadList keeps the requested window in start and end:
 * refresh resets the window and load-more advances it. Its callback either replaces or extends
 * mArticleList before notifying the adapter. The XListView refresh and load-more callbacks both go
 * through loadList.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ArticleListAdapter;
import com.quasanix.screenlock.bean.Article;
import com.quasanix.screenlock.bean.ArticleList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener{

	private XListView mXListView;
	private ProgressDialog pd;
	private List<Article> mArticleList = new ArrayList<Article>();
	private ArticleListAdapter mArticleListAdapter;
	/**
	 * Inclusive item range of the last request, ten items wide: refresh asks for 1–10 and the next
	 * load-more for 11–20.
	 */
	private int start,end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);

		mXListView = (XListView) findViewById(R.id.xListView);

		findViewById(R.id.iv_back).setOnClickListener(this);
		titleTv.setText(getIntent().getStringExtra("name"));

		mArticleListAdapter = new ArticleListAdapter(context, mArticleList);
		mXListView.setAdapter(mArticleListAdapter);
		mXListView.setOnItemClickListener(this);
		// Load-more stays off until a response returns a full page of ten.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("列表加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		loadList(true);
	}

	private void loadList(final boolean isRefresh){
		if(isRefresh){
			start = 1;
			end = 10;
		}else{
			start = end+1;
			end = start+9;		
		}

		serverImpl.getArticleList(getIntent().getStringExtra("typeId"), start, end, new ServerCallbackListener<ArticleList>() {

			@Override
			public void onSuccess(ArticleList data) {
				// A page shorter than ten means there are no more items, so load-more is turned
				// off; a full page turns it on.
				if(data.getaListJson().size()<10){
					mXListView.setPullLoadEnable(false);
				}else{
					mXListView.setPullLoadEnable(true);
				}
				
				if(isRefresh){
					mArticleList.clear();
					mXListView.smoothScrollToPosition(0);
				}
				mArticleList.addAll(data.getaListJson());

				mArticleListAdapter.notifyDataSetChanged();

				pd.dismiss();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();

			}

			@Override
			public void onFailure(String message) {
				if(!isRefresh){
					// Rolls end back after a failed load-more so the retry asks for the same
					// window. For example, a failed 11–20 request sets end to 10, and the next
					// load-more again computes 11–20.
					end = start-1;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				pd.dismiss();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}		
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and item positions are offset by one, so position 1 maps to
		// mArticleList index 0.
		if(position != 0){
			Intent intent = new Intent(context, ArticleDetailsActivity.class);
			intent.putExtra("gaid", mArticleList.get(position-1).getGaid());
			intent.putExtra("coverPic", mArticleList.get(position-1).getCoverPic());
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
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}
}
