/*
 * Binds one list of order records to rows of the item_list_order layout, where mType (15, 16 or
 * 17) decides which order class each element is cast to and which branch fills the row. getView
 * reuses a recycled row through the ViewHolder stored in its tag, fills picture, name, type,
 * description, price and time from the order, and reads the order's state. A single switch shared
 * by all three kinds then turns that state into a status label. Each list element must be of the
 * class that mType expects, or the cast in getView throws ClassCastException.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.CouponOrder;
import com.quasanix.screenlock.bean.ProductOrder;
import com.quasanix.screenlock.bean.WithdrawalsOrder;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Set once in the constructor; only the values 15, 16 and 17 have a branch in getView. Any
     * other value fills no fields, so state stays 0 and the row shows only the "审核中" label.
     */
    private int mType;
    /**
     * The list is raw, so nothing checks element types until getView casts them for the current
     * mType.
     */
    private List mList;

    public OrderAdapter(Context context, List list, int type) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here, so a position outside the list throws from the list itself.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when nothing is recycled, and keeping child lookups in the tag, means a
        // reused row skips both the inflate and the findViewById calls.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_list_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The status switch below reads this value, so each branch must assign it from its order
        // before breaking.
        int state = 0;

        StringBuilder sb;

        // 15: coupon orders, 16: product orders, 17: withdrawal orders
        switch (mType) {
            case 15:
                CouponOrder couponOrder = (CouponOrder) mList.get(position);
                holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_store_normal, 0, R.drawable.ic_coupon_order, 0);

                // Order types outside 1 to 6 set no text, so a recycled row keeps the type label
                // it had before.
                switch (couponOrder.getOrderType()) {
                    case 1:
                        holder.type.setText("普通订单");
                        break;
                    case 2:
                        holder.type.setText("打折代金卷（刮刮乐）");
                        break;
                    case 3:
                        holder.type.setText("免费代金卷（挖矿）");
                        break;
                    case 4:
                        holder.type.setText("免费代金卷（大转盘）");
                        break;
                    case 5:
                        holder.type.setText("分享免费领取代金卷");
                        break;
                    case 6:
                        holder.type.setText("趣购产品");
                        break;
                    default:
                        break;
                }

                holder.pic.setImageURI(Uri.parse(couponOrder.getSmallPic()));
                holder.name.setText(couponOrder.getEnterpriseName());
                holder.intro.setText(couponOrder.getVochersName());
                sb = new StringBuilder();
                // Price text is built from up to two parts. For money "12" and coin 50 this gives
                // "￥ 12+50银元", for money "0" and coin 50 it gives "50银元", and for money "0" and
                // coin 0 it gives "免费". A money of "0" counts the same as no money.
                String money = couponOrder.getSimpleMoney();
                if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                int coin = couponOrder.getSimpleCoin();
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                        sb.append("+");

                    }
                    sb.append(coin).append("银元");
                }
                // The condition comes down to "no money and coin exactly 0". A negative coin with
                // no money matches none of the three checks and leaves the price empty.
                if ((TextUtils.isEmpty(money) || (!TextUtils.isEmpty(money) && "0".equals(money))) && coin == 0) {
                    sb.append("免费");
                }
                holder.price.setText(sb);
                holder.time.setText(couponOrder.getCreateTime());
                state = couponOrder.getState();
                break;
            case 16:
                ProductOrder productOrder = (ProductOrder) mList.get(position);

                holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_store_normal, 0, R.drawable.ic_product_order, 0);

                switch (productOrder.getOrderType()) {
                    case 1:
                        holder.type.setText("普通订单");
                        break;
                    case 2:
                        holder.type.setText("打折代金卷（刮刮乐）");
                        break;
                    case 3:
                        holder.type.setText("免费代金卷（挖矿）");
                        break;
                    case 4:
                        holder.type.setText("免费代金卷（大转盘）");
                        break;
                    case 5:
                        holder.type.setText("分享免费领取代金卷");
                        break;
                    default:
                        break;
                }
                // The first entry of getOrdetail() supplies both the picture and the product name,
                // so each product order needs at least one detail entry, or get(0) throws.
                holder.pic.setImageURI(Uri.parse(productOrder.getOrdetail().get(0).getSmallPic()));
                holder.name.setText(productOrder.getEnterpriseName());
                holder.intro.setText(productOrder.getOrdetail().get(0).getProductName());

                sb = new StringBuilder();
                // The money here is turned into text with String.valueOf and compared with "0.0",
                // the text that value gives for zero. A cost of 0 with 30 coins then shows "30银元",
                // and a cost of 0 with 0 coins shows "免费".
                String money1 = String.valueOf(productOrder.getCostMoney());
                if (!TextUtils.isEmpty(money1) && !"0.0".equals(money1)) {
                    sb.append("￥ ").append(money1);
                }
                int coin1 = productOrder.getCostCoin();
                if (coin1 > 0) {
                    if (!TextUtils.isEmpty(money1) && !"0.0".equals(money1)) {
                        sb.append("+");

                    }
                    sb.append(coin1).append("银元");
                }


                if ((TextUtils.isEmpty(money1) || (!TextUtils.isEmpty(money1) && "0.0".equals(money1))) && coin1 == 0) {
                    sb.append("免费");
                }

                holder.price.setText(sb);
                holder.time.setText(productOrder.getCreateTime());
                state = productOrder.getState();
                break;
            case 17:

                WithdrawalsOrder withdrawalsOrder = (WithdrawalsOrder) mList.get(position);
                holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_store_normal, 0, R.drawable.ic_withdrawal_order, 0);
                // Withdrawal orders have no order type, so the type label is hidden here. No
                // branch in this method sets it visible again.
                holder.type.setVisibility(View.GONE);
                holder.pic.setImageURI(Uri.parse(withdrawalsOrder.getSmallPic()));
                holder.name.setText("示例公司");
                holder.intro.setText(withdrawalsOrder.getTitle());
                // The price for withdrawals is the cost alone, shown after "￥" with no coin part
                // and no check for zero.
                holder.price.setText("￥" + withdrawalsOrder.getCostMoney());
                holder.time.setText(withdrawalsOrder.getCreateTime());
                state = withdrawalsOrder.getState();

                // The rule is added to the state view's existing params object, which lines its
                // bottom up with the picture, and setLayoutParams is not called afterwards.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.state.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_pic);
                break;
        }

        // The same state codes apply to all three order kinds. A code outside 0 to 6 sets no text,
        // so a recycled row keeps its previous status.
        switch (state) {
            case 0:
                holder.state.setText("审核中");
                break;
            case 1:
                holder.state.setText("审核通过");
                break;
            case 2:
                holder.state.setText("审核不通过");
                break;
            case 3:
                holder.state.setText("退款");
                break;
            case 4:
                holder.state.setText("配送成功");
                break;
            case 5:
                holder.state.setText("配送中");
                break;
            case 6:
                holder.state.setText("未付款");
                break;
        }

        return convertView;
    }


    /**
     * Created once per inflated row and kept in the row's tag, so getView looks up the child views
     * only at inflation.
     */
    public class ViewHolder {
        SimpleDraweeView pic;
        TextView name;
        TextView type;
        TextView intro;
        TextView price;
        TextView time;
        TextView state;

        public ViewHolder(View v) {
            pic = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
            name = (TextView) v.findViewById(R.id.tv_name);
            type = (TextView) v.findViewById(R.id.tv_type);
            intro = (TextView) v.findViewById(R.id.tv_intro);
            price = (TextView) v.findViewById(R.id.tv_price);
            time = (TextView) v.findViewById(R.id.tv_time);
            state = (TextView) v.findViewById(R.id.tv_state);
        }
    }
}
