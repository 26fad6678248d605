/*
 * Shows search-result goods in a pull-to-refresh list with an empty-state label, where the data is
 * pushed in from outside through setProducts. Pull-to-refresh and load-more gestures from the
 * XListView go to an OnRefreshLoadListener. When there is no listener, or it reports that no
 * request started, the fragment stops the indicator itself. A private BaseAdapter reads the shared
 * products field and binds each row through a ViewHolder stored in the row's tag. Tapping a row
 * opens ProductDetailActivity with that item's id and title.
 */
package com.quasanix.screenlock.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExchangeProductSearchFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Kept across onCreateView calls so the views, adapter and listeners are built only once per
	 * fragment instance.
	 */
	private View parentView;
	private TextView emptyText;
	/**
	 * The application context, used both for inflating rows and for building the detail Intent.
	 */
	private Context context;
	private XListView xListView;
	private OnRefreshLoadListener refreshLoadListener;
	private ImageLoader loader = ImageLoader.getInstance();// 图片加载器
	
	//商品
	private List<GeneralGoods> products;
	/**
	 * Reads the products field directly, so assigning a new list and calling notifyDataSetChanged
	 * is how new results appear.
	 */
	private Adapter adapter;
	
	/**
	 * Each method returns whether the listener began a request; false makes the fragment stop the
	 * matching indicator itself.
	 */
	public interface OnRefreshLoadListener{
		public boolean onRefresh();
		public boolean onLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (parentView == null) {
			Activity activity = getActivity();
			context = activity.getApplicationContext();
			parentView = inflater.inflate(R.layout.fragment_favorites2, null);
			xListView = (XListView) parentView.findViewById(R.id.xListView);
			emptyText = (TextView) parentView.findViewById(R.id.empty_text);
			emptyText.setText("没有搜索到商品");
			
			adapter = new Adapter();
			xListView.setAdapter(adapter);
			xListView.setPullRefreshEnable(true);
			// Load-more starts disabled and is turned on only when setProducts is told another
			// page may exist.
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
		}

		return parentView;
	}
	
	public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
		this.refreshLoadListener = listener;
	}

	/**
	 * Must not be called before onCreateView, because it uses xListView and adapter without
	 * checks. The list must not be null, because judgeEmpty calls size() on it. This call also
	 * stops any running pull-to-refresh spinner.
	 */
	public void setProducts(List<GeneralGoods> products ,boolean isEnableLoad) {
		this.products = products;
		xListView.setPullLoadEnable(isEnableLoad);
		xListView.stopRefresh();
		adapter.notifyDataSetChanged();
		judgeEmpty();
	}
	
	/**
	 * A recycled row already carries its holder in its tag, so only a null view inflates a new row
	 * and looks up its children; parent is not used.
	 */
	private ViewHolder createItemView(View view, ViewGroup parent) {
		ViewHolder item;
		if (view == null) {
			View itemView = View.inflate(context, R.layout.item_exchange_prouduct2, null);
			item = new ViewHolder();
			itemView.setTag(item);
			item.convertView = itemView;
			item.siv = (ImageView) itemView.findViewById(R.id.siv);
			item.title = (TextView) itemView.findViewById(R.id.title);
			item.money = (TextView) itemView.findViewById(R.id.money);
			item.coin = (TextView) itemView.findViewById(R.id.coin);
			item.count = (TextView) itemView.findViewById(R.id.count);
			item.intro = (TextView) (itemView.findViewById(R.id.intro));
			item.market = (TextView) itemView.findViewById(R.id.market);
			item.vochersName = (TextView) itemView.findViewById(R.id.vochersName);
		} else {
			item = (ViewHolder) view.getTag();
		}
		return item;
	}

	/**
	 * The market line shows the vochersName field; for products, the activity fills it from the
	 * server's marketPrice.
	 */
	private void getItemView(GeneralGoods item, ViewHolder holder) {
		loader.displayImage(item.getSmallPic(), holder.siv);
		holder.title.setText(item.getTitle());
		holder.money.setText("平台兑换金额：" + item.getMoney());
		holder.coin.setText("平台兑换银元：" + item.getCoin());
		holder.count.setText(getString(R.string.exchange_count) + item.getCount());
		holder.intro.setText(item.getIntro());
		holder.market.setText("市场价：" + item.getVochersName());
		
		// A count of 0 uses coupon_background2, and any other count, including negatives, uses
		// coupon_background.
		switch (item.getCount()) {
		case 0:
			holder.vochersName.setBackgroundResource(R.drawable.coupon_background2);
			break;

		default:
			holder.vochersName.setBackgroundResource(R.drawable.coupon_background);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 跳转界面
		if (position > 0) {
			Intent intent = new Intent(context,
					ProductDetailActivity.class);
			intent.putExtra("pid", adapter.getItem(position - 1).getGid());
			intent.putExtra("title", adapter.getItem(position - 1)
					.getTitle());
			intent.putExtra("store", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Assumes products is non-null; an empty list shows the "nothing found" label.
	 */
	private void judgeEmpty() {
		if(products.size() == 0){
			emptyText.setVisibility(View.VISIBLE);
		}else{
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// If the listener started a request, the spinner keeps running until setProducts calls
		// stopRefresh.
		if(refreshLoadListener == null || !refreshLoadListener.onRefresh()){
			xListView.stopRefresh();
		}
		// The refresh time label is updated on every pull, whether or not a request started.
		xListView.setRefreshTime((new SimpleDateFormat("HH:mm:ss"))
				.format(new Date())); // 记录刷新时间
	}

	@Override
	public void onLoadMore() {
		if(refreshLoadListener == null || !refreshLoadListener.onLoad()){
			xListView.stopLoadMore();
		}
	}
	
	/**
	 * getCount returns 0 while products is null, so the list can be attached before any data
	 * arrives; getItemId always returns 0.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return products == null ? 0 : products.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
		
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView title;
		TextView money;
		TextView coin;
		TextView count;
		TextView intro;
		TextView market;
		TextView vochersName;
	}
	
}
