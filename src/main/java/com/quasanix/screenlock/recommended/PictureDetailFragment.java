/*
 * Shows a scrolling list of images whose URLs arrive as a JSONArray through setImages, loading
 * each with the shared ImageLoader. The adapter reads the images field directly, so setImages only
 * swaps the array and calls notifyDataSetChanged. setImages uses emptyText, adapter and xListView,
 * so it only works after onCreateView has built them. The footer is added the first time a
 * non-empty array arrives.
 */
package com.quasanix.screenlock.recommended;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

@SuppressLint("InflateParams")
public class PictureDetailFragment extends Fragment {

    /**
     * Inflated once and returned again on later onCreateView calls.
     */
    private View view;
    private TextView emptyText;
    private XListView xListView;
    private JSONArray images;
    private Adapter adapter;
    private ImageLoader loader;
    private View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            loader = ImageLoader.getInstance();
            view = inflater.inflate(R.layout.fragment_favorites2, null);
            emptyText = (TextView) view.findViewById(R.id.empty_text);
            xListView = (XListView) view.findViewById(R.id.xListView);
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(false);
            emptyText.setText("还没有图文详情噢");
            xListView.setAdapter(adapter = new Adapter());

            // Before setImages has supplied any images, the empty text is shown.
            if (images == null || images.length() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * A null or empty array only shows the empty text and keeps the previously set array in the
     * adapter.
     */
    public void setImages(JSONArray images) {
        if (images == null || images.length() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            this.images = images;
            adapter.notifyDataSetChanged();
            // footerView stays set after the first non-empty call, so repeated calls add the
            // footer only once.
            if (footerView == null) {
                footerView = View.inflate(getActivity(), R.layout.fragment_picture_detail_footer, null);
                xListView.addFooterView(footerView);
            }
        }
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images == null ? 0 : images.length();
        }

        @Override
        public String getItem(int position) {
            return images.optString(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder v = createItemView(convertView, parent);
            getItemView(getItem(position), v);
            return v.convertView;
        }
    }

    /**
     * New views are inflated with their holder stored as the tag; recycled views return that
     * stored holder, whose convertView is what getView returns.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            view = View.inflate(getActivity(), R.layout.fragment_recommended_detail_picture_item, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.convertView = view;
            viewHolder.iv_picture_item = (ImageView) view.findViewById(R.id.iv_picture_item);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return viewHolder;
    }

    /**
     * The string from the array is passed to ImageLoader as the image URI.
     */
    private void getItemView(String image, ViewHolder v) {
        loader.displayImage(image, v.iv_picture_item);
    }

    private class ViewHolder {
        View convertView;
        ImageView iv_picture_item;
    }
}
