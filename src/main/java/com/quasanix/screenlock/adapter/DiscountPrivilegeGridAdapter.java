/*
 * Fills a product grid with a picture, a name and a price line built from the product's money and
 * coin values. Each ViewHolder sizes its picture from the display metrics passed to the
 * constructor. getView builds the price text in one StringBuffer shared by all cells and reset
 * after each one.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Product;

import java.util.List;

public class DiscountPrivilegeGridAdapter extends BaseAdapter {

    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    private List<Product> mList;
    /**
     * Shared across getView calls, so it must be emptied after each cell.
     */
    private StringBuffer sb = new StringBuffer();

    public DiscountPrivilegeGridAdapter(Context context, DisplayMetrics displayMetrics, List<Product> list) {
        mContext = context;
        mDisplayMetrics = displayMetrics;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_discount_privilege, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = mList.get(position);
        holder.productPic.setImageURI(Uri.parse(product.getSmallPic()));
        holder.productName.setText(product.getProductName());
        // Money shows as "￥ m" and coin as "c银元", joined by "+" when both are present and not zero.
        // For example, money "9.9" and coin "100" give "￥ 9.9+100银元".
        String money = product.getNeedMoney();
        // Only the exact strings "0" and "0.0" count as zero money.
        boolean hasMoney = !TextUtils.isEmpty(money) && !"0".equals(money) && !"0.0".equals(money);
        if (hasMoney) {
            sb.append("￥ ").append(money);
        }
        String coin = product.getNeedCoin();
        if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
            if (hasMoney) {
                sb.append("+");
            }
            sb.append(coin).append("银元");
        }
        // "免费" is added only when money is empty, "0" or "0.0" and coin is empty or exactly
        // "0".
        if ((!hasMoney &&
                (TextUtils.isEmpty(coin) || (!TextUtils.isEmpty(coin) && "0".equals(coin))))) {
            // For example, money "0" with an empty coin value gives just "免费".
            sb.append("免费");
        }
        holder.productCoin.setText(sb);
        // Reset after setText so the next cell's price does not start with this one's text.
        sb.setLength(0);
        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView productPic;
        TextView productName;
        TextView productCoin;

        public ViewHolder(View view) {
            productPic = (SimpleDraweeView) view.findViewById(R.id.iv_product_pic);
            // Two columns share the screen width minus 60 dp; on a 1080 px screen at density 3
            // that is (1080 - 180) / 2 = 450 px.
            int width = (int) ((mDisplayMetrics.widthPixels - 60 * mDisplayMetrics.density) / 2);
            // The cast requires the picture's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) productPic.getLayoutParams();
            lp.width = width;
            // Height keeps a 1.32 ratio, so the 450 px example gives 340 px after truncation.
            lp.height = (int) (width / 1.32);
            productPic.setLayoutParams(lp);
            productName = (TextView) view.findViewById(R.id.tv_product_name);
            productCoin = (TextView) view.findViewById(R.id.tv_product_coin);
        }
    }
}
