/*
 * Lists answer entries as rows with a picture, an enterprise name and a favourite toggle, and
 * sends favourite changes to the server. getView fills a row and stores the row position on the
 * toggle icon. Every ViewHolder registers the adapter itself as that icon's click listener, so
 * onClick reads the position back and calls add or delete on the ServerImpl. On success it flips
 * the item's shopFav flag and redraws. One ProgressDialog, built in the constructor, is shown
 * before each request and dismissed in both callbacks.
 */
package com.quasanix.screenlock.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Answer;
import com.quasanix.screenlock.bean.AnswerList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;

import java.util.List;

public class AnswerListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Answer> mList;
    private ProgressDialog pd;
    private ServerImpl mServerImpl;
    private Settings settings;

    public AnswerListAdapter(Context context, List<Answer> list, ServerImpl serverImpl) {
        mContext = context;
        mList = list;
        mServerImpl = serverImpl;
        // The dialog is created once per adapter and reused for every request; it cannot be
        // dismissed by touching outside, so it stays up until a callback runs.
        pd = new ProgressDialog(mContext);
        settings = new Settings(context);
        pd.setMessage("提交中...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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
            convertView = View.inflate(mContext, R.layout.item_list_answer_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Answer answer = mList.get(position);
        holder.background.setImageURI(Uri.parse(answer.getQuestionsPic()));
        holder.title.setText(answer.getEntName());
        // shopFav 1 shows the collected icon and 2 the uncollected one; only these two values
        // change the icon.
        switch (answer.getShopFav()) {
            case 1:
                holder.collect.setImageResource(R.drawable.btn_collected);
                break;
            case 2:
                holder.collect.setImageResource(R.drawable.btn_collect);
                break;
        }
        // Storing the position here is what lets onClick find the item for this icon, even after
        // the row view is recycled for another position.
        holder.collect.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is an Integer position, unboxed here before the id is checked.
        final int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.iv_collect:
                // The current flag picks the request: 1 deletes the favourite, 2 adds it.
                switch (mList.get(position).getShopFav()) {
                    case 1://取消收藏
                        pd.show();
                        mServerImpl.delShopFavorite(settings.getUid(), mList.get(position).getEid(), new ServerCallbackListener<AnswerList>() {
                            @Override
                            public void onSuccess(AnswerList data) {
                                Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                // The flag changes only after the server confirms, so a failed
                                // request leaves both the item and its icon as they were.
                                mList.get(position).setShopFav(2);
                                notifyDataSetChanged();
                                pd.dismiss();
                            }

                            @Override
                            public void onFailure(String message) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        });
                        break;
                    case 2://收藏
                        pd.show();
                        mServerImpl.addShopFavorite(settings.getUid(), mList.get(position).getEid(), new ServerCallbackListener<AnswerList>() {
                            @Override
                            public void onSuccess(AnswerList data) {
                                Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                                mList.get(position).setShopFav(1);
                                notifyDataSetChanged();
                                pd.dismiss();
                            }

                            @Override
                            public void onFailure(String message) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        });
                        break;
                }
                break;
        }
    }

    public class ViewHolder {
        SimpleDraweeView background;
        TextView title;
        TextView name;
        ImageView collect;

        public ViewHolder(View v) {
            background = (SimpleDraweeView) v.findViewById(R.id.iv_background);
            title = (TextView) v.findViewById(R.id.tv_title);
            name = (TextView) v.findViewById(R.id.tv_name);
            collect = (ImageView) v.findViewById(R.id.iv_collect);
            // Fresco sizes the picture as width divided by 2.96, e.g. a 592 px wide row gets a 200
            // px tall image.
            background.setAspectRatio(2.96f);
            collect.setOnClickListener(AnswerListAdapter.this);
        }
    }
}
