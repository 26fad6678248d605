/*
 * Fills a three-column product grid, sizing each picture from the screen width and showing cash
 * and coin prices only when they are non-zero.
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
import com.quasanix.screenlock.bean.Goods;

import java.util.List;

/**
 * 更多商品界面：商品列表适配器
 */
public class MoreProductGridAdapter extends BaseAdapter
{
	private Context				mContext;
	
	private DisplayMetrics		mDisplayMetrics;
	
	private List<Goods>			mList;
	
	/**
	 * Reused for both price texts; cleared after each so the coin text does not start with the
	 * cash text.
	 */
	private StringBuffer		sb	= new StringBuffer();
	
	public MoreProductGridAdapter(Context context, DisplayMetrics displayMetrics, List<Goods> list)
	{
		mContext = context;
		
		mDisplayMetrics = displayMetrics;
		
		mList = list;
	}
	
	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_more_product,
					null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Goods goods = mList.get(position);
		
		holder.goodsPic.setImageURI(Uri.parse(goods.getPic()));
		
		holder.goodsTitle.setText(goods.getTitle());
		
		// With money 5 and coin 100 the cash text is the currency sign, 5 and a trailing +, and
		// the coin text is 100银元, so the two read as one combined price.
		if (goods.getNeedMoney() != 0)
		{
			holder.goodsMoney.setVisibility(View.VISIBLE);
			sb.append("\uffe5");
			sb.append(goods.getNeedMoney());
			
			if (goods.getNeedCoin() != 0)
			{
				sb.append("+");
			}
			
			holder.goodsMoney.setText(sb);
		}
		else
		{
			holder.goodsMoney.setVisibility(View.GONE);
		}
		
		// Cleared here so the coin text starts empty after the cash text was built.
		sb.setLength(0);
		
		if (goods.getNeedCoin() != 0)
		{
			holder.goodsCoin.setVisibility(View.VISIBLE);
			sb.append(goods.getNeedCoin());
			sb.append("银元");
			holder.goodsCoin.setText(sb);
		}
		else
		{
			holder.goodsCoin.setVisibility(View.GONE);
		}
		
		sb.setLength(0);
		
		return convertView;
	}
	
	public class ViewHolder
	{
		SimpleDraweeView goodsPic;
		TextView		 goodsTitle, goodsMoney, goodsCoin;
		
		public ViewHolder(View view)
		{
			goodsPic = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
			// Leaves 60dp of the screen width for gaps and splits the rest in three: at 1080
			// pixels and density 3 that is (1080 - 180) / 3 = 300 pixels.
			int width = (int) ((mDisplayMetrics.widthPixels - 60 * mDisplayMetrics.density) / 3.0);
			// The cast needs the picture's parent in the grid item layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) goodsPic
					.getLayoutParams();
			lp.width = width;
			// Height keeps a 1.32 width-to-height ratio: 300 / 1.32 truncates to 227 pixels.
			lp.height = (int) (width / 1.32);
			goodsPic.setLayoutParams(lp);
			
			goodsTitle = (TextView) view.findViewById(R.id.tv_title);
			
			goodsMoney = (TextView) view.findViewById(R.id.tv_money);
			
			goodsCoin = (TextView) view.findViewById(R.id.tv_coin);
		}
	}
}
