/*
 * Binds messages to rows whose look depends on the adapter's message type, fixed at construction.
 * The system type shows a fixed icon and title with the message's title as text; every other type
 * picks an icon from the message's own type and shows sender name, message text and time.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Message;

import java.util.List;

/**
 * 我的消息：消息列表适配器
 */
public class MessageListAdapter extends BaseAdapter
{
	private Context		mContext;
	
	private List<Message>	mList;
	
	/**
	 * One of the MESSAGE_ constants; only MESSAGE_SYSTEM is checked, so the favorable and deal
	 * types render the same way.
	 */
	private int			mType;
	
	public final static int	MESSAGE_SYSTEM		= 1;
	
	public final static int	MESSAGE_FAVORABLE	= 2;
	
	public final static int	MESSAGE_DEAL		= 3;
	
	public MessageListAdapter(Context context, List<Message> list, int type)
	{
		mContext = context;
		
		mList = list;
		
		mType = type;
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
			convertView = View.inflate(mContext, R.layout.item_list_message_list, null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Message message = mList.get(position);
		
		switch (mType)
		{
		case MESSAGE_SYSTEM:
			holder.icon.setImageResource(R.drawable.ic_system_msg);
			
			holder.title.setText("秒趣多多");
			
			holder.msg.setText(message.getTitle());
			
			// mType stays fixed for the adapter, so every row takes this same branch and no
			// recycled row needs the time view shown again.
			holder.time.setVisibility(View.GONE);
			
			break;
		default:
			// Message type 15 uses the coupon icon, 16 the product icon, and any other value the
			// withdrawal icon.
			switch (message.getType())
			{
			case 15:
				holder.icon.setImageResource(R.drawable.ic_coupon_msg);
				break;
			case 16:
				holder.icon.setImageResource(R.drawable.ic_product_msg);
				break;
			default:
				holder.icon.setImageResource(R.drawable.ic_withdrawal_msg);
				break;
			}
			
			holder.title.setText(message.getEnterpriseName());
			
			holder.msg.setText(message.getMsg());
			
			holder.time.setText(message.getCreateTime());
			
			break;
		}
		
		return convertView;
	}
	
	public class ViewHolder
	{
		ImageView	icon;
		
		TextView	title, msg, time;
		
		public ViewHolder(View v)
		{
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			title = (TextView) v.findViewById(R.id.tv_title);
			msg = (TextView) v.findViewById(R.id.tv_msg);
			time = (TextView) v.findViewById(R.id.tv_time);
		}
	}
}
