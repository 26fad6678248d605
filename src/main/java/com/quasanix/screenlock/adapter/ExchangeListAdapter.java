/*
 * Renders goods rows in one of three modes fixed at construction: coupon exchange, product
 * purchase, or cash withdrawal. Each row shows an image, title, rating and intro, plus a styled
 * action button and a price label built in one StringBuffer reused across rows. In the first two
 * modes the label combines a money part and a coin part and falls back to 免费 when both are zero.
 * Withdrawal rows show only a two-decimal cash amount.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Goods;

import java.text.DecimalFormat;
import java.util.List;

public class ExchangeListAdapter extends BaseAdapter {
    /**
     * Mode values passed as the constructor's type; FavoriteAdapter reads them too.
     */
    public static final int EXCHANGE_COUPON = 15;
    public static final int EXCHANGE_PRODUCT = 16;
    public static final int EXCHANGE_WITHDRAWAL = 17;

    private Context mContext;
    private List<Goods> mList;
    private int mType;
    /**
     * Created only in withdrawal mode, and only that switch branch uses it.
     */
    private DecimalFormat mDecimalFormat;
    /**
     * Scratch buffer for the price label; getView empties it after each row, so it holds nothing
     * between calls.
     */
    private StringBuffer sb = new StringBuffer();

    public ExchangeListAdapter(Context context, List<Goods> list, int type) {
        mContext = context;
        mList = list;
        mType = type;
        if (mType == EXCHANGE_WITHDRAWAL) {
            mDecimalFormat = new DecimalFormat("0.00");
        }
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_list_frgment_exchange_product_vertical, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods goods = mList.get(position);
        // Falls back to the full picture when no small one is set.
        if (!TextUtils.isEmpty(goods.getSmallPic())) {
            holder.pic.setImageURI(Uri.parse(goods.getSmallPic()));
        } else {
            holder.pic.setImageURI(Uri.parse(goods.getPic()));
        }

        holder.title.setText(goods.getTitle());
        holder.star.setRating(goods.getStar());
        holder.content.setText(goods.getIntro());
        switch (mType) {
            case EXCHANGE_COUPON:
                holder.toggle.setText("兑换");
                holder.toggle.setTextColor(0xFFF98700);
                holder.toggle.setBackgroundResource(R.drawable.shape_exchange_coupon);
                // Money counts as absent when its string form is "0.0". For example, money 12.5
                // with 300 coins gives "￥ 12.5+300银元", coins alone give "300银元", and both zero
                // give "免费".
                String money = String.valueOf(goods.getNeedMoney());
                if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                int coin = goods.getNeedCoin();
                // Only a positive coin count is shown, and the + separator needs a shown money
                // part. The free test below checks coin != 0, so a negative coin count with no
                // money leaves the label empty.
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                // The then-branch is empty because the label already has content; only the
                // all-zero case appends 免费.
                if (!(TextUtils.isEmpty(money) || ("0.0".equals(money))) || coin != 0) {

                } else {
                    sb.append("免费");
                }
                break;

            case EXCHANGE_PRODUCT:
                holder.toggle.setText("换购");
                holder.toggle.setTextColor(0xFFF84E4E);
                holder.toggle.setBackgroundResource(R.drawable.shape_exchange_product);
                money = String.valueOf(goods.getNeedMoney());
                if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                coin = goods.getNeedCoin();
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                if (!(TextUtils.isEmpty(money) || ("0.0".equals(money))) || coin != 0) {

                } else {
                    sb.append("免费");
                }
                break;

            case EXCHANGE_WITHDRAWAL:
                holder.toggle.setText("提现");
                holder.toggle.setTextColor(0xFFF84E4E);
                holder.toggle.setBackgroundResource(R.drawable.shape_exchange_product);
                // There is no space after ￥ here; an amount of 5 shows as "￥5.00".
                sb.append("￥");
                sb.append((mDecimalFormat.format(goods.getNeedMoney())));
                break;
        }
        // Any other mode leaves the button as it was and sets an empty label.
        holder.coin.setText(sb);
        // Cleared only after setText so the next row starts from an empty buffer.
        sb.setLength(0);
        return convertView;
    }

    /**
     * Looks up the six bound child views once per inflated row.
     */
    public class ViewHolder {
        SimpleDraweeView pic;
        TextView title;
        RatingBar star;
        TextView content;
        TextView coin;
        TextView toggle;

        public ViewHolder(View v) {
            pic = (SimpleDraweeView) v.findViewById(R.id.sdv_small);
            title = (TextView) v.findViewById(R.id.tv_title);
            star = (RatingBar) v.findViewById(R.id.rb_star);
            content = (TextView) v.findViewById(R.id.tv_content);
            coin = (TextView) v.findViewById(R.id.tv_coin);
            toggle = (TextView) v.findViewById(R.id.tv_toggle);
        }
    }
}
