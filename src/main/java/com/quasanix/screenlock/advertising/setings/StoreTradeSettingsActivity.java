/*
 * Shows the industry categories under the parent id stored as "iid" in a three-column checkbox
 * grid and submits the user's choice. TradeTask posts that id and builds TradeBeans from the
 * reply. Items whose iid appears in the comma-separated "ciids" setting start checked. The beans
 * go into the adapter's static list. onClick reads that same list back through getmValues, joins
 * the checked iids with commas, saves them under "ciids" and then sends them with
 * ModifyStoreInfoTask.
 */
package com.quasanix.screenlock.advertising.setings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName  StoreTradeSettingsActivity
 * @Description 店铺行业类别设置界面
 */
public class StoreTradeSettingsActivity extends CustomActionBarActivity implements
		View.OnClickListener {
	private JSONArray array;
	private RecyclerView recyclerView;
	private StoreTradeSettingsAdapter adapter;
	/**
	 * Non-null while a load is in flight. It is cleared only after a non-null response has been
	 * processed.
	 */
	private TradeTask tt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_trade);
		adapter = new StoreTradeSettingsAdapter();
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(this,3));
		if(tt == null){
			tt = new TradeTask();
			AsyncTaskCompat.executeParallel(tt);
		}
		TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
		save.setText("提交申请");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			// Before the load finishes, or after it fails, the item count is zero and the button
			// does nothing.
			if(adapter!=null && adapter.getItemCount() > 0){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<adapter.getItemCount();i++){
					// Index i lines up with adapter positions because the activity and the adapter
					// share the same static list.
					if(StoreTradeSettingsAdapter.getmValues().get(i).checked){
						// With iids 3 and 7 checked, this builds "3,7,". The trailing comma is
						// removed below, giving "3,7".
						sb.append(StoreTradeSettingsAdapter.getmValues().get(i).iid).append(",");
					}
				}
				// 去掉末尾的逗号（未选中任何行业时为空）
				if(sb.length() > 0){
					sb.deleteCharAt(sb.length()-1);
				}
				// With nothing checked the builder is empty, so nothing is saved or sent.
				if(!TextUtils.isEmpty(sb.toString().trim())){
					// 之后的修改申请都带上 ciids，先记下本次所选
					new Settings(this).modifyUserInfo("ciids", sb.toString().trim());
					AsyncTaskCompat.executeParallel(new ModifyStoreInfoTask(this, "ciids", sb.toString().trim()));
				}
			}
			break;
		}
	}
	
	/**
	 * Loads the category list off the UI thread behind a modal progress dialog and fills the
	 * adapter on success.
	 */
	private class TradeTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(StoreTradeSettingsActivity.this);
			pd.setMessage("行业类别加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// A missing or non-numeric stored "iid" makes parseInt throw. The task then
				// returns null, which onPostExecute reports as a network failure.
				jsonPost.put("pid", Integer.parseInt(new Settings(StoreTradeSettingsActivity.this).getUserInfo("iid")));
			} catch (Exception e) {
				Log.i("《TradeTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// A null return is handled by onPostExecute as a failed request.
			return HttpUtil.postJSON("https://api.lockscreen.example/screensec/api/enterprise/industrys", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so every outcome below leaves no spinner behind.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(StoreTradeSettingsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray arrays = jsonResult.optJSONArray("industry");
						// A missing or empty "industry" array leaves the grid unchanged and shows
						// no message.
						if(arrays!=null && arrays.length()!=0){
							ArrayList<StoreTradeSettingsAdapter.TradeBean> tbs = new ArrayList<StoreTradeSettingsAdapter.TradeBean>();
							for(int i=0;i<arrays.length();i++){
								StoreTradeSettingsAdapter.TradeBean tb = new StoreTradeSettingsAdapter.TradeBean();
								tb.title = arrays.getJSONObject(i).optString("industryName");
								tb.iid = arrays.getJSONObject(i).optInt("iid");
								// The saved selection is re-read for each item, so an item is
								// checked only if its iid was in the last submitted list.
								String str = new Settings(StoreTradeSettingsActivity.this).getUserInfo("ciids");
								if(str==null || TextUtils.isEmpty(str)){
									tb.checked = false;
								}else{
									// With "ciids" = "3,7" and item iid 7, j=0 compares 3 (not
									// equal, checked=false) and j=1 matches, so checked=true and
									// the loop stops. A non-numeric entry makes Integer.valueOf
									// throw, which lands in the catch and leaves the grid
									// unfilled.
									String[] strs = str.split(",");
									for(int j=0;j<strs.length;j++){
										if(arrays.getJSONObject(i).optInt("iid") == Integer.valueOf(strs[j])){
											tb.checked = true;
											break;
										}else{
											tb.checked = false;
										}
									}
								}
								tbs.add(tb);
							}
							// setData replaces the static list, so the activity's submit loop sees
							// these beans.
							adapter.setData(tbs);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(StoreTradeSettingsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(StoreTradeSettingsActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《TradeTask》", "onPostExecute");
					e.printStackTrace();
				}
				tt = null;
			}
		}
	}
}
