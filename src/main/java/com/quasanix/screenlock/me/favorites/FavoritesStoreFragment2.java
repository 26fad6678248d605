/*
 * Shows the user's favorited shops in a pull-to-refresh XListView with an empty-state label. The
 * root view is built once and cached, and the first load starts from onCreateView, with a progress
 * dialog only when the fragment is visible. ProductTask sends the uid off the UI thread, then on
 * the UI thread refills coupons, notifies the Adapter and updates the empty label through
 * judgeEmpty. The pt field ensures that onCreateView and onRefresh start a load only while no
 * other is running, and onPostExecute clears it when done.
 */
package com.quasanix.screenlock.me.favorites;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.store.StoreActivity3;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏店铺
 */

@SuppressLint("InflateParams")
public class FavoritesStoreFragment2 extends Fragment implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Shop entries read directly by Adapter: logo in smallPic, name in title, eid in gid.
     */
    private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
    private Adapter adapter;
    private ImageLoader loader;
    /**
     * Cached root view; later onCreateView calls return it without rebuilding the list or
     * reloading.
     */
    private View view;
    private XListView xListView;
    /**
     * Loading dialog for the first load only; it is dismissed and set to null when that load
     * finishes.
     */
    private ProgressDialog pd;
    /**
     * Running task or null; the only gate that keeps loads from overlapping.
     */
    private ProductTask pt;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            loader = ImageLoader.getInstance();
            view = inflater.inflate(R.layout.fragment_favorites2, null);
            emptyText = (TextView) view.findViewById(R.id.empty_text);
            xListView = (XListView) view.findViewById(R.id.xListView);
            emptyText.setText("您还没有收藏店铺噢");
            xListView.setPullRefreshEnable(true);
            // Paging is off, so onLoadMore stays empty.
            xListView.setPullLoadEnable(false);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);
            xListView.setAdapter(adapter = new Adapter());
            xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            if (pt == null) {
                // The dialog is shown only when getUserVisibleHint is true, so a load for a page
                // the user cannot see stays quiet.
                if (getUserVisibleHint()) {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("列表加载中...");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }
                pt = new ProductTask();
                // Runs on the parallel executor so it does not wait behind other queued
                // AsyncTasks.
                AsyncTaskCompat.executeParallel(pt);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position 0 is the list header
        if (position != 0) {
            Intent intent = new Intent(getActivity(), StoreActivity3.class);
            // The header shifts positions by one: position 1 opens coupons.get(0), passing its gid
            // as eid.
            intent.putExtra("eid", adapter.getItem(position - 1).getGid());
            startActivity(intent);
        }
    }

    /**
     * Reads coupons directly, so changes to it must be followed by notifyDataSetChanged.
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
     * A new row is inflated with its child views cached in a ViewHolder tag; a recycled row
     * returns its existing tag.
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
     * The logo is loaded asynchronously through the ImageLoader singleton, and the shop name is
     * set at once.
     */
    private void getItemView(GeneralGoods coupon, ViewHolder holder) {
        loader.displayImage(coupon.getSmallPic(), holder.civ);
        holder.title.setText(coupon.getTitle());
    }

    /**
     * Shows the label exactly when coupons is empty; called after every handled result.
     */
    private void judgeEmpty() {
        if (coupons.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Starts a load only when none is running; otherwise it just closes the header, since the
        // running task will deliver the data.
        if (pt == null) {
            pt = new ProductTask();
            AsyncTaskCompat.executeParallel(pt);
        } else {
            xListView.stopRefresh();
        }
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    @Override
    public void onLoadMore() {
    }

    private class ProductTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                Settings settings = new Settings(getActivity());
                // The body carries only the uid read from Settings.
                jsonPost.put("uid", settings.getUid());
            } catch (Exception e) {
                Log.i("《ProductTask》", "JSONException");
                e.printStackTrace();
                // A null return takes the failed-request path in onPostExecute.
                return null;
            }
            return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/favorites/FavShopList",
                    jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Ends the refresh animation and closes any loading dialog before looking at the
            // result.
            xListView.stopRefresh();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // On a null result the old list stays, the label is updated and pt is cleared so a
            // later pull can retry; the activity check avoids a toast once the fragment is
            // detached.
            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                judgeEmpty();
                pt = null;
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                String str = jsonResult.optString("result");
                // Any result other than success leaves the current entries; on success the list is
                // cleared first, so an empty shopList shows the empty label.
                if ("success".equals(str)) {
                    coupons.clear();
                    JSONArray array = jsonResult.optJSONArray("shopList");
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            GeneralGoods coupon = new GeneralGoods();
                            JSONObject jsonCoupon = array.getJSONObject(i);
                            coupon.setSmallPic(jsonCoupon.optString("logo"));
                            coupon.setTitle(jsonCoupon.optString("enterpriseName"));
                            coupon.setGid(jsonCoupon.optInt("eid"));
                            coupons.add(coupon);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Bad JSON or an entry that is not an object lands here and gets the same toast as
                // a network failure.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网速不给力呀",
                            Toast.LENGTH_SHORT).show();
                Log.i("《ProductTask》", "JSONException");
                e.printStackTrace();
            }
            // Reached after both success and parse failure, so the label is refreshed and the
            // guard freed for the next pull.
            judgeEmpty();
            pt = null;
        }
    }
}
