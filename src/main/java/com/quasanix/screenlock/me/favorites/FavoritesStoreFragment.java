/*
 * Lists the user's favorited shops in a ListView inside a SwipeRefreshLayout. Each onCreateView
 * inflates a new layout and calls onRefresh at once, and onRefresh starts a new ProductTask on
 * every call. That task posts the uid on a worker thread; on success its onPostExecute refills the
 * coupons list, which the inner Adapter reads directly, and notifies the adapter. Tapping a row
 * opens StoreActivity3 with that shop's eid.
 */
package com.quasanix.screenlock.me.favorites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.store.StoreActivity3;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesStoreFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Shop entries held as GeneralGoods: logo in smallPic, enterprise name in title and eid in
     * gid.
     */
    private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
    private Adapter adapter;
    private SwipeRefreshLayout swipe;
    private ImageLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loader = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.fragment_favorites, null);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter = new Adapter());
        // Starts the first load straight away; this code never turns the spinner on and only turns
        // it off in onPostExecute.
        onRefresh();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    	// This list has no header, so the clicked position indexes coupons directly; position 0
    	// opens the first shop.
    	Intent intent=new Intent(getActivity(), StoreActivity3.class);
    	intent.putExtra("eid",adapter.getItem(position).getGid());
    	startActivity(intent);
    }

    /**
     * Backed directly by coupons, and every row id is 0.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public GeneralGoods getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = createItemView(convertView, parent);
            GeneralGoods coupon = getItem(position);
            getItemView(coupon, holder);
            return holder.convertView;
        }

    }

    private class ViewHolder {
        View convertView;
        ImageView civ;
        TextView title;
    }

    /**
     * Inflates a row and caches its two child views in a ViewHolder set as the tag, or reuses the
     * tag of a recycled row.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getActivity(),
                    R.layout.item_favorites_store, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;
            holder.civ = (ImageView) convertView.findViewById(R.id.civ);
            holder.title = (TextView) convertView.findViewById(R.id.title);
        } else
            holder = (ViewHolder) convertView.getTag();
        return holder;
    }

    /**
     * The logo loads asynchronously through the ImageLoader singleton; the title is set at once.
     */
    private void getItemView(GeneralGoods coupon, ViewHolder holder) {
        loader.displayImage(coupon.getSmallPic(), holder.civ);
        holder.title.setText(coupon.getTitle());
    }

    @Override
    public void onRefresh() {
        // Each call starts its own task on the parallel executor, so overlapping swipes each send
        // a request and the last successful one to finish decides the list.
        AsyncTaskCompat.executeParallel(new ProductTask());
    }

    private class ProductTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                Settings settings = new Settings(getActivity());
                // The request body holds only the uid from Settings.
                jsonPost.put("uid", settings.getUid());
            } catch (Exception e) {
                Log.i("《ProductTask》", "JSONException");
                e.printStackTrace();
                // Returning null makes onPostExecute show the network toast and keep the old list.
                return null;
            }
            return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/favorites/FavShopList",
                    jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is stopped first on every outcome.
            if (swipe != null)
                swipe.setRefreshing(false);
            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                String str = jsonResult.optString("result");
                // Only a success result rebuilds the list, clearing it first so an empty or
                // missing shopList empties the screen.
                if ("success".equals(str)) {
                    coupons.clear();
                    JSONArray array = jsonResult.optJSONArray("shopList");
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            GeneralGoods coupon = new GeneralGoods();
                            JSONObject jsonCoupon = array.getJSONObject(i);
                            // The server's logo, enterpriseName and eid fields are stored in the
                            // generic goods slots that the adapter reads.
                            coupon.setSmallPic(jsonCoupon.optString("logo"));
                            coupon.setTitle(jsonCoupon.optString("enterpriseName"));
                            coupon.setGid(jsonCoupon.optInt("eid"));
                            coupons.add(coupon);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A parse failure shows the same toast as a failed request and does not notify the
                // adapter.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网速不给力呀",
                            Toast.LENGTH_SHORT).show();
                Log.i("《ProductTask》", "JSONException");
                e.printStackTrace();
            }
        }
    }

}
