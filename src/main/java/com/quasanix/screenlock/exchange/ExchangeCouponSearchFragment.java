/*
 * Shows voucher search results that its owner supplies instead of fetching them itself. The owner
 * pushes a list through setCoupons, which also sets whether loading more is allowed, stops the
 * refresh indicator, redraws the rows and toggles the empty text. Pull-to-refresh and load-more
 * gestures are passed on to the OnRefreshLoadListener; if none is set or it declines, the
 * indicator stops right away. The view is inflated once and kept in parentView, so a recreated
 * view reuses the same XListView and adapter. Rows are built the same way as in the voucher list,
 * and tapping a row opens CouponDetailActivity2.
 */
package com.quasanix.screenlock.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 代金券搜索Fragment-CouponSearchFragment
 */
public class ExchangeCouponSearchFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Null until setCoupons is first called; the adapter then counts zero rows. The list is stored
     * as given, so the owner's later changes to it show up on the next redraw.
     */
    private List<GeneralGoods> coupons;// 存放代金券的集合
    private XListView xListView;
    private Adapter adapter;// listView数据适配器
    private ImageLoader loader;// 图片加载工具
    private View parentView;
    private TextView emptyText;
    // 刷新、加载器
    private ExchangeProductSearchFragment.OnRefreshLoadListener refreshLoadListener;

    public ExchangeCouponSearchFragment() {
        // Taken in the constructor, so rows can load images even before onCreateView runs.
        loader = ImageLoader.getInstance();
    }

    /**
     * Fragment的onCreateView方法
     *
     * @param container 视图父容器
     * @param savedInstanceState 绑定
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call; later calls return the cached view, so
        // context, the adapter and the listeners are set just once.
        if (parentView == null) {
            context = ExchangeCouponSearchFragment.this.getActivity().getApplicationContext();
            parentView = inflater.inflate(R.layout.fragment_favorites2, null);
            xListView = (XListView) parentView.findViewById(R.id.xListView);
            emptyText = (TextView) parentView.findViewById(R.id.empty_text);
            emptyText.setText("没有搜索到代金券");
            adapter = new Adapter();
            xListView.setAdapter(adapter);
            //允许刷新
            xListView.setPullRefreshEnable(true);
            // Load-more stays off until setCoupons enables it for a result set that can grow.
            xListView.setPullLoadEnable(false);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);

        }
        return parentView;
    }


    /**
     * 设置刷新加载器
     */
    public void setOnRefreshLoadListener(ExchangeProductSearchFragment.OnRefreshLoadListener listener) {
        this.refreshLoadListener = listener;
    }

    /**
     * 设置代金券数据
     */
    public void setCoupons(List<GeneralGoods> coupons, boolean isCanMore) {
        // xListView is used right away, so this must not be called before onCreateView, and a null
        // list would fail in judgeEmpty.
        this.coupons = coupons;
        xListView.setPullLoadEnable(isCanMore);// 是否允许加载更多
        xListView.stopRefresh();
        adapter.notifyDataSetChanged();
        judgeEmpty();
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
     * 条目点击触发
     *
     * @param parent   列表
     * @param view     当前视图
     * @param position 位置（含列表头）
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header as position 0, so position 1 maps to list index 0, and taps
        // on the header are ignored.
        if (position > 0) {
            Intent intent = new Intent(context, CouponDetailActivity2.class);
            intent.putExtra("vid", adapter.getItem(position - 1).getGid());//id
            intent.putExtra("title", adapter.getItem(position - 1).getIntro());//名称
            intent.putExtra("store",true);
            startActivity(intent);
        }
    }


    private void judgeEmpty() {
        // Runs after each setCoupons, so the empty text appears only when a delivered list has no
        // items.
        if (coupons.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * XListView 刷新触发
     */
    @Override
    public void onRefresh() {
        // Fetching is left to the owner. The list changes only when the owner calls setCoupons,
        // and that call also stops the indicator; a declined refresh stops it at once.
        if (refreshLoadListener == null || !refreshLoadListener.onRefresh()) {
            xListView.stopRefresh();
        }
        // 获取当前系统时间
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    /**
     * XListView 加载触发
     */
    @Override
    public void onLoadMore() {
        // A missing listener, or one that returns false, ends the footer's loading state at once;
        // otherwise it stays active while the owner loads.
        if (refreshLoadListener == null || !refreshLoadListener.onLoad()) {
            xListView.stopLoadMore();
        }
    }
}
