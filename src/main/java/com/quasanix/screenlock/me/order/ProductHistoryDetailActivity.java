/*
 * Shows the details of one exchange order: a header with the contact, the phone, the delivery mode
 * and, for mailed orders, the address, followed by one row per ordered item. onCreate adds the
 * header, sets the adapter and starts ProductHistoryDetailTask with the order number taken from
 * the launching intent. The task posts that number and the user id, then parses the reply on the
 * UI thread. It fills the header through createHeaderView, appends the goods to the shared
 * products list and notifies the adapter. Rows are built by createItemView and filled by
 * getItemView, and onDestroy cancels any task still held.
 */
package com.quasanix.screenlock.me.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 零钱商品兑换详情
 * */
public class ProductHistoryDetailActivity extends HistoryBaseActivity {

	/**
	 * The task appends parsed goods to this list and the adapter reads it; it is never replaced,
	 * so the adapter always sees the current contents.
	 */
	private List<GeneralGoods> products  = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	/**
	 * Set when the request starts, and cleared in onDestroy or after a non-null response has been
	 * handled.
	 */
	private ProductHistoryDetailTask task;
	private ImageLoader loader;
	private View headerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance().init(this);
		// The header is added before setListAdapter, which is the order that older ListView
		// versions require.
		headerView = View.inflate(this, R.layout.li_history_detail_general, null);
		getListView().addHeaderView(headerView);
		
		setListAdapter(adapter = new Adapter());
		// On a new instance the field is null, so each creation sends one request.
		if(task==null) {
			task = new ProductHistoryDetailTask(adapter,getIntent().getStringExtra("orderNumber"));
			AsyncTaskCompat.executeParallel(task);
		}
	}

	@Override
	protected void onDestroy() {
		if(task!=null) {
			// Cancelling with true interrupts the background work where possible and stops
			// onPostExecute from running, so the views of a destroyed activity are not touched.
			task.cancel(true);
			task = null;
		}
		super.onDestroy();
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products==null ? 0 : products.size();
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
			// The ListView wraps this adapter for the header, so position here already excludes
			// the header row.
			ViewHolder holder = createItemView(convertView,parent);
			getItemView(getItem(position),holder);
			return holder.convertView;
		}
		
	}
	
	private void createHeaderView(GeneralGoods product){
		TextView item = ((TextView)headerView.findViewById(R.id.item));
		StringBuilder sb = new StringBuilder("联系人：");
		sb.append(product.getEnterpriseName()).append("\n电话：").append(product.getEnterpriseTel());
		sb.append("\n配送方式：");
		// The header text depends on the delivery mode: 1 is self pickup, 2 is mail and also adds
		// the address, and any other value leaves the mode empty.
		switch (product.getState()) {
		case 1:
			sb.append("自提");
			break;
		case 2:
			//邮寄 
			sb.append("邮寄");
			sb.append("\n收货地址：").append(product.getEnterpriseAddress());
			break;
		}
		item.setText(sb.toString());
	}
	
	/**
	 * A new row is inflated and its view lookups are cached in the tag; a recycled row returns its
	 * cached holder.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			convertView = View.inflate(this, R.layout.coupon_order_detail_top, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView)convertView.findViewById(R.id.siv);
			holder.enterprise_content = (TextView)convertView.findViewById(R.id.enterprise_content);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods product, ViewHolder holder) {
		loader.get(product.getSmallPic(), holder.siv);
		StringBuilder sb = new StringBuilder();
		sb.append("商品名：").append(product.getProductName()).append("\n数量："+product.getCount())
		.append("\n花费总额：");
		// The amounts are compared as BigDecimal, so "0.00" counts as zero, and compareTo
		// returning 1 means positive; money that is not numeric makes the constructor throw.
		int i = new BigDecimal(product.getMoney()).compareTo(new BigDecimal("0"));
		if(i==1) {//如果大于0
			sb.append(product.getMoney()).append("元");
		}
		// Coins are joined with " + " only when money was printed; for example, money "5" and coin
		// 100 give "5元 + 100银元", and money "0" with coin 100 gives "100银元".
		if(product.getCoin()>0) {
			if(i==1)
				sb.append(" + ");
			sb.append(product.getCoin()).append("银元");
		}
		sb.append("\n说明：").append(product.getIntro());
		holder.enterprise_content.setText(sb.toString());
	}
	
	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView enterprise_content;
	}
	
	private class ProductHistoryDetailTask extends AsyncTask<Object, Object, String> {
		private Adapter adapter;
		private String orderNumber;

		public ProductHistoryDetailTask(Adapter adapter,String orderNumber) {
			this.adapter = adapter;
			this.orderNumber = orderNumber;
		}
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("orderNum", orderNumber);
				jsonPost.put("uid", new Settings(ProductHistoryDetailActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《ProductHistoryDetailTask》", "doInBackground");
				e.printStackTrace();
				// Returning null here sends onPostExecute into its toast branch.
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/product/productOrderDetail", jsonPost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result==null) {
				Toast.makeText(ProductHistoryDetailActivity.this, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// This object only carries the order-level fields to the header; its state
						// holds the delivery mode.
						GeneralGoods product = new GeneralGoods();
						/** 邮寄的话，选择的地址如下：  
						<option value='1'>自提</option> 
						<option value='2'>邮寄</option> */
						product.setEnterpriseName(jsonResult.optString("contact"));//领奖联系人
						product.setEnterpriseAddress(jsonResult.optString("address"));//领奖地址
						product.setEnterpriseTel(jsonResult.optString("mobile"));//手机号码
						product.setState(jsonResult.optInt("mailingfrom"));//配送方式
						createHeaderView(product);
						JSONArray array = jsonResult.optJSONArray("productList");
						// When the list is missing or empty, the rows are left unchanged and only
						// the header is filled.
						if(array!=null && array.length()!=0) {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods product1 = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								product1.setProductName(jsonProduct.optString("productName"));//商品名字
								product1.setGid(jsonProduct.optInt("productId"));//id
								product1.setCount(jsonProduct.optInt("count"));//数量
								product1.setMoney(jsonProduct.optString("simpleMoney"));//零用钱多少
								product1.setCoin(jsonProduct.optInt("simpleCoin"));//零钱多少
								product1.setSmallPic(jsonProduct.optString("smallPic"));//图片
								product1.setIntro(jsonProduct.optString("describ"));//备注
								products.add(product1);
							}
							// The adapter is notified once, after all goods are appended on the UI
							// thread.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ProductHistoryDetailActivity.this, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
					Log.i("《ProductHistoryDetailTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after parsing, whether parsing succeeded or threw.
				task = null;
			}
		}
	}
}
