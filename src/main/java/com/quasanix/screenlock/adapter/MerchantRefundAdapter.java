/*
 * Binds voucher orders to list rows and lets the merchant refund one after confirming. getView
 * writes an info text from the order and the first entry of its order number list, and picks the
 * state label, its color and the refund button's visibility from the order's own state. The refund
 * button stores its row in mPosition and opens the confirm dialog, whose buttons call back into
 * the same onClick. Confirming sends the refund request, and on success both state fields are set
 * to 2 and the list is redrawn.
 */
package com.quasanix.screenlock.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.MerchantRefundList;
import com.quasanix.screenlock.bean.VouchersOrderDetail;
import com.quasanix.screenlock.bean.VouchersOrderDetailList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

import java.util.List;

/**
 * 商家端：退款界面列表适配器
 */
public class MerchantRefundAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context						mContext;
	
	private List<VouchersOrderDetail>	mList;
	
	/**
	 * Shared text buffer, filled per row and emptied with setLength(0) before getView returns.
	 */
	private StringBuffer				sb	= new StringBuffer();
	
	/**
	 * The row whose refund awaits confirmation; set on the refund click and read on confirm.
	 */
	private int							mPosition;
	
	private ServerImpl					mServerImpl;
	
	private Settings					settings;
	
	private MessageDialog				msgDialog;
	
	private ProgressDialog				pd;
	
	public MerchantRefundAdapter(Activity activity, List<VouchersOrderDetail> list, ServerImpl serverImpl)
	{
		mContext = activity.getApplicationContext();
		
		mList = list;
		
		mServerImpl = serverImpl;
		
		settings = new Settings(mContext);
		
		msgDialog = new MessageDialog(activity);
		msgDialog.setNegativeButtonListener(this);
		msgDialog.setPositiveButtonListener(this);
		
		pd = new ProgressDialog(activity);
		pd.setMessage("提交中...");
		pd.setCanceledOnTouchOutside(false);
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
			convertView = View.inflate(mContext, R.layout.item_list_merchant_refund, null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		VouchersOrderDetail vouchersOrderDetail = mList.get(position);
		
		holder.pic.setImageURI(Uri.parse(vouchersOrderDetail.getSmallPic()));
		
		sb.append("订单号：").append(vouchersOrderDetail.getOrderNumber()).append("\n名称：")
				.append(vouchersOrderDetail.getVochersName());
		
		// Only the first entry of the order number list is read, so every shown order needs at
		// least one entry; states other than 0, 1 and 2 add no status line.
		switch (vouchersOrderDetail.getOrderNumList().get(0).getState())
		{
		case 0:
			sb.append("\n状态：未使用");
			break;
		case 1:
			sb.append("\n状态：已使用");
			break;
		case 2:
			sb.append("\n状态：已退款");
			break;
		}
		
		sb.append("\n数量：").append(vouchersOrderDetail.getCount());
		
		holder.info.setText(sb);
		
		holder.title.setText(vouchersOrderDetail.getTitle());
		
		holder.time.setText(vouchersOrderDetail.getCreateTime());
		
		// State 1 and any unlisted state both read as approved with the refund button shown, told
		// apart only by text color; state 2 hides the button with INVISIBLE, so it still keeps its
		// space in the row.
		switch (vouchersOrderDetail.getState())
		{
		case 1:
			holder.state.setText("审核通过");
			holder.state.setTextColor(0xffff4e49);
			holder.refund.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.state.setText("退款");
			holder.state.setTextColor(0xffff4e49);
			holder.refund.setVisibility(View.INVISIBLE);
			break;
		default:
			holder.state.setText("审核通过");
			holder.state.setTextColor(0xff888888);
			holder.refund.setVisibility(View.VISIBLE);
			break;
		}
		
		// Rewritten on each bind because recycled rows move to new positions.
		holder.refund.setTag(position);
		
		sb.setLength(0);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_refund:
			msgDialog.setMessage("您确定要退款？");
			msgDialog.show();
			
			mPosition = (Integer) v.getTag();
			
			break;
		case R.id.tv_negative:
			msgDialog.dismiss();
			
			break;
		case R.id.tv_positive:
			msgDialog.dismiss();
			
			pd.show();
			
			// Held as the object, not the index, so the success callback updates this order even
			// if mPosition changes meanwhile.
			final VouchersOrderDetail refundOrder = mList.get(mPosition);
			
			// Argument order here is uid, then eid, then the order number.
			mServerImpl.merchantVoucherRefund(settings.getUid(), settings.getUserInfo("eid"), mList
					.get(mPosition).getOrderNumber(),
					new ServerCallbackListener<MerchantRefundList>()
					{
						@Override
						public void onSuccess(MerchantRefundList data)
						{
							Toast.makeText(mContext, "退款成功", Toast.LENGTH_SHORT).show();
							
							pd.dismiss();
							
							// Both fields are set to 2 so the redraw shows refunded in both
							// places: the state column hides the refund button and the info text
							// reads refunded.
							refundOrder.setState(2);
							refundOrder.getOrderNumList().get(0).setState(2);
							
							notifyDataSetChanged();
						}
						
						@Override
						public void onFailure(String message)
						{
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							
							pd.dismiss();
						}
					});
			
			break;
		}
	}
	
	public class ViewHolder
	{
		SimpleDraweeView	pic;
		TextView			info, title, time, refund, state;
		
		public ViewHolder(View v)
		{
			pic = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
			info = (TextView) v.findViewById(R.id.tv_info);
			title = (TextView) v.findViewById(R.id.tv_title);
			time = (TextView) v.findViewById(R.id.tv_time);
			refund = (TextView) v.findViewById(R.id.tv_refund);
			state = (TextView) v.findViewById(R.id.tv_state);
			
			refund.setOnClickListener(MerchantRefundAdapter.this);
		}
	}
}
