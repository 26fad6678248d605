/*
 * Shows one merchant's store page: a header with the merchant's details, a favourite toggle and
 * three tabs, above a two-column grid of that merchant's products. onCreate reads the merchant id
 * "eid" and the user id, then starts AsyncTasks that fetch the merchant's details and the user's
 * favourite-shop list. Switching tabs fetches that tab's products the first time; later switches
 * reuse the list already held. The checkedId field is shared state. The adapter reads it to choose
 * beans1, beans2 or beans3, and IndexTask reads it to choose both the endpoint and the list it
 * fills. Each task field is cleared when its task finishes, and a null field is what lets a new
 * task start.
 */
package com.quasanix.screenlock.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.me.CircleImageView;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家店铺页面（商家信息、商品列表、店铺收藏）
 */
public class StoreActivity2 extends Activity implements
		RadioGroup.OnCheckedChangeListener,android.view.View.OnClickListener {
	private View tabView;
	private View headerView;
	private TextView title_product;
	private RecyclerView recyclerView;
	private StoreAdapter adapter=null;
	private ImageLoader loader;
	private RadioGroup tabs;
	/**
	 * Id of the selected tab. It starts at the first tab so the adapter and IndexTask pick beans1
	 * before any tab change has been reported.
	 */
	private int checkedId = R.id.exchange_tab_1;
	private View tv;
	private View intro;
	private View content;
	private View v0;
	
	private EnterpriseMsgTask emt;
	private StoreFavoritesListTask sflt;// 加载店铺收藏列表
	private DelFavoritesTask dft;// 取消店铺收藏
	private AddFavoritesTask aft;
	
   private View store_favorites;
	private short favoriteState=0;// 0 添加收藏  1 取消收藏
	private IndexTask it;// 推荐、兑换、更新
	private String uid;
	/**
	 * Merchant id sent with every request. It is -1 when the starting Intent carries no "eid"
	 * extra.
	 */
	private int eid;

	// 数据
	public class ProductBean {
		public int id;
		/**
		 * Compared with 15 (coupon) and 16 (product) in ViewHolder.onClick to choose the detail
		 * screen. Any other value opens nothing.
		 */
		public int type;
		public String pic;
		public String name;
		public String money;
		public String coin;
	}

	/**
	 * One list per tab. Each is filled once by IndexTask and then reused, so going back to a tab
	 * does not fetch again.
	 */
	ArrayList<ProductBean> beans1 = new ArrayList<ProductBean>();// 推荐
	ArrayList<ProductBean> beans2 = new ArrayList<ProductBean>();// 兑换
	ArrayList<ProductBean> beans3 = new ArrayList<ProductBean>();// 更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().hide();
		setContentView(R.layout.activity_store2);

		loader = ImageLoader.getInstance();
		uid = new Settings(getApplicationContext()).getUid();
		
		eid=getIntent().getIntExtra("eid", -1);

		// 顶部
		headerView = View
				.inflate(getApplicationContext(), R.layout.activity_store_top2, null);
		
		// The header views must be looked up before the tab listener is attached, because
		// onCheckedChanged shows or hides them.
		tv=headerView.findViewById(R.id.tv);
		intro=headerView.findViewById(R.id.intro);
		content=headerView.findViewById(R.id.content);
		
		title_product=(TextView)headerView.findViewById(R.id.title_product);
		
		v0=headerView.findViewById(R.id.v0);
		
		store_favorites=headerView.findViewById(R.id.store_favorites);
		store_favorites.setOnClickListener(this);
		// Finds out whether this merchant is already a favourite, so the toggle starts in the
		// right state.
		if(sflt==null){
			sflt=new StoreFavoritesListTask();
			AsyncTaskCompat.executeParallel(sflt);
		}
		
		headerView.findViewById(R.id.back).setOnClickListener(this);
		
		tabView = headerView.findViewById(R.id.topView);
		tabs = (RadioGroup) tabView.findViewById(R.id.main_exchange_tab);
		// If checking the first tab changes its state, onCheckedChanged runs at once and starts
		// IndexTask while adapter is still null. This works only because that path calls the
		// adapter when beans1 already has items.
		tabs.setOnCheckedChangeListener(this);
		((RadioButton) tabs.findViewById(R.id.exchange_tab_1)).setChecked(true);

		// 列表
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The grid holds the header view as item 0, so the header scrolls together with the
		// products.
		adapter = new StoreAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LayoutManager(getApplicationContext()));
		
	
		// The merchant's details load in parallel with the favourites request and the first tab's
		// products.
		if (emt == null) {
			emt = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(emt);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request still running, so that no onPostExecute touches views after they
		// are released below.
		if (emt != null) {
			emt.cancel(true);
			emt = null;
		}
		if(sflt!=null){
			sflt.cancel(true);
			sflt=null;
		}
		if (it != null) {
			it.cancel(true);
			it = null;
		}
		if (aft != null) {
			aft.cancel(true);
			aft = null;
		}
		if (dft != null) {
			dft.cancel(true);
			dft = null;
		}
		
		if (beans1 != null && beans1.size() > 0) {
			beans1.clear();

		}
		if (beans2 != null && beans2.size() > 0) {
			beans2.clear();

		}
		if (beans3 != null && beans3.size() > 0) {
			beans3.clear();

		}
		
		// Refreshes the adapter after the clears so it reports an empty list, and only then drops
		// the reference.
		adapter.notifyDataSetChanged();

		adapter = null;
		beans1 = null;
		beans2 = null;
		beans3 = null;
		uid = null;
		loader = null;
		headerView = null;
		v0 = null;
		tv=null;
		intro = null;
		content = null;
		tabView=null;
		// Detaches the listeners before the fields are nulled, so the views no longer point back
		// at this activity.
		tabs.setOnCheckedChangeListener(null);
		tabs = null;
		store_favorites.setOnClickListener(null);
		store_favorites=null;
		title_product=null;
		
		recyclerView=null;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkid) {
		// Stored first because IndexTask and the adapter both read checkedId rather than taking
		// the tab as an argument.
		checkedId = checkid;
		// Cancelling the previous tab's request means its onPostExecute never runs, so its
		// products cannot be added to the newly selected tab's list.
		if (it != null) {
			it.cancel(true);
		}
		switch (checkedId) {
		case R.id.exchange_tab_1:
			// Only the first tab shows the merchant intro, contact block and their divider. The
			// other two tabs hide them so the products sit right under the tabs.
			v0.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			intro.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			title_product.setText("推荐商品");
			// A non-empty list means this tab was loaded before, so a redraw is enough. An empty
			// list, including a fetch that returned nothing, triggers a new IndexTask.
			if (beans1.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				it=new IndexTask();
				AsyncTaskCompat.executeParallel(it);
			}
			break;
		case R.id.exchange_tab_2:
			v0.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			intro.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			title_product.setText("兑换商品");
			if (beans2.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				it=new IndexTask();
				AsyncTaskCompat.executeParallel(it);
			}
			break;
		case R.id.exchange_tab_3:
			v0.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			intro.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			title_product.setText("更新");
			if (beans3.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				it=new IndexTask();
				AsyncTaskCompat.executeParallel(it);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish() ;
			break;
		case R.id.store_favorites:
			// favoriteState chooses between adding and removing the favourite. Hiding the button
			// until the task's onPostExecute shows it again, together with the null check, blocks
			// a second request while one is running.
			switch (favoriteState) {
			case 0:
				if(aft==null){
					store_favorites.setVisibility(View.GONE);
					aft=new AddFavoritesTask();
					AsyncTaskCompat.executeParallel(aft);
				}
				break;
			case 1:
				if (dft == null) {
					store_favorites.setVisibility(View.GONE);
					dft = new DelFavoritesTask();
					AsyncTaskCompat.executeParallel(dft);
				}
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 项的适配
	 * 
	 */
	public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {
		
		@Override
		public int getItemCount() {
			// One row for the header plus the current tab's products. For example, 4 items in
			// beans2 on tab two give 5 rows, and a list set to null by onDestroy counts as 0.
			int size = 1;
			switch (checkedId) {
			case R.id.exchange_tab_1:
				size += beans1 == null ? 0 : beans1.size();
				break;
			case R.id.exchange_tab_2:
				size += beans2 == null ? 0 : beans2.size();
				break;
			case R.id.exchange_tab_3:
				size += beans3 == null ? 0 : beans3.size();
				break;
			default:
				break;
			}
			return size;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the header at position 0. Every other position is a product cell of type
			// 1.
			return position == 0 ? 0 : 1;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder holder = null;
			switch (viewType) {
			case 0:// 头
				// Reuses the single headerView built in onCreate instead of inflating a new
				// header.
				holder = new ViewHolder(headerView);
				break;
			default:
				View view = View.inflate(getApplicationContext(),
						R.layout.li_activity_question, null);
				holder = new ViewHolder(view);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.price = (TextView) view.findViewById(R.id.price);
				break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The header needs no binding. Product rows map position to list index minus one, so
			// row 1 shows item 0.
			if (holder.getItemViewType() == 1) {// 数据
				ProductBean bean = null;
				switch (checkedId) {
				case R.id.exchange_tab_1:
					bean = beans1.get(position - 1);
					break;
				case R.id.exchange_tab_2:
					bean = beans2.get(position - 1);
					break;
				case R.id.exchange_tab_3:
					bean = beans3.get(position - 1);
					break;
				default:
					bean = beans1.get(position - 1);
					break;
				}
				// Loads the product thumbnail into the cell and uses the "others" drawable as the
				// placeholder.
				loader.get(bean.pic, holder.img, getApplicationContext().getResources().getDrawable(R.drawable.others));
				holder.title.setText(bean.name);

				// Builds a two-line price label. Only the amount and its unit are coloured, so
				// each span runs from the length before the value is appended to the length after
				// the unit.
				SpannableStringBuilder sb = new SpannableStringBuilder();
				sb.append("金额：");
				int start = sb.length();
				sb.append(bean.money).append("元");
				int end = sb.length();
				sb.setSpan(new ForegroundColorSpan(0xFFF84E4E), start, end, 0);
				sb.append("\n银元：");
				start = sb.length();
				sb.append(bean.coin).append("个");
				end = sb.length();
				sb.setSpan(new ForegroundColorSpan(0xFFF84E4E), start, end, 0);

				holder.price.setText(sb);

				RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				Resources res = holder.itemView.getResources();
				int h = res.getDimensionPixelSize(R.dimen.question_margin_horizontal);
				// Row 0 is the full-width header, so odd positions are the left column and even
				// positions the right. Outer edges get the full margin h and inner edges h/2,
				// which makes the gap between the cells h.
				if (position % 2 == 1) {
					lp.leftMargin = h;
					lp.rightMargin = h / 2;
				} else {
					lp.leftMargin = h / 2;
					lp.rightMargin = h;
				}
				lp.topMargin = lp.bottomMargin = res
						.getDimensionPixelSize(R.dimen.question_margin_vertical);

				// Square image side = (screen width − 3h) / 2, the three margins being two outer
				// edges plus the inner gap. For example, a width of 1080 px with h = 30 gives
				// (1080 − 90) / 2 = 495 px.
				h = (res.getDisplayMetrics().widthPixels - h * 3) / 2;
				holder.img
						.setLayoutParams(new RelativeLayout.LayoutParams(h, h));

				holder.itemView.setLayoutParams(lp);
			}// 数据 end
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			public ImageView img;
			public TextView title, price;

			public ViewHolder(View v) {
				super(v);
				if (getAdapterPosition() > 0) {
					setIsRecyclable(true);
				}
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Position 0 is the header, so clicks on it are ignored. The list index is the
				// adapter position minus one.
				if (getAdapterPosition() > 0) {
					Intent intent = null;
					switch (checkedId) {
					case R.id.exchange_tab_1:
						// A coupon opens CouponDetailActivity2 with "vid", a product opens
						// ProductDetailActivity with "pid", and the item name goes along as
						// "title". Other types leave intent null and the click does nothing.
						switch (beans1.get(getAdapterPosition() - 1).type) {
						case 15:// 优券
							intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);
							intent.putExtra("vid", beans1.get(getAdapterPosition() - 1).id);
							break;
						case 16:// 商品
							intent = new Intent(getApplicationContext(),ProductDetailActivity.class);
							intent.putExtra("pid", beans1.get(getAdapterPosition() - 1).id);
							break;
						default:
							break;
						}
						if (intent != null) intent.putExtra("title", beans1.get(getAdapterPosition() - 1).name);
						break;
					case R.id.exchange_tab_2:
						switch (beans2.get(getAdapterPosition() - 1).type) {
						case 15:// 优券
							intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);
							intent.putExtra("vid", beans2.get(getAdapterPosition() - 1).id);
							break;
						case 16:// 商品
							intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
							intent.putExtra("pid", beans2.get(getAdapterPosition() - 1).id);
							break;
						default:
							break;
						}
						if (intent != null) intent.putExtra("title", beans2.get(getAdapterPosition() - 1).name);
						break;
					case R.id.exchange_tab_3:
						switch (beans3.get(getAdapterPosition() - 1).type) {
						case 15:// 优券
							intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);
							intent.putExtra("vid", beans3.get(getAdapterPosition() - 1).id);
							break;
						case 16:// 商品
							intent = new Intent(getApplicationContext(),ProductDetailActivity.class);
							intent.putExtra("pid", beans3.get(getAdapterPosition() - 1).id);
							break;
						default:
							break;
						}
						if (intent != null) intent.putExtra("title",beans3.get(getAdapterPosition() - 1).name);
						break;
					default:
						break;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		}
	}// 适配 end
	
	/**
	 * 加载商家信息（商家logo图片、名称、电话、地址）
	 */
	private class EnterpriseMsgTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			// Sends the merchant id and the user id. A JSON error returns null, and onPostExecute
			// then does nothing.
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", eid);
				jsonPost.put("userid",uid);
			} catch (Exception e) {
				Log.i("《EnterpriseMsgTask》", "JSONException");
				e.printStackTrace();
				return null;
			}
			String URL = "https://www.store-api.example/mqscreensec/api/enterprise/enterpriseMsg";
			return HttpUtil.postJSON(URL, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// On "success" the header gets the name, a combined phone and address text,
					// the intro, the circular logo and the banner. "failure" shows a generic
					// toast, and any other reply is shown as raw text.
					if ("success".equals(jsonResult.optString("result"))) {
						((TextView)headerView.findViewById(R.id.enterpriseName)).setText(jsonResult.optString("enterpriseName"));
						((TextView)headerView.findViewById(R.id.content)).setText("联系电话："
								+ jsonResult.optString("tel") + "\n\n"
								+ "商家地址：" + jsonResult.optString("address"));
						((TextView)headerView.findViewById(R.id.intro)).setText(jsonResult.optString("intro"));
					
						loader.get(jsonResult.optString("logo"),
								(CircleImageView)headerView.findViewById(R.id.civ),
								getResources().getDrawable(R.drawable.others));
						loader.get(jsonResult.optString("banner"),
								(ImageView)headerView.findViewById(R.id.iv));
						
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(),"获取失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), result,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",Toast.LENGTH_SHORT).show();
					Log.i("《EnterpriseMsgTask》", "Exception");
					e.printStackTrace();
				}finally{
					// Clears the field once a reply has been handled, so the details can be
					// requested again.
					emt = null;
				}
			}
		}
	}
	
	/**
	 * 获取商品Item/商家活动
	 * 推荐商品/兑换商品/更新
	 */
	private class IndexTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			String result = null;
			JSONObject jsonPost=new JSONObject();
			try{
				// Every tab's request carries only the merchant id. The tab is chosen by the
				// endpoint URL below.
				jsonPost.put("eid", eid);
			} catch (Exception e) {
				Log.i("《IndexTask》", "doInBackground");
				e.printStackTrace();
				return result;
			}
			
			// checkedId is read on the background thread. A tab change cancels this task, so the
			// URL matches the tab that was selected when the task started.
			switch (checkedId) {
			case R.id.exchange_tab_1:
				result = HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/enterprise/index", jsonPost);
				break;
			case R.id.exchange_tab_2:
				result = HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/enterprise/allProduct", jsonPost);
				break;
			case R.id.exchange_tab_3:
				result = HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/enterprise/newActivity", jsonPost);
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray jsonArray = jsonResult.optJSONArray("productList");
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject jsonObject;
							ProductBean bean;
							// Each element becomes one ProductBean. Missing numeric fields read as
							// 0, and needCoin is turned into text so it can be shown directly.
							for (short i = 0; i < jsonArray.length(); i++) {
								bean=new ProductBean();
								jsonObject = jsonArray.optJSONObject(i);
								bean.id=jsonObject.optInt("id");
								bean.type=jsonObject.optInt("type");
								bean.name=jsonObject.optString("title");
								bean.money=jsonObject.optString("needMoney");
								bean.coin=String.valueOf(jsonObject.optInt("needCoin"));
								bean.pic=jsonObject.optString("smallPic");
								// Appends to the current tab's list. The lists are never cleared
								// between fetches, so they only grow while the activity is alive.
								switch (checkedId) {
								case R.id.exchange_tab_1:
									beans1.add(bean);
									break;
								case R.id.exchange_tab_2:
									beans2.add(bean);
									break;
								case R.id.exchange_tab_3:
									beans3.add(bean);
									break;
								default:
									break;
								}
							}
							
						}
						// Runs on success even when productList is empty or absent, so the grid
						// still refreshes and the tab shows only the header.
						adapter.notifyDataSetChanged();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",Toast.LENGTH_SHORT).show();
					Log.i("《IndexTask》", "onPostExecute");
					e.printStackTrace();
				}finally{
					// Clearing it lets the next tab change start a fresh IndexTask.
					it = null;
				}
			}
		}
	}
	
	private class LayoutManager extends GridLayoutManager {

		public LayoutManager(Context context) {
			// Two spans per row, so products sit in two columns.
			super(context, 2);
			setSpanSizeLookup(new SizeLookup());
		}
	}
	private class SizeLookup extends GridLayoutManager.SpanSizeLookup {
		@Override
		public int getSpanSize(int position) {
			// The header takes both spans and fills the first row by itself. Every product takes
			// one span.
			return position == 0 ? 2 : 1;
		}
	}
	
	
	/**
	 * 取消商家收藏
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			String str=null;
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				str= HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/favorites/delShopFav",jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Shows the button again whatever the outcome, ending the lock set in onClick.
			store_favorites.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject response=new JSONObject(result);
					if ("success".equals(response.optString("result"))) {
						store_favorites.setBackgroundResource(R.drawable.store_favorites2);
						// After a successful removal the icon switches to the not-favourite
						// drawable and the next tap adds the merchant again.
						favoriteState=0;
					}else{
						Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Cleared in every outcome, so a later tap can start a new removal.
			dft = null;
		}
	}
	
	/**
	 * 添加商家收藏
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String str=null;
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				str= HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/favorites/addShopFav",jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			store_favorites.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject response = new JSONObject(result);
					if ("success".equals(response.optString("result"))) {
						store_favorites.setBackgroundResource(R.drawable.store_favorites);
						// A successful add switches to the favourite drawable and sets the state
						// so the next tap removes the favourite.
						favoriteState=1;
					}else{
						Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Cleared in every outcome, so a later tap can start a new add.
			aft = null;
		}

	}
	
	
	
	/**
	 * 初始化商家收藏图标
	 */
	private class StoreFavoritesListTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// Only the user id is sent. The reply lists every shop the user has saved, and the
				// matching is done on the device.
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON("https://www.store-api.example/mqscreensec/api/favorites/FavShopList", jsonPost);
			
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray jsonA = jsonResult.optJSONArray("shopList");
						if (jsonA != null && jsonA.length() != 0) {
							for (short i = 0; i < jsonA.length(); i++) {
								// Checks every entry. A match with this page's eid marks the
								// merchant as favourited, and no match leaves favoriteState at 0
								// and the default icon.
								if (eid == jsonA.getJSONObject(i).optInt("eid")) {
									store_favorites.setBackgroundResource(R.drawable.store_favorites);
									favoriteState=1;
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",Toast.LENGTH_SHORT).show();
					Log.i("《StoreFavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				sflt = null;
			}
		}
	}
}
