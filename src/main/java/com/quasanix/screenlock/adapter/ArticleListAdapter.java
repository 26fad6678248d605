/*
 * Binds a list of Article objects to rows of a cover picture and a title, reusing recycled rows
 * through a ViewHolder stored in the view's tag. The holder is built once per inflated row, so the
 * fixed cover ratio is set only then, and getView only rebinds the URI and the title.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Article;

import java.util.List;

/**
 * 导购文章列表适配器：封面图加标题
 */
public class ArticleListAdapter extends BaseAdapter {

	private Context mContext;

	private List<Article> mList;

	public ArticleListAdapter(Context context, List<Article> list) {
		mContext = context;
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
			convertView = View.inflate(mContext, R.layout.item_list_article, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Article article = mList.get(position);
		// The cover URI is parsed from the article's string each time the row is bound, so a
		// recycled row switches to this article's picture.
		holder.pic.setImageURI(Uri.parse(article.getCoverPic()));
		holder.title.setText(article.getTitle());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView pic;
		TextView title;

		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
			title = (TextView) v.findViewById(R.id.tv_title);
			// The cover is shown at full width, twice as wide as high.
			pic.setAspectRatio(2.0f);
		}
	}
}
