/*
 * Shows a paged list of vouchers fetched from a server. Each CashCouponTask posts a start/end
 * range as JSON, shows a progress dialog while it runs, then parses the returned voucherList into
 * GeneralGoods and either replaces or extends the coupons list that the adapter reads. The task
 * field acts as a busy flag: a new fetch starts only while it is null, and the task clears it when
 * it finishes. hasMore and isRefresh are set before each fetch and decide whether another page may
 * be requested and whether results replace or extend the list. Tapping a row opens
 * CouponDetailActivity2 with that voucher's gid and intro.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代金券Fragment-CashCouponFragment
 */
public class ExchangeCouponFragment extends ExchangeBaseFragment {
    /**
     * Application context taken in onViewCreated; it is used for toasts, row inflation and the
     * detail intent, so none of those work before the view is created.
     */
    private Context context;
    private Adapter adapter;// listView数据适配器
    /**
     * Shared by the adapter and onPostExecute, both of which run on the main thread; it grows by
     * one page per load and is cleared only on a successful refresh that returns items.
     */
    private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();// 存放代金券的集合
    /**
     * Non-null while a fetch runs; each starter checks it for null, so only one fetch runs at a
     * time.
     */
    private CashCouponTask task;// 代金券任务
    private ImageLoader loader;// 图片加载工具
    /**
     * 全局标志位
     */
    private boolean hasMore = true;// 是否有更多数据 是
    /**
     * Read by doInBackground to choose the start index and by onPostExecute to decide whether to
     * clear the list first.
     */
    private boolean isRefresh = true;// 刷新动作 是

    /**
     * listView的createAdapter方法 使子类有机会加入自己的适配器
     *
     * @return 适配器
     */
    @Override
    public ListAdapter onCreateAdapter() {
        adapter = new Adapter();
        return adapter;
    }

    /**
     * Fragment的onViewCreated方法
     *
     * @param view 视图
     * @param savedInstanceState 绑定
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = ExchangeCouponFragment.this.getActivity().getApplicationContext();
        loader = ImageLoader.getInstance();// 初始化图片加载工具
        // 执行代金券获取任务
        if (task == null && hasMore) {
            // The first load runs with isRefresh still at its initial true, so it requests items 1
            // to 10.
            AsyncTaskCompat.executeParallel(task = new CashCouponTask());
        }
    }

    @Override
    public void onDestroyView() {
        if (task != null) {
            // A cancelled task does not reach onPostExecute, so its dialog is dismissed here and
            // task is cleared, letting the next onViewCreated start a fresh load.
            task.cancel(true);
            if (task.pd != null && task.pd.isShowing())
                task.pd.dismiss();
            task.pd = null;
            task = null;
        }
        super.onDestroyView();
    }

    /**
     * 列表滚动到最底部触发
     *
     * @param listView 列表
     */
    @Override
    protected void onScrollEnd(ListView listView) {
        if (task == null && hasMore) {
            // Marks this as a load, so doInBackground computes start from the current row count
            // instead of 1.
            isRefresh = false;// 不是刷新 是加载
            // 执行代金券获取任务
            AsyncTaskCompat.executeParallel(task = new CashCouponTask());
        }
    }

    /**
     * 刷新动作触发
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh that arrives while a fetch runs is dropped, and only the pull indicator is
        // stopped.
        if (task == null) {
            // hasMore is reset so that a refresh can load again after an empty page ended paging.
            this.hasMore = true;
            this.isRefresh = true;
            // 执行代金券获取任务
            AsyncTaskCompat.executeParallel(task = new CashCouponTask());
        } else {
            stopRefresh();
        }
    }

    /**
     * 子条目点击触发
     *
     * @param parent 列表
     * @param view 点击的视图
     * @param position 点击条目的位置
     * @param id 条目id
     */
    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        if (position > -1) {
            Intent intent = new Intent(context, CouponDetailActivity2.class);
            // The position is used directly as the list index, so the list must have no header
            // rows shifting positions.
            intent.putExtra("vid", adapter.getItem(position).getGid());
            intent.putExtra("title", adapter.getItem(position).getIntro());
            intent.putExtra("store", true);
            startActivity(intent);
        }
    }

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
            getItemView(getItem(position), holder);
            return holder.convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return super.areAllItemsEnabled();
        }
    }

    /**
     * A recycled row already carries its ViewHolder as a tag; only a new row is inflated and gets
     * its child views looked up.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exchange_cashcoupon, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            // 赋予父容器
            holder.convertView = convertView;
            // 初始化变量
            holder.siv = (ImageView) convertView.findViewById(R.id.siv);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.intro = (TextView) convertView.findViewById(R.id.intro);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    private void getItemView(GeneralGoods coupon, ViewHolder holder) {
        // 加载图片
        loader.displayImage(coupon.getSmallPic(), holder.siv);
        // 调整标题控件数据
        holder.title.setText(coupon.getTitle());
        // 调整兑换价格控件数据
        holder.price.setText(new StringBuilder(getString(R.string.exchange_needCoin)).append(coupon.getCoin()).append("个").toString());
        // 调整介绍控件数据
        holder.intro.setText(coupon.getIntro());
    }

    private class ViewHolder {
        View convertView;
        ImageView siv;// 图片ImageView
        TextView title;// 标题
        TextView price;// 价格
        TextView intro;// 介绍
    }

    /**
     * 代金券任务 异步获取代金券数据
     */
    private class CashCouponTask extends AsyncTask<Object, Object, String> {
        /**
         * Shown in onPreExecute and dismissed either in onPostExecute or, for a cancelled task, in
         * onDestroyView.
         */
        private ProgressDialog pd;

        /**
         * 任务请求前
         */
        @Override
        protected void onPreExecute() {
            // The dialog needs the hosting activity, so the task must start while the fragment is
            // attached.
            pd = new ProgressDialog(ExchangeCouponFragment.this.getActivity());
            pd.setMessage("列表加载中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * 任务请求中
         */
        @Override
        protected String doInBackground(Object... object) {
            int start, end;// 设置列表项范围
            JSONObject jsonPost = new JSONObject();
            try {
                // 设置列表项范围开头变量start
                if (isRefresh) {// 如果是刷新范围变量为1
                    start = 1;
                } else {// 否则
                    // 获取当前适配器当中的条目数量
                    int count = ExchangeCouponFragment.this.adapter.getCount();
                    if (count == 0) {// 如果条目数值为空
                        start = 1;// 范围变量设置为1
                    } else {// 否则设置范围变量为条目数量+1
                        start = count + 1;
                    }
                }
                // Pages are 10 items, 1-based and inclusive: a refresh asks for 1 to 10, and with
                // 20 rows loaded a load asks for 21 to 30.
                end = start + 9;// 设置终点变量 起点变量+每页10条-1
                jsonPost.put("start", start);
                jsonPost.put("end", end);
            } catch (Exception e) {
                Log.i("《CashCouponTask》", "doInBackground");
                e.printStackTrace();
                // A failure while building the request returns null, which onPostExecute reports
                // as a network failure.
                return null;
            }
            return HttpUtil.postJSON("https://www.lockserver.example/screensec/api/vouchers/voucherList", jsonPost);
        }

        /**
         * 代金券任务完成后
         */
        @Override
        protected void onPostExecute(String result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // Called on every finish, so the pull indicator ends whether this was a refresh or a
            // load.
            stopRefresh();
            if (result == null) {
                Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
                // Clearing task lets the user retry with the same flags.
                task = null;
            } else {
                try {
                    // Json解析
                    JSONObject jsonResult = new JSONObject(result);
                    // A missing result field falls back to a non-success value; any non-success
                    // reply leaves the list unchanged and shows no message.
                    String r = jsonResult.optString("result", "null");// 获取结果
                    if ("success".equals(r)) {// 成功
                        JSONArray array = jsonResult.optJSONArray("voucherList");
                        // An empty page keeps the rows already shown, even on a refresh, because
                        // the clear happens only when items arrive.
                        if (array == null || array.length() == 0) {// 如果无更多数据
                            hasMore = false;// 全局标志位 是否有更多数据 否
                            Toast.makeText(context, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
                        } else {
                            // Clearing just before adding makes a refresh replace the list with
                            // the new first page.
                            if (isRefresh) {// 如果是刷新，列表项集合清空
                                coupons.clear();
                            }
                            // 数据解析
                            GeneralGoods item;// 单位对象
                            JSONObject jsonObj;// 单位Json对象
                            for (int i = 0; i < array.length(); i++) {
                                item = new GeneralGoods();
                                jsonObj = array.getJSONObject(i);
                                item.setSmallPic(jsonObj.optString("smallPic"));
                                item.setTitle(jsonObj.optString("enterpriseName"));
                                // A missing needCoin becomes 0, and a missing vid also becomes 0
                                // through optInt.
                                item.setCoin(jsonObj.optInt("needCoin", 0));
                                item.setIntro(jsonObj.optString("title"));
                                item.setVochersName(jsonObj.optString("vochersName"));
                                item.setGid(jsonObj.optInt("vid"));
                                coupons.add(item);
                            }
                            adapter.notifyDataSetChanged();// 适配器更新数据
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply shows the same message as a failed request, and task is
                    // still cleared below.
                    Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《CashCouponTask》", "onPostExecute");
                    e.printStackTrace();
                }
                task = null;// 任务置空
            }
        }

    }
}
