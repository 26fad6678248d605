/*
 * Fetches the trade categories from the server once in onCreate and shows them in a three-column
 * grid. TradeTask parses the "industry" array into TradeBean items and hands them to
 * StoreTradeSelectAdapter. Tapping an item stores the choice in Settings and finishes this screen
 * with RESULT_OK, which StoreRegistActivity reads back. The action-bar title comes from the
 * "title" extra.
 */
package com.quasanix.screenlock.advertising.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreTradeSelectActivity  extends CustomActionBarActivity  {
    private TradeTask tt;
    private RecyclerView recyclerView;
    private StoreTradeSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_store_trade);

        adapter = new StoreTradeSelectAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The grid starts empty because the adapter reports zero items until setData gives it a
        // list.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        if (tt == null) {
            tt = new TradeTask();
            AsyncTaskCompat.executeParallel(tt);
        }
    }


    private class TradeTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("pid", 0);
            } catch (Exception e) {
                Log.i("《TradeTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://www.store-service.example/mqscreensec/api/enterprise/industrys", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(StoreTradeSelectActivity.this, "网速不给力呀，错误代码TradeTask01", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        // Each element's "industryName" becomes the title and its "iid" the id;
                        // missing keys become "" and 0. A missing or empty array leaves the grid
                        // empty and shows no message.
                        JSONArray arrays = jsonResult.optJSONArray("industry");
                        if (arrays != null && arrays.length() != 0) {
                            ArrayList<StoreTradeSelectAdapter.TradeBean> tbs = new ArrayList<>();
                            for (int i = 0; i < arrays.length(); i++) {
                                StoreTradeSelectAdapter.TradeBean tb = new StoreTradeSelectAdapter.TradeBean();
                                tb.title = arrays.getJSONObject(i).optString("industryName");
                                tb.iid = arrays.getJSONObject(i).optInt("iid");
                                tbs.add(tb);
                            }
                            // The activity is passed so that the adapter's click handler can write
                            // Settings, set the result and finish it.
                            adapter.setData(tbs, StoreTradeSelectActivity.this);
                            // The whole list is replaced, so the adapter is told that everything
                            // changed.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(StoreTradeSelectActivity.this, "网速不给力呀，错误代码TradeTask02", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(StoreTradeSelectActivity.this, "网速不给力呀，错误代码TradeTask03", Toast.LENGTH_SHORT).show();
                    Log.i("《TradeTask》", "onPostExecute");
                    e.printStackTrace();
                }
                tt = null;
            }

        }

    }

}
