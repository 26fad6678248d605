/*
 * Shows a paged list of vouchers loaded from a server and lets the user submit a voucher code for
 * verification after confirming in a dialog. ProductTask loads pages of ten entries and appends
 * them to the shared products list, which the Adapter renders. A load starts on create, when the
 * list comes to rest on its last row, and after a successful verification, which first clears the
 * list so loading restarts from the first entry. The pt and cvt fields act as guards: each is set
 * when its task starts and reset in onPostExecute, so at most one load and one verification run at
 * a time.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponVerifyActivity3 extends CustomActionBarActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Holds the row root and its text view, stored as the row's tag so a recycled row does not
	 * have to look its child view up again.
	 */
	private static final class ViewHolder{
		
		View convertView;
		TextView intro;
	}
	
	/**
	 * Shared by the adapter, onItemClick and ProductTask; the task's background step reads its
	 * size through the adapter and may clear it, and its post step appends to it.
	 */
	private List<GeneralGoods> products = new ArrayList<>();
	/**
	 * Set to false once a page comes back missing or empty, which stops later loads from onCreate
	 * and scrolling; the reload after a successful verification does not check it.
	 */
	private boolean hasMore = true;
	private Adapter adapter;
	private EditText et_verification;
	/**
	 * Non-null only while a verification request is running.
	 */
	private CouponVerifyTask cvt;
	/**
	 * Created on the first submit and reused after that.
	 */
	private DiscountedDialog dd;
	private ProductTask pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_coupon);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter = new Adapter());
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.iv).setOnClickListener(this);
		et_verification = ((EditText) findViewById(R.id.et_verification));
		// On a new instance both checks pass, so the first page load starts here.
		if(pt == null && hasMore){
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		}
	}
	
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
			// Row ids are not used; onItemClick looks the item up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = CouponVerifyActivity3.this.createItemView(convertView, parent);
			CouponVerifyActivity3.this.getItemView(getItem(position), vh);
			return vh.convertView;
		}
	}
	
	/**
	 * When there is no recycled view, inflates a new row and stores its holder as the tag;
	 * otherwise reuses the holder from the tag. The caller must return holder.convertView, because
	 * the parameter is reassigned only inside this method.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent){
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(this, R.layout.item_coupon_verify, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}
	
	/**
	 * Builds three lines: face value, verification code and state. Only states 0 and 1 get a
	 * label; any other value leaves the state line with just its prefix.
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder){
		StringBuilder sb = new StringBuilder();
		sb.append("代金券面额：").append(product.getVochersName()).append("\n");
		sb.append("验证码：").append(product.getOrderNumber()).append("\n");
		sb.append("状态：");
		switch (product.getState()) {
		case 0:
			sb.append("未验证");
			break;
		case 1:
			sb.append("已验证");
			break;
		default:
			break;
		}
		holder.intro.setText(sb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String code = et_verification.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				Toast.makeText(this, "请输入代金券号", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog does not carry the code. CouponVerifyTask reads the field again on
				// its background thread, so the request sends whatever the field holds at that
				// moment.
				if(dd == null)
					dd = new DiscountedDialog();
				dd.show();
			}
			break;
		case R.id.iv:
			et_verification.setText("");
			break;
		default:
			break;
		}
	}
	
	private class DiscountedDialog extends Dialog implements android.view.View.OnClickListener{

		public DiscountedDialog() {
			super(CouponVerifyActivity3.this, android.R.style.Theme_Dialog);
			View view = View.inflate(CouponVerifyActivity3.this, R.layout.dialog_discounted_order, null);
			TextView intro = (TextView) view.findViewById(R.id.intro);
			intro.setText("确定验证？");
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(view);
			// The transparent window background lets the inflated layout draw its own frame, and
			// the width is fixed to the tips_width dimension.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				// Pressing yes again while a verification is running does nothing. Either button
				// closes the dialog.
				if(cvt == null){
					cvt = new CouponVerifyTask();
					AsyncTaskCompat.executeParallel(cvt);
				}
				break;
			default:
				break;
			}
			dismiss();
		}
		
	}
	
	private class CouponVerifyTask extends AsyncTask<Object, String, String> {
	
		private ProgressDialog pd;
	
		@Override
		protected String doInBackground(Object... param) {
			// The body holds uid, an optional numeric eid and vcode. If eid is not an integer,
			// parseInt throws, the method returns null without sending a request, and the user
			// sees the network-error toast.
			Settings settings = new Settings(CouponVerifyActivity3.this);
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", settings.getUid());
				String eid = settings.getUserInfo("eid");
				if(!TextUtils.isEmpty(eid))
					jsonPost.put("eid", Integer.parseInt(eid));
				jsonPost.put("vcode", et_verification.getText().toString().trim());
			} catch (Exception e) {
				Log.i("《CouponVerifyTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// A null result, from building the body or from the request, is handled as a network
			// failure in onPostExecute.
			return HttpUtil.postJSON("https://www.voucher-service.example/screensec/api/vouchers/entVoucherVerification", jsonPost);
		}
	
		@Override
		protected void onPreExecute() {
			// Shows a progress dialog that does not close on an outside touch while the request
			// runs.
			pd = new ProgressDialog(CouponVerifyActivity3.this);
			pd.setMessage("验证中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	
		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CouponVerifyActivity3.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Each known value of the result field maps to its own toast, and an unknown
					// value shows the raw response text. On success the list is emptied and
					// reloaded: the count is now 0, so the load requests entries 1 to 10.
					if ("success".equals(jsonResult.optString("result"))) {
						products.clear();
						adapter.notifyDataSetChanged();
						// If a load is already running, no new one starts; that load uses the
						// count it read when its background step ran.
						if(pt == null){
							pt = new ProductTask();
							AsyncTaskCompat.executeParallel(pt);
						}
						et_verification.setText("");
						Toast.makeText(CouponVerifyActivity3.this, "验证成功", Toast.LENGTH_SHORT).show();
					} else if ("isVerification".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity3.this, "该代金券已验证过", Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity3.this, "验证失败", Toast.LENGTH_SHORT).show();
					} else if ("noVouchers".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity3.this, "找不到该代金券", Toast.LENGTH_SHORT).show();
					} else if("noEnterprise".equals(jsonResult.optString("result")) || "noUser".equals(jsonResult.optString("result"))){
						Toast.makeText(CouponVerifyActivity3.this, "账号异常，请重新登录", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CouponVerifyActivity3.this, result, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					Toast.makeText(CouponVerifyActivity3.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《CouponVerifyTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Cleared on every outcome, so the next confirmation can start a new task.
			cvt = null;
		}
	
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Loads the next page only when scrolling stops with the last row visible. For example,
		// with 10 rows loaded, last visible position 9 equals 10 minus 1 and starts a load of
		// entries 11 to 20.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int lastposition = view.getLastVisiblePosition();
			if(lastposition == (adapter == null ? 0 : adapter.getCount()) - 1){
				if(pt == null && hasMore){
					pt = new ProductTask();
					AsyncTaskCompat.executeParallel(pt);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CouponDetailActivity2.class);
		// The item's gid is passed as vid, together with its title and a store flag set to true.
		intent.putExtra("vid", products.get(position).getGid());
		intent.putExtra("title", products.get(position).getTitle());
		intent.putExtra("store", true);
		startActivity(intent);
	}
	
	private class ProductTask extends AsyncTask<Object, Object, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CouponVerifyActivity3.this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// The range is inclusive and starts at 1, ten entries per page: start is count
				// plus 1 and end is start plus 9. A count of 0 gives 1 to 10, and a count of 10
				// gives 11 to 20. An empty list is also cleared here before the request.
				int start = 0, count = adapter.getCount();
				if (count == 0) {
					start = 1;
					products.clear();
				} else {
					start = count + 1;
				}
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("state", 3);
				Settings settings = new Settings(CouponVerifyActivity3.this);
				jsonPost.put("uid", settings.getUid());
				String eid = settings.getUserInfo("eid");
				if(!TextUtils.isEmpty(eid)){
					// Here eid is sent as a string, while the verification request sends it as an
					// integer.
					jsonPost.put("eid", eid);
				}
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.voucher-service.example/screensec/api/vouchers/entVoucherNumList", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CouponVerifyActivity3.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Any result other than success gets the same toast as a network failure.
					if (!"success".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity3.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = jsonResult.optJSONArray("entVoucherList");
						// A missing or empty array ends paging until a successful verification
						// reloads the list.
						if (array == null || array.length() == 0) {
							hasMore = false;
							Toast.makeText(CouponVerifyActivity3.this, "没有更多数据了喔", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								// The server's shortNum becomes the order number, which the row
								// shows as the verification code, and vid becomes the gid passed
								// to the detail screen.
								product.setOrderNumber(jsonProduct.optString("shortNum"));
								product.setVochersName(jsonProduct.optString("vochersName"));
								product.setTitle(jsonProduct.optString("title"));
								product.setState(jsonProduct.optInt("state"));
								product.setGid(jsonProduct.optInt("vid"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					Toast.makeText(CouponVerifyActivity3.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Cleared on every outcome, so scrolling can trigger the next load.
			pt = null;
		}

	}
	
}
