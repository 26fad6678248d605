/*
 * Shows a paged, filterable list of exchange products. ProductTask posts the current filter fields
 * and a 10-item start/end window to a search endpoint, parses the returned goods into products,
 * and the inner Adapter draws them in the XListView. Pull-to-refresh, load-more and every
 * confirmed filter choice all start that same task. The task field serves as a busy flag, so only
 * one request runs until onPostExecute clears it. The filter buttons need the popups that
 * setFilterList builds, and the host supplies the device location through setLocation.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterPrice;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterType;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterVicinity;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterVicinity2;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.adapter.ExchangeFilter1LevelListAdapter;
import com.quasanix.screenlock.adapter.ExchangeFilter2LevelListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeProductFragment2 extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener
{
	/**
	 * Shared image loader that getItemView uses to load each row's thumbnail.
	 */
	private ImageLoader loader = ImageLoader.getInstance();
	
	/**
	 * Application context captured once in onCreateView; used for row inflation, toasts and the
	 * detail intent.
	 */
	private Context context;
	/**
	 * Dialog shown during the first load and filtered loads; onPostExecute dismisses it and sets
	 * it to null.
	 */
	private ProgressDialog pd;
	private Adapter adapter;
	
	private View parentView;
	private XListView xListView;
	private TextView emptyText;
	
	/**
	 * Backing list for Adapter; a refresh replaces its contents and a load-more appends to it.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	
	/**
	 * Screen metrics filled in onCreateView; their width sizes and offsets the single-level popup
	 * list.
	 */
	private DisplayMetrics mdm = new DisplayMetrics();
	
	/**
	 * Non-null while a request is in flight; every entry point checks it, so a second request
	 * never starts before onPostExecute resets it.
	 */
	private ProductTask task;
	
	/**
	 * Tells ProductTask whether to request from item 1 and replace the list (true) or to continue
	 * after the items already held (false).
	 */
	private boolean isRefresh = true;
	
	private View divider; // 分割线
	
	private RelativeLayout vicinityRl;
	private TextView vicinityTv; // 附近的商品
	private ImageView vicinityIv;
	private RelativeLayout typeRv;
	private TextView typeTv; // 全部类型
	private ImageView typeIv;
	private RelativeLayout priceRv;
	private TextView priceTv; // 价格排序
	private ImageView priceIv;
	
	private PopupWindow doublePopupWindow; // 附近的商品的PopupWindow
	private PopupWindow singlePopupWindow; // 类型和价格共用的PopupWindow
	
	private ListView ppwListView, ppwListView1, ppwListView2;
	
	private ExchangeFilter1LevelListAdapter LevelListAdapter;
	private ExchangeFilter1LevelListAdapter LevelListAdapter1;
	private ExchangeFilter2LevelListAdapter LevelListAdapter2;
	
	/**
	 * View id of the header button whose popup was opened last (rl_vicinity, rl_type or rl_price);
	 * onItemClick and the dismiss listener switch on it.
	 */
	private int currentPopupWindow; // 当前已弹出的PopupWindow
	/**
	 * First-level vicinity index that was tapped but not yet confirmed; it becomes
	 * currentVicinity1 only when a second-level item is chosen.
	 */
	private int tempVicinity; // 一级列表临时选中位置
	/**
	 * Confirmed filter positions; for type and price, position 0 means no filter.
	 */
	private int currentVicinity1, currentVicinity2, currentType, currentPrice;
	
	// 附近筛选数据
	private List<FilterVicinity> filterVicinityList = new ArrayList<FilterVicinity>();
	// 类型筛选数据
	private List<FilterType> filterTypeList = new ArrayList<FilterType>();
	// 价格排序筛选数据
	private List<FilterPrice> filterPriceList = new ArrayList<FilterPrice>();
	
	/**
	 * Location parameters sent by ProductTask; empty strings send no location.
	 */
	private String latitude = "", longitude = "", scope = "";
	/**
	 * Type id sent to the server; it stays -1 while the first type entry is selected.
	 */
	private int iid = -1;
	/**
	 * Price bounds sent to the server; both stay -1 while the first price entry is selected.
	 */
	private int min = -1, max = -1;
	
	/**
	 * Device coordinates from setLocation: null while still unknown, an empty string when locating
	 * failed.
	 */
	private String myLatitude, myLongitude;
	
	private OnReloadListener reloadListener;
	
	private ProductReLocationListener mProductReLocationListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is cached, so when the view is created again the same list, adapter
		// and loaded data are reused and no second initial request is sent.
		if (parentView == null)
		{
			parentView = inflater.inflate(R.layout.fragment_exchange, null);
			
			context = getActivity().getApplicationContext();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(mdm);
			
			divider = parentView.findViewById(R.id.divider);
			
			vicinityRl = (RelativeLayout) parentView.findViewById(R.id.rl_vicinity);
			vicinityRl.setOnClickListener(this);
			
			xListView = (XListView) parentView.findViewById(R.id.xListView);
			emptyText = (TextView) parentView.findViewById(R.id.empty_text);
			emptyText.setText("没筛选到合适的商品");
			vicinityTv = (TextView) parentView.findViewById(R.id.tv_vicinity);
			vicinityIv = (ImageView) parentView.findViewById(R.id.iv_vicinity);
			typeRv = (RelativeLayout) parentView.findViewById(R.id.rl_type);
			typeRv.setOnClickListener(this);
			typeTv = (TextView) parentView.findViewById(R.id.tv_type);
			typeIv = (ImageView) parentView.findViewById(R.id.iv_type);
			priceRv = (RelativeLayout) parentView.findViewById(R.id.rl_price);
			priceRv.setOnClickListener(this);
			priceTv = (TextView) parentView.findViewById(R.id.tv_price);
			priceIv = (ImageView) parentView.findViewById(R.id.iv_price);
			
			adapter = new Adapter();
			xListView.setAdapter(adapter);
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			
			// Empty footer padded to 98% of the tab height so the last rows can scroll clear of
			// the bottom tabs; for example, a 50 px tab height truncates to 49 px of padding.
			View footer = new FrameLayout(getActivity());
			
			int footerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.main_tab_height);
			footerHeight *= 0.98f;
			footer.setPadding(0, footerHeight, 0, 0);
			// Added as not selectable, so taps on it are not treated as a product tap.
			xListView.addFooterView(footer, null, false);
			
			// Starts the first load; the progress dialog is created only when the fragment is
			// already visible.
			if (task == null)
			{
				if (isVisible())
				{
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				AsyncTaskCompat.executeParallel(task = new ProductTask());
			}
		}
		
		return parentView;
	}
	
	/**
	 * Reuses the holder stored in a recycled row's tag, or inflates a new row, looks its views up
	 * once and tags the row; the holder keeps the row in convertView so getView can return it.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_exchange_prouduct2, null);
			
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.convertView = convertView;
			
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.coin = (TextView) convertView.findViewById(R.id.coin);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.market = (TextView) convertView.findViewById(R.id.market);
			holder.vochersName = (TextView) convertView.findViewById(R.id.vochersName);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		return holder;
	}
	
	/**
	 * Binds one product to a row. The market line shows the market price, which ProductTask stores
	 * in vochersName.
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder)
	{
		loader.displayImage(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		holder.money.setText("平台兑换金额：" + product.getMoney());
		holder.coin.setText("平台兑换银元：" + product.getCoin());
		holder.count.setText(getString(R.string.exchange_count) + product.getCount());
		holder.intro.setText(product.getIntro());
		holder.market.setText("市场价：" + product.getVochersName());
		
		// The badge background is coupon_background2 only when the exchange count is exactly 0;
		// any other count gets coupon_background.
		switch (product.getCount())
		{
			case 0:
				holder.vochersName.setBackgroundResource(R.drawable.coupon_background2);
				break;
			default:
				holder.vochersName.setBackgroundResource(R.drawable.coupon_background);
				break;
		}
	}
	
	/**
	 * Shows the empty message only when products has no entries; it runs after every request,
	 * whether it succeeded or failed.
	 */
	private void judgeEmpty()
	{
		if (products.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When idle, starts a page-1 reload. If a request is already running, only the spinner is
	 * stopped, because that request's onPostExecute will update the list. The refresh time is set
	 * in both cases.
	 */
	@Override
	public void onRefresh()
	{
		if (task == null)
		{
			isRefresh = true;
			AsyncTaskCompat.executeParallel(task = new ProductTask());
		}
		else
		{
			xListView.stopRefresh();
		}
		
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
	
	/**
	 * Same as onRefresh but with isRefresh false, so the request continues after the rows already
	 * shown.
	 */
	@Override
	public void onLoadMore()
	{
		if (task == null)
		{
			isRefresh = false;
			AsyncTaskCompat.executeParallel(task = new ProductTask());
		}
		else
		{
			xListView.stopLoadMore();
		}
	}
	
	/**
	 * Row count and rows come straight from products; item ids are always 0, so onItemClick looks
	 * rows up by position instead.
	 */
	private class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return products == null ? 0 : products.size();
		}
		
		@Override
		public GeneralGoods getItem(int position)
		{
			return products.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}
	
	private class ViewHolder
	{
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
	
	/**
	 * doInBackground builds and posts the request off the UI thread; onPostExecute merges the
	 * result into products on the UI thread and resets task.
	 */
	private class ProductTask extends AsyncTask<Object, Object, String>
	{
		@Override
		protected String doInBackground(Object... params)
		{
			JSONObject jsonPost = new JSONObject();
			
			try
			{
				int start;
				int end;
				
				// Pages are 10 items, 1-based and inclusive. A refresh always asks for 1..10,
				// while a load-more with 20 products held asks for 21..30.
				if (isRefresh)
				{
					start = 1;
					end = start + 10 - 1;
				}
				else
				{
					int size = adapter.getCount();
					if (size == 0)
					{
						start = 1;
					}
					else
					{
						start = size + 1;
					}
					end = start + 10 - 1;
				}
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("type", 16);
				jsonPost.put("latitude", latitude);
				jsonPost.put("longitude", longitude);
				jsonPost.put("scope", scope);
				jsonPost.put("iid", iid);
				jsonPost.put("min", min);
				jsonPost.put("max", max);
			}
			catch (Exception e)
			{
				// If building the JSON fails, null is returned, and onPostExecute handles it like
				// a failed network call.
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			
			// The returned string is parsed in onPostExecute; a null result takes the failure path
			// there.
			return HttpUtil.postJSON("https://shop.example/screensec/api/goodSearch/searchGoodsByCondition", jsonPost);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Both indicators are stopped whichever gesture started the request.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			
			if (pd != null && pd.isShowing())
			{
				pd.dismiss();
				pd = null;
			}
			
			// On failure, task is reset here as well, so a later gesture can start a new request.
			if (result == null && getActivity() != null)
			{
				judgeEmpty();
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				task = null;
				return;
			}
			
			try
			{
				JSONObject jsonResult = new JSONObject(result);
				// optString gives an empty string when "result" is missing, so any reply other
				// than success leaves the list unchanged; the finally block still runs.
				String jsonResponse = jsonResult.optString("result");
				
				if ("success".equals(jsonResponse))
				{
					JSONArray array = jsonResult.optJSONArray("goodsJson");
					
					// The list is cleared only after a success reply, so a failed refresh keeps
					// the rows already shown.
					if (isRefresh)
					{
						products.clear();
					}
					
					if (array != null && array.length() != 0)
					{ // 有相应数据，更新列表
						for (int i = 0; i < array.length(); i++)
						{
							GeneralGoods product = new GeneralGoods();
							JSONObject jsonProduct = array.getJSONObject(i);
							
							// Maps needMoney to money, describ to intro, marketPrice to
							// vochersName, pid to gid and exchangeCounts to count; missing keys
							// become an empty string or 0.
							product.setSmallPic(jsonProduct.optString("smallPic"));
							product.setTitle(jsonProduct.optString("title"));
							product.setMoney(jsonProduct.optString("needMoney"));
							product.setIntro(jsonProduct.optString("describ"));
							product.setVochersName(jsonProduct.optString("marketPrice"));
							product.setCoin(jsonProduct.optInt("needCoin"));
							product.setGid(jsonProduct.optInt("pid"));
							product.setCount(jsonProduct.optInt("exchangeCounts"));
							
							products.add(product);
						}
						
						// A full page of 10 may have more after it, so load-more is enabled. A
						// shorter page, say 7 items, means the results have run out, so load-more
						// is turned off.
						if (array.length() < 10)
						{ // 当返回数据小于10条时，说明没有了，设置终止底部刷新
							xListView.setPullLoadEnable(false);
						}
						else
						{
							xListView.setPullLoadEnable(true);
						}
					}
					else
					{ // 没有相应数据
						// An empty page shows the no-more-data toast only for a load-more;
						// load-more is disabled in both cases.
						if (!isRefresh)
						{ // 底部刷新
							if (getActivity() != null)
							{
								Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
							}
						}
						
						xListView.setPullLoadEnable(false); // 设置终止底部刷新
					}
					
					adapter.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}
			finally
			{
				// Runs even after a parse exception, so task is always cleared and the empty
				// message stays in step with products.
				judgeEmpty();
				task = null;
			}
		}
	}
	
	/**
	 * The filter lists start as empty ArrayLists, so until setFilterList supplies filled lists, a
	 * tap calls reloadListener and shows a failure toast instead of opening a popup, whose windows
	 * do not exist yet.
	 */
	@Override
	public void onClick(View v)
	{
		if (filterVicinityList == null || filterTypeList == null || filterPriceList == null)
		{
			Toast.makeText(context, "列表加载中，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else if (filterVicinityList.size() == 0 || filterTypeList.size() == 0 || filterPriceList.size() == 0)
		{
			if (reloadListener != null)
			{
				reloadListener.onReload();
			}
			Toast.makeText(context, "列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else
		{
			int id = v.getId();
			switch (id)
			{
				// R.id.parent is the background of both popup layouts (registered in
				// initPopupWindow), so a tap outside the lists closes whichever popup is open.
				case R.id.parent:
					if (doublePopupWindow.isShowing())
					{
						doublePopupWindow.dismiss();
					}
					
					if (singlePopupWindow.isShowing())
					{
						singlePopupWindow.dismiss();
					}
					break;
				// Toggles the two-level popup. Opening it resets tempVicinity to the confirmed
				// first-level index and loads both lists with the confirmed positions, which
				// discards any earlier unconfirmed first-level tap.
				case R.id.rl_vicinity:
					if (singlePopupWindow.isShowing())
					{
						singlePopupWindow.dismiss();
					}
					
					if (doublePopupWindow.isShowing())
					{
						doublePopupWindow.dismiss();
					}
					else
					{
						vicinityTv.setTextColor(0xffff3333);
						vicinityIv.setImageResource(R.drawable.ic_filter_arrow_checked);
						
						tempVicinity = currentVicinity1;
						LevelListAdapter1.setData(filterVicinityList, currentVicinity1);
						LevelListAdapter2.setData(filterVicinityList.get(currentVicinity1).filterVicinity2List, currentVicinity2);
						
						doublePopupWindow.showAsDropDown(divider);
						
						currentPopupWindow = id;
					}
					break;
				// Type and price share singlePopupWindow. A second tap on the same button closes
				// it; a tap on the other button closes it and reopens it with the other data, and
				// currentPopupWindow tells the two cases apart.
				case R.id.rl_type:
					if (doublePopupWindow.isShowing())
					{
						doublePopupWindow.dismiss();
					}
					
					if (singlePopupWindow.isShowing() && currentPopupWindow == id)
					{
						singlePopupWindow.dismiss();
					}
					else
					{
						if (singlePopupWindow.isShowing())
						{
							singlePopupWindow.dismiss();
						}
						typeTv.setTextColor(0xffff3333);
						typeIv.setImageResource(R.drawable.ic_filter_arrow_checked);
						
						// The list is half the screen wide and shifted right by a quarter; on a
						// 1080 px screen it is 540 px wide and starts at 270 px.
						ppwListView.setTranslationX(mdm.widthPixels / 4);
						LevelListAdapter.setData(filterTypeList, currentType);
						
						singlePopupWindow.showAsDropDown(divider);
						
						// Set only after any dismiss, so the dismiss listener still resets the
						// previously highlighted button.
						currentPopupWindow = id;
					}
					break;
				case R.id.rl_price:
					if (doublePopupWindow.isShowing())
					{
						doublePopupWindow.dismiss();
					}
					
					if (singlePopupWindow.isShowing() && currentPopupWindow == id)
					{
						singlePopupWindow.dismiss();
					}
					else
					{
						if (singlePopupWindow.isShowing())
						{
							singlePopupWindow.dismiss();
						}
						
						priceTv.setTextColor(0xffff3333);
						priceIv.setImageResource(R.drawable.ic_filter_arrow_checked);
						
						LevelListAdapter.setData(filterPriceList, currentPrice);
						
						// Shifted by half the width, which puts the 540 px list on the right half
						// of a 1080 px screen.
						ppwListView.setTranslationX(mdm.widthPixels / 2);
						singlePopupWindow.showAsDropDown(divider);
						
						currentPopupWindow = id;
					}
					break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The product list skips position 0 and opens item position - 1, so positions are taken as
		// one row ahead of the products.
		if (parent.getId() == R.id.xListView)
		{
			if (position > 0)
			{
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("pid", adapter.getItem(position - 1).getGid());
				intent.putExtra("title", adapter.getItem(position - 1).getTitle());
				intent.putExtra("store", true);
				startActivity(intent);
			}
		}
		else
		{
			switch (currentPopupWindow)
			{
				case R.id.rl_vicinity:
					// A first-level tap only moves the highlight and fills the second-level list,
					// then returns without starting a request. The confirmed sub-position stays
					// checked only when the user returns to the confirmed first-level entry;
					// otherwise -1 leaves nothing checked.
					if (parent.getId() == R.id.listView1)
					{
						LevelListAdapter1.setCheckedPosition(position);
						LevelListAdapter1.notifyDataSetChanged();
						if (position == currentVicinity1)
						{ // 当前位置
							LevelListAdapter2.setData(filterVicinityList.get(position).filterVicinity2List, currentVicinity2);
						}
						else
						{ // 非当前位置，初始化
							LevelListAdapter2.setData(filterVicinityList.get(position).filterVicinity2List, -1);
						}
						LevelListAdapter2.notifyDataSetChanged();
						
						tempVicinity = position; // 记录当前位置下标
						return;
					}
					else
					{
						// A second-level tap confirms the choice; the location parameters are then
						// taken from the tempVicinity group.
						doublePopupWindow.dismiss();
						
						FilterVicinity2 filterVicinity2 = filterVicinityList.get(tempVicinity).filterVicinity2List.get(position);
						
						// In group 0, position 0 clears all location parameters. Any other
						// position pairs the device's own coordinates with the item's scope. A
						// null location returns without changing anything; an empty one asks the
						// host to locate again.
						if (tempVicinity == 0)
						{
							if (position == 0)
							{ // 全国
								latitude = "";
								longitude = "";
								scope = "";
							}
							else
							{ // 按本机定位筛选
								if (myLatitude == null || myLongitude == null)
								{
									Toast.makeText(getActivity().getApplicationContext(), "定位中，请稍后重试", Toast.LENGTH_SHORT).show();
									return;
								}
								else
								{
									if ("".equals(myLatitude) || "".equals(myLongitude))
									{
										if (mProductReLocationListener != null)
										{
											mProductReLocationListener.onProductReLocation();
										}
										Toast.makeText(getActivity().getApplicationContext(), "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
										return;
									}
									else
									{
										latitude = myLatitude;
										longitude = myLongitude;
										scope = filterVicinity2.scope;
									}
								}
							}
						}
						else
						{
							// Other groups carry their own coordinates and scope.
							latitude = filterVicinity2.latitude;
							longitude = filterVicinity2.longitude;
							scope = filterVicinity2.scope;
						}
						// The confirmed positions change only after the location checks pass, so
						// an early return keeps the previous selection and label.
						currentVicinity1 = tempVicinity; // 当前vicinity1位置更新
						currentVicinity2 = position; // 当前vicinity2位置更新
						vicinityTv.setText(((TextView) view.findViewById(R.id.text)).getText());
					}
					break;
				case R.id.rl_type:
					// The first type entry sends -1 instead of an iid.
					currentType = position;
					typeTv.setText(((TextView) view).getText());
					singlePopupWindow.dismiss();
					
					FilterType filterType = filterTypeList.get(currentType);
					if (currentType == 0)
					{ // 全部
						iid = -1;
					}
					else
					{
						iid = filterType.iid;
					}
					break;
				case R.id.rl_price:
					// The first price entry sends -1 for both bounds instead of the entry's range.
					currentPrice = position;
					priceTv.setText(((TextView) view).getText());
					singlePopupWindow.dismiss();
					
					FilterPrice filterPrice = filterPriceList.get(currentPrice);
					if (currentPrice == 0)
					{ // 价格排序
						min = -1;
						max = -1;
					}
					else
					{
						min = filterPrice.min;
						max = filterPrice.max;
					}
					break;
			}
			
			// Each confirmed choice reloads from page 1 with a dialog. If a request is already
			// running, the new values stay in the fields and are used by the next request.
			if (task == null)
			{
				isRefresh = true;
				
				pd = new ProgressDialog(getActivity());
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				
				AsyncTaskCompat.executeParallel(task = new ProductTask());
			}
		}
	}
	
	/**
	 * Stores the given lists and builds both popups. It must be called while the fragment is
	 * attached, because initPopupWindow uses getActivity(), and before the filter buttons can open
	 * anything.
	 */
	public void setFilterList(List<FilterVicinity> filterVicinityList, List<FilterType> filterTypeList, List<FilterPrice> filterPriceList)
	{
		this.filterVicinityList = filterVicinityList;
		this.filterTypeList = filterTypeList;
		this.filterPriceList = filterPriceList;
		initPopupWindow();
	}
	
	/**
	 * Pass null while the position is still unknown, or empty strings when locating failed;
	 * onItemClick treats the two cases differently.
	 */
	public void setLocation(String latitude, String longitude)
	{
		myLatitude = latitude;
		myLongitude = longitude;
	}
	
	public void setProductReLocationListener(ProductReLocationListener mProductReLocationListener)
	{
		this.mProductReLocationListener = mProductReLocationListener;
	}
	
	/**
	 * Builds the full-screen, focusable, transparent popups: a two-list one for vicinity and a
	 * one-list one shared by type and price. All their item and background clicks go to this
	 * fragment.
	 */
	private void initPopupWindow()
	{
		// 双级ListView筛选
		View ppwDoubleFilter = getActivity().getLayoutInflater().inflate(R.layout.ppw_exchange_double_filter, null);
		ppwDoubleFilter.findViewById(R.id.parent).setOnClickListener(this);
		
		ppwListView1 = (ListView) ppwDoubleFilter.findViewById(R.id.listView1);
		LevelListAdapter1 = new ExchangeFilter1LevelListAdapter(context);
		ppwListView1.setAdapter(LevelListAdapter1);
		ppwListView1.setOnItemClickListener(this);
		
		ppwListView2 = (ListView) ppwDoubleFilter.findViewById(R.id.listView2);
		LevelListAdapter2 = new ExchangeFilter2LevelListAdapter(context);
		ppwListView2.setAdapter(LevelListAdapter2);
		ppwListView2.setOnItemClickListener(this);
		
		doublePopupWindow = new PopupWindow(ppwDoubleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		doublePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		doublePopupWindow.setFocusable(true);
		doublePopupWindow.setAnimationStyle(0);
		
		// Calls PopupWindow's hidden setTouchModal(false) through reflection; any failure is only
		// printed, so building the popup continues.
		try
		{ // 设置Touch失效
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			try
			{
				method.invoke(doublePopupWindow, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// 单级ListView筛选
		View ppwSingleFilter = getActivity().getLayoutInflater().inflate(R.layout.ppw_exchange_single_filter, null);
		ppwSingleFilter.findViewById(R.id.parent).setOnClickListener(this);
		
		ppwListView = (ListView) ppwSingleFilter.findViewById(R.id.listView);
		LevelListAdapter = new ExchangeFilter1LevelListAdapter(context);
		ppwListView.setAdapter(LevelListAdapter);
		ppwListView.setOnItemClickListener(this);
		
		// Half the screen wide; onClick's translation places the list under the pressed button.
		ppwListView.getLayoutParams().width = mdm.widthPixels / 2;
		
		singlePopupWindow = new PopupWindow(ppwSingleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		singlePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		singlePopupWindow.setFocusable(true);
		singlePopupWindow.setAnimationStyle(0);
		
		try
		{ // 设置Touch失效
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			try
			{
				method.invoke(singlePopupWindow, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// One listener serves both popups; it resets whichever button currentPopupWindow names to
		// its normal color and arrow.
		OnDismissListener dismissListener = new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				switch (currentPopupWindow)
				{
					case R.id.rl_vicinity:
						vicinityTv.setTextColor(0xff666666);
						vicinityIv.setImageResource(R.drawable.ic_filter_arrow_normal);
						break;
					case R.id.rl_type:
						typeTv.setTextColor(0xff666666);
						typeIv.setImageResource(R.drawable.ic_filter_arrow_normal);
						break;
					case R.id.rl_price:
						priceTv.setTextColor(0xff666666);
						priceIv.setImageResource(R.drawable.ic_filter_arrow_normal);
						break;
				}
			}
		};
		
		doublePopupWindow.setOnDismissListener(dismissListener);
		singlePopupWindow.setOnDismissListener(dismissListener);
	}
	
	public void setOnReloadListener(OnReloadListener listener)
	{
		reloadListener = listener;
	}
	
	/**
	 * Called from onClick when a filter list is empty, so the host can fetch the filter data
	 * again.
	 */
	public interface OnReloadListener
	{
		public void onReload();
	}
	
	/**
	 * Called when a nearby filter is chosen but the device location is an empty string.
	 */
	public interface ProductReLocationListener
	{
		public void onProductReLocation();
	}
	
	/**
	 * The null checks let this run before setFilterList has built the popups.
	 */
	public void dismissPopupWindow()
	{
		if (doublePopupWindow != null && doublePopupWindow.isShowing())
		{
			doublePopupWindow.dismiss();
		}
		
		if (singlePopupWindow != null && singlePopupWindow.isShowing())
		{
			singlePopupWindow.dismiss();
		}
	}
}
