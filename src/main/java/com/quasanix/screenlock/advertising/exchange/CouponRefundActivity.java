/*
 * Lists the individual coupons of one order and lets the user request a refund for the whole
 * order. onCreate parses the coupons from the order JSON passed in the "list" extra, and the
 * "state" extra decides whether a refund is allowed. The action bar's refund button opens a
 * confirmation dialog whose yes button starts RefundTask. A successful reply marks the order and
 * its unused coupons as refunded. Leaving through the home button or the back key returns the
 * current state to the caller as RESULT_OK.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponRefundActivity extends CustomActionBarActivity implements View.OnClickListener{
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	/**
	 * Order state. It defaults to 2 when the extra is absent, is set to 2 after a successful
	 * refund, and is returned to the caller on exit; a value of 2 blocks further refunds.
	 */
	private int state;
	private DiscountedDialog dd;
	/**
	 * Non-null while a refund request is running; every exit of onPostExecute clears it.
	 */
	private RefundTask rt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		ListView list= (ListView) findViewById(R.id.list_view);
		try {
			JSONObject jsonObject=new JSONObject(getIntent().getStringExtra("list"));
			// If orderNumList is absent, array.length() throws and the catch leaves the list
			// empty. Rows parsed before a malformed entry are kept.
			JSONArray array=jsonObject.optJSONArray("orderNumList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonProduct=array.getJSONObject(i);
				GeneralGoods product=new GeneralGoods();
				product.setVochersName(jsonProduct.optString("voucherName"));
				product.setTitle(jsonProduct.optString("title"));
				product.setState(jsonProduct.optInt("state"));
				products.add(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.setAdapter(adapter = new Adapter());

		ActionBar bar = getActionBar();
		bar.setCustomView(R.layout.actionbar);
		bar.getCustomView().findViewById(android.R.id.home).setOnClickListener(this);
		TextView refund=(TextView) bar.getCustomView().findViewById(R.id.yes);
		refund.setText("退款");
		refund.setVisibility(View.VISIBLE);
		refund.setOnClickListener(this);
		state=getIntent().getIntExtra("state", 2);
	}
	private class Adapter extends BaseAdapter {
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

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = View.inflate(this, R.layout.item_coupon_verify, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}
	/**
	 * The state label is 0 unused, 1 used or 2 refunded; any other value leaves the label blank
	 * after the colon.
	 */
	private void getItemView(GeneralGoods generals, ViewHolder holder) {
		SpannableStringBuilder sb= new SpannableStringBuilder("名称:").append(generals.getTitle()).append("\n面额：").append(generals.getVochersName()).append("\n状态：");
		switch (generals.getState()) {
		case 0:
			sb.append("未使用");
			break;
		case 1:
			sb.append("已使用");
			break;
		case 2:
			sb.append("已退款");
			break;
		default:
			break;
		}
		holder.intro.setText(sb);
	}
	private class ViewHolder {
		View convertView;
		TextView intro;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Home returns the current state before finishing, so the order list can update the tapped
		// row.
		case android.R.id.home:
			Intent intent=new Intent();
			intent.putExtra("state", state);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.yes://退款
			// An order already in state 2 is refused here, without a server call.
			if (state==2) {
				Toast.makeText(getApplicationContext(), "不能重复退款", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is built once and reused. Tapping the refund button while the dialog is
			// showing closes it instead.
			if(dd == null) {
				dd = new DiscountedDialog();
				dd.show();
			} else if(dd.isShowing()) {
				dd.dismiss();
			} else {
				dd.show();
			}
			break;
		default:
			break;
		}
	}
	private class DiscountedDialog extends Dialog implements View.OnClickListener {
		public DiscountedDialog() {
			super(CouponRefundActivity.this, android.R.style.Theme_Dialog);
			View view = View.inflate(getApplicationContext(), R.layout.dialog_discounted_order, null);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			((TextView)view.findViewById(R.id.intro)).setText("确定退款？");
			setContentView(view);
			// Uses a transparent window background and a fixed width taken from tips_width.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Yes starts a refund only if none is running. Both buttons close the dialog, because
			// dismiss runs after the switch.
			case R.id.btn_exchange_yes:
				if(rt == null) {
					AsyncTaskCompat.executeParallel(rt = new RefundTask());
				} else {
					Toast.makeText(getApplicationContext(), "服务器繁忙，操作失败", Toast.LENGTH_SHORT).show();
				}
			}
			this.dismiss();
		}
	}
	private class RefundTask extends AsyncTask<Object, Object, String> {
		/**
		 * Progress dialog owned by this task: onPreExecute shows it and onPostExecute dismisses
		 * it.
		 */
		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CouponRefundActivity.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				Settings settings = new Settings(getApplicationContext());
				// The order number comes from the launching intent rather than the parsed coupon
				// list. The type field is fixed at 15.
				jsonPost.put("orderNum", getIntent().getStringExtra("orderNum"));
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("eid", settings.getUserInfo("eid"));
				jsonPost.put("type", 15);
			} catch(Exception e) {
				Log.i("《RefundTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/vouchers/entOrVouRefund", jsonPost);
		}
		@Override
		protected void onPostExecute(String result) {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if(result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				rt = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// On success, only unused coupons (state 0) become refunded and used ones keep
					// state 1; for example, states [0,1,0] become [2,1,2].
					state=2;
					for (int i = 0; i < products.size(); i++) {
						if (products.get(i).getState()==0) {
							products.get(i).setState(2);
						}
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				}else if ("noOrPrd".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "无效订单号", Toast.LENGTH_SHORT).show();
				}else if ("noMemUser".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "此订单用户账号异常", Toast.LENGTH_SHORT).show();
				}else if ("noEnt".equals(jsonResult.optString("result"))||"noEntUser".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "账号异常", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《RefundTask》", "onPostExecute");
				e.printStackTrace();
			}
			rt = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the result is set before super handles the key, so the caller's
		// onActivityResult sees the latest state. Other keys pass through unchanged.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("state", state);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
