/*
 * Fills a grid of answer entries, each with a picture, a name and a reward line that reads
 * "答题即可获得" followed by the coin count and "银元". The reward line comes from one StringBuffer held
 * by the adapter: getView appends the entry's coins, sets the text, then cuts the buffer back to
 * its 6-character prefix. Each ViewHolder sizes its picture from the DisplayMetrics passed into
 * the constructor, so two pictures plus 60dp of spacing fill the screen width.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.HomeAnswer;

import java.util.List;

public class ProblemGridAdapter extends BaseAdapter{
    private Context mContext;
    private List<HomeAnswer> mList;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Shared by every getView call. Its starting text is exactly 6 characters, which is the length
     * that setLength(6) in getView cuts it back to.
     */
    private StringBuffer sb = new StringBuffer("答题即可获得");

    public ProblemGridAdapter(Context context,DisplayMetrics displayMetrics, List<HomeAnswer> list) {
        this.mContext = context;
        this.mDisplayMetrics = displayMetrics;
        this.mList = list;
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
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_problem,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeAnswer entity = mList.get(position);

        holder.problemPic.setImageURI(Uri.parse(entity.getQuadranglePic()));
        holder.problemName.setText(entity.getEntName());
        // For an entry with 20 coins, the buffer becomes "答题即可获得20银元" and is set as the text. It
        // is then cut back to the prefix so the next call starts clean. This depends on getView
        // calls running one after another.
        sb.append(entity.getCoin());
        sb.append("银元");
        holder.problemCoin.setText(sb);
        // trim back to the fixed prefix for the next item
        sb.setLength(6);

        return convertView;
    }

    public class ViewHolder{
        SimpleDraweeView problemPic;
        TextView problemName;
        TextView problemCoin;

        public ViewHolder(View view) {
            problemPic = (SimpleDraweeView) view.findViewById(R.id.iv_problem_pic);
            // Two columns share the screen width minus 60dp. At 1080 px wide and density 3 this is
            // (1080 - 180) / 2 = 450 px, and the height is 450 / 1.19, cut to 378 px.
            int widthPixel = (int) ((mDisplayMetrics.widthPixels - 60 * mDisplayMetrics.density) / 2.0);
            // The cast needs the picture's parent in item_grid_problem to be a RelativeLayout, or
            // it throws ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) problemPic.getLayoutParams();
            lp.width = widthPixel;
            lp.height = (int) (widthPixel / 1.19f);
            problemPic.setLayoutParams(lp);

            problemName = (TextView) view.findViewById(R.id.tv_problem_name);
            problemCoin = (TextView) view.findViewById(R.id.tv_problem_coin);
        }
    }
}
