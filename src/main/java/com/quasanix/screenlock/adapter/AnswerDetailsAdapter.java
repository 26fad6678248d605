/*
 * Binds a list of AnswerDetails entries to rows inflated from one layout, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each row shows the entry's text and picture when
 * they are present. The picture is loaded through a Fresco controller whose listener resizes the
 * view to the image's real proportions once the image arrives.
 */
package com.quasanix.screenlock.adapter;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.AnswerDetails;

import java.util.List;

/**
 * 赚取详情：广告内容列表适配器，每条是一段文字和/或一张图片
 */
public class AnswerDetailsAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<AnswerDetails> mList;

    public AnswerDetailsAdapter(Activity activity, List<AnswerDetails> list) {
        mActivity = activity;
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
        // A new row is inflated and given its holder only when the list offers none to recycle; a
        // recycled row brings back the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_list_answer_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AnswerDetails answerDetails = mList.get(position);
        // An entry may carry only text or only a picture; the missing part is hidden.
        if (TextUtils.isEmpty(answerDetails.getText())) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(answerDetails.getText());
        }
        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous entry left.
        if (TextUtils.isEmpty(answerDetails.getPic())) {
            holder.pic.setVisibility(View.GONE);
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            // The final local lets the listener below reach this row's view. Passing the row's old
            // controller to the builder lets Fresco reuse it when the row is recycled.
            final SimpleDraweeView pic = holder.pic;
            // Resetting to 2:1 first clears the ratio a recycled row took from its previous
            // picture, so the placeholder does not take another image's shape.
            pic.setAspectRatio(2.0f);
            // The picture keeps its own width:height once loaded, at full row width.
            pic.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(answerDetails.getPic()))
                    .setOldController(pic.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // The height check avoids dividing by zero. For example, an 800×400
                            // image gives a ratio of 2.0, and a 600×900 image gives about 0.67,
                            // which makes the view taller than it is wide.
                            if (imageInfo != null && imageInfo.getHeight() > 0) {
                                pic.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }
                        }
                    })
                    .build());
        }
        return convertView;
    }

    public class ViewHolder {
        TextView text;
        SimpleDraweeView pic;

        public ViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.tv_text);
            pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
            // Until the picture is loaded it is shown 2:1.
            pic.setAspectRatio(2.0f);
        }
    }
}
