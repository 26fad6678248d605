/*
 * Shows the user's favorited physical goods in a pull-to-refresh XListView, with an empty-state
 * label when there are none. The root view is inflated once and kept in the view field, so a later
 * onCreateView returns the same view and starts no new load. ProductTask posts the user's uid on a
 * worker thread, then on the UI thread refills the products list that the inner Adapter reads
 * directly and calls judgeEmpty. The pt field is the in-flight guard: onCreateView and onRefresh
 * start a task only while it is null, and onPostExecute clears it once the result is handled.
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
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏实物
 */
@SuppressLint("InflateParams")
public class FavoritesProductFragment2 extends Fragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Backing data for Adapter, filled in place by ProductTask (clear, then add), so the adapter
     * always sees the same list object.
     */
    private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
    private Adapter adapter;
    private XListView xListView;
    private ImageLoader loader;
    /**
     * Cached root view; once non-null, onCreateView skips all setup and returns it as is.
     */
    private View view;
    /**
     * Loading dialog, created only for the first load while the fragment is visible; onPostExecute
     * dismisses it and sets it back to null.
     */
    private ProgressDialog pd;
    /**
     * Task now running, or null when idle; it is set before the task is executed on the UI thread,
     * so this fragment never runs two loads at once.
     */
    private ProductTask pt;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            loader = ImageLoader.getInstance();
            view = inflater.inflate(R.layout.fragment_favorites2, null);
            emptyText = (TextView) view.findViewById(R.id.empty_text);
            xListView = (XListView) view.findViewById(R.id.xListView);
            emptyText.setText("您还没有收藏实物噢");
            xListView.setPullRefreshEnable(true);
            // Only pull-to-refresh is used; load-more is switched off, which matches the empty
            // onLoadMore.
            xListView.setPullLoadEnable(false);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);
            xListView.setAdapter(adapter = new Adapter());
            // Seeds the header's last-refresh label with the current time, for example 14:05:09.
            xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            if (pt == null) {
                // The dialog appears only when getUserVisibleHint reports the fragment as visible,
                // so a page that is not shown loads silently.
                if (getUserVisibleHint()) {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("列表加载中...");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }
                pt = new ProductTask();
                // executeParallel runs the task on the parallel executor instead of the serial
                // default, so it does not queue behind other AsyncTasks.
                AsyncTaskCompat.executeParallel(pt);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position != 0) {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            // The header shifts every row by one, so tapping position 1 opens products.get(0); the
            // extras carry the goods id as pid, its title and a fav flag set to true.
            intent.putExtra("pid", adapter.getItem(position - 1).getGid());
            intent.putExtra("title", adapter.getItem(position - 1).getTitle());
            intent.putExtra("fav", true);
            startActivity(intent);
        }
    }

    /**
     * Reads the outer products list directly, so any change to that list has to be followed by
     * notifyDataSetChanged.
     */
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
            // Row ids are not used, so every row reports 0.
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
        ImageView siv;
        TextView title;
        TextView money;
        TextView coin;
    }

    /**
     * View-holder recycling: a fresh row is inflated and its child views are looked up once and
     * stored as its tag, while a recycled convertView just hands back that tag.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.item_exchange_prouduct, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;
            holder.siv = (ImageView) convertView.findViewById(R.id.siv);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.coin = (TextView) convertView.findViewById(R.id.coin);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    /**
     * Loads the thumbnail asynchronously through the ImageLoader singleton, then builds the price
     * and coin lines as label string, value and unit suffix, for example the money label followed
     * by 25 and the currency unit.
     */
    private void getItemView(GeneralGoods coupon, ViewHolder holder) {
        loader.displayImage(coupon.getSmallPic(), holder.siv);
        holder.title.setText(coupon.getTitle());
        StringBuilder money = new StringBuilder(getString(R.string.exchange_needMoney));
        money.append(coupon.getMoney()).append("元");
        holder.money.setText(money);
        StringBuilder coin = new StringBuilder(getString(R.string.exchange_needCoin));
        coin.append(coupon.getCoin()).append("个");
        holder.coin.setText(coin);
    }

    /**
     * Called after every handled result, including failures, so the label tracks whatever the list
     * now holds.
     */
    private void judgeEmpty() {
        if (products.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    /**
     * While a load is already running, this only closes the refresh header and lets that task
     * deliver the data; the refresh time is updated in both cases.
     */
    @Override
    public void onRefresh() {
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

    /**
     * doInBackground builds and sends the request off the UI thread, and onPostExecute parses the
     * reply and touches views on the UI thread.
     */
    private class ProductTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                // The request body carries a fixed type value plus the uid read from Settings.
                jsonPost.put("type", 16);
                Settings settings = new Settings(getActivity());
                jsonPost.put("uid", settings.getUid());
            } catch (Exception e) {
                Log.i("《ProductTask》", "onPostExecute");
                e.printStackTrace();
                // A null return sends onPostExecute down the same path as a failed request.
                return null;
            }
            return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/favorites/favList", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh header and the loading dialog are closed first, whatever the outcome.
            xListView.stopRefresh();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // A null result leaves the current list untouched, updates the empty label and clears
            // pt so a later pull can retry; the activity check keeps the toast from being built
            // once the fragment has no activity.
            if (result == null && getActivity() != null) {
                Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                judgeEmpty();
                pt = null;
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                String str = jsonResult.optString("result");
                // Only a result field equal to success replaces the list; any other value leaves
                // the old entries on screen.
                if ("success".equals(str)) {
                    // Cleared before parsing, so a success with an empty or missing productList
                    // empties the list and judgeEmpty then shows the label.
                    products.clear();
                    JSONArray array = jsonResult.optJSONArray("productList");
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            GeneralGoods product = new GeneralGoods();
                            JSONObject jsonProduct = array.getJSONObject(i);
                            product.setSmallPic(jsonProduct.optString("smallPic"));
                            product.setTitle(jsonProduct.optString("title"));
                            // needMoney is kept as text, while needCoin and id are read with
                            // optInt, which yields 0 when the key is missing.
                            product.setMoney(jsonProduct.optString("needMoney"));
                            product.setCoin(jsonProduct.optInt("needCoin"));
                            product.setGid(jsonProduct.optInt("id"));
                            products.add(product);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Malformed JSON or a non-object array entry ends up here and gets the same toast
                // as a network failure.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                Log.i("《ProductTask》", "onPostExecute");
                e.printStackTrace();
            }
            // Runs after both success and parse failure, then frees the guard so the next refresh
            // can start a task.
            judgeEmpty();
            pt = null;
        }

    }
}
