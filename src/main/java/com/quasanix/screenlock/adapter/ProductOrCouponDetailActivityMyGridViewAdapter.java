/*
 * Binds a list of Product objects to grid cells that show a picture, a title and a price line.
 * getView gets a row from createItemView, which inflates a new one or reuses a recycled one, and
 * then fills it through getItemView. Every picture shares one LayoutParams sized from the screen
 * width in the constructor. The list starts empty and is replaced through setList.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductOrCouponDetailActivityMyGridViewAdapter extends
        BaseAdapter {

    private android.widget.LinearLayout.LayoutParams mLayoutParams;
    private Context mContext;
    private List<Product> mList;

    public ProductOrCouponDetailActivityMyGridViewAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Each picture is half the screen wide, with the height at 30/79 of the full width. On a
        // 1080 px screen this gives 540 × 410 px, because 32400 / 79 is cut to 410. Multiplying
        // before dividing keeps the integer result close to the exact ratio.
        mLayoutParams = new LinearLayout.LayoutParams(
                width / 2,
                width * 30 / 79);
    }

    /**
     * The adapter keeps the given list itself, and null gives a count of 0. Callers must call
     * notifyDataSetChanged after this.
     */
    public void setList(List<Product> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Product getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = createItemView(convertView, parent);
        Product item = getItem(position);
        getItemView(item, holder);

        return holder.convertView;
    }

    private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;

        // A recycled LinearLayout is not reused: a new cell is inflated in its place. Other
        // recycled views supply their holder from the tag.
        if (convertView == null || (convertView instanceof LinearLayout)) {
            // 1.成功加载view对象
            convertView = View.inflate(mContext, R.layout.item_list_activity_product_or_coupon_detail_gridview, null);

            // 2.创建ViewHolder对象
            holder = new ItemViewHolder();

            // 3.将view对象设置到holder里面
            convertView.setTag(holder);

            holder.convertView = convertView;

            // 4.holder找响应的孩子
            holder.item_sdv_pic = (SimpleDraweeView) convertView.findViewById(R.id.item_sdv_pic);
            holder.item_sdv_pic.setLayoutParams(mLayoutParams);
            holder.item_tv_title = (TextView) convertView.findViewById(R.id.item_tv_title);
            holder.item_tv_price = (TextView) convertView.findViewById(R.id.item_tv_price);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        return holder;
    }

    private void getItemView(Product product, ItemViewHolder holder) {
        // setImageURI is called only when the product has a picture path, so a reused cell with no
        // path keeps whatever picture it had.
        if (!TextUtils.isEmpty(product.getSmallPic())) {
            holder.item_sdv_pic.setImageURI(Uri.parse(product.getSmallPic()));
        }
        holder.item_tv_title.setText(product.getTitle());

        // Money and coins both arrive as text, and "0" counts the same as empty. Money "9.9" with
        // coin "100" gives "￥ 9.9+100银元", coin "100" alone gives "100银元", and both empty or "0"
        // gives "免费".
        StringBuilder sb = new StringBuilder();
        String money = product.getNeedMoney();
        if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
            sb.append("￥ ").append(money);
        }
        String coin = product.getNeedCoin();
        if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
            if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                sb.append("+");

            }
            sb.append(coin).append("银元");
        }
        // The free label appears only when neither money nor coin has a value other than empty or
        // "0". Any other coin text, such as "0.0", is shown as a coin amount instead.
        if ((TextUtils.isEmpty(money) || (!TextUtils.isEmpty(money) && "0".equals(money)))
                && (TextUtils.isEmpty(coin) || (!TextUtils.isEmpty(coin) && "0".equals(coin)))) {
            sb.append("免费");
        }
        holder.item_tv_price.setText(sb);
    }

    private class ItemViewHolder {
        View convertView;
        SimpleDraweeView item_sdv_pic;
        TextView item_tv_title;
        TextView item_tv_price;
    }
}
