/*
 * Binds merchant orders to list rows and drives the two row actions, dispatching and refunding,
 * through one shared click handler. getView fills each row's summary text and shows or hides the
 * two buttons by order state, tagging both with the row position. A button click records that
 * position and the action in mPosition and mButton and opens the confirm dialog, whose buttons
 * route back into the same onClick. Confirming calls the server with the order number; on success
 * the row's state is changed locally and the list is redrawn, so the buttons update without
 * reloading.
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
import com.quasanix.screenlock.bean.MerchantOrder;
import com.quasanix.screenlock.bean.MerchantOrderList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

import java.util.List;

/**
 * 商家端：配送界面列表适配器
 */
public class MerchantDistributionAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Application context, used for inflating rows and showing toasts; the dialogs below are built
	 * on the activity itself because a dialog needs an activity window.
	 */
	private Context			mContext;
	
	private List<MerchantOrder>	mList;
	
	/**
	 * One buffer reused by every getView call: each bind appends the row text and clears it with
	 * setLength(0) at the end, so text never carries over between rows.
	 */
	private StringBuffer	sb	= new StringBuffer();
	
	/**
	 * Remember which row and which action the confirm dialog is for: mButton 0 is distribution, 1
	 * is refund. Both are set on a row button click and read again on confirm.
	 */
	private int				mPosition, mButton;
	
	private ServerImpl		mServerImpl;
	
	private Settings		settings;
	
	private MessageDialog	msgDialog;
	
	private ProgressDialog	pd;
	
	public MerchantDistributionAdapter(Activity activity, List<MerchantOrder> list, ServerImpl serverImpl)
	{
		mContext = activity.getApplicationContext();
		
		mList = list;
		
		mServerImpl = serverImpl;
		
		settings = new Settings(mContext);
		
		// The dialog's cancel and confirm buttons report to this adapter's onClick, where they are
		// told apart from the row buttons by view id.
		msgDialog = new MessageDialog(activity);
		msgDialog.setNegativeButtonListener(this);
		msgDialog.setPositiveButtonListener(this);
		
		pd = new ProgressDialog(activity);
		pd.setMessage("提交中...");
		// Touches outside do not close the progress dialog, so it stays up until a server callback
		// dismisses it.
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
			convertView = View.inflate(mContext, R.layout.item_list_merchant_distribution, null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MerchantOrder merchantOrder = mList.get(position);
		
		holder.pic.setImageURI(Uri.parse(merchantOrder.getPic()));
		
		sb.append("订单号：").append(merchantOrder.getOrdernumber()).append("\n名称：")
				.append(merchantOrder.getProductname());
		
		// Coin and cash lines are added only when non-zero, so an order paid only in cash shows no
		// coin line.
		if (merchantOrder.getCostcoin() != 0)
		{
			sb.append("\n银元：").append(merchantOrder.getCostcoin());
		}
		if (merchantOrder.getCostmoney() != 0)
		{
			sb.append("\n现金：").append(merchantOrder.getCostmoney());
		}
		
		sb.append("\n数量：").append(merchantOrder.getCount()).append("\n下单时间：")
				.append(merchantOrder.getCreatetime()).append("\n配送方式：")
				.append(merchantOrder.getMailingForm());
		
		// 0 and 1 show both buttons, 3 hides both, 4 hides distribution but keeps refund. Any
		// other state hides both.
		switch (merchantOrder.getState())
		{
		case 0:
			sb.append("\n状态：审核中");
			holder.distribution.setVisibility(View.VISIBLE);
			holder.refund.setVisibility(View.VISIBLE);
			break;
		case 1:
			sb.append("\n状态：审核通过");
			holder.distribution.setVisibility(View.VISIBLE);
			holder.refund.setVisibility(View.VISIBLE);
			break;
		case 3:
			sb.append("\n状态：退款");
			holder.distribution.setVisibility(View.GONE);
			holder.refund.setVisibility(View.GONE);
			break;
		case 4:
			sb.append("\n状态：已配送");
			holder.distribution.setVisibility(View.GONE);
			holder.refund.setVisibility(View.VISIBLE);
			break;
		default:
			holder.distribution.setVisibility(View.GONE);
			holder.refund.setVisibility(View.GONE);
			break;
		}
		
		holder.intro.setText(sb);
		
		// Rows are recycled, so the position tag is rewritten on every bind; onClick reads it to
		// know which order the tapped button belongs to.
		holder.distribution.setTag(position);
		holder.refund.setTag(position);
		
		sb.setLength(0);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_distribution:
			msgDialog.setMessage("您确定要进行配送？");
			msgDialog.show();
			
			// The position is kept until the user confirms, because the confirm click comes from
			// the dialog button, which carries no row tag.
			mPosition = (Integer) v.getTag();
			mButton = 0;
			
			break;
		case R.id.tv_refund:
			msgDialog.setMessage("您确定要退款？");
			msgDialog.show();
			
			mPosition = (Integer) v.getTag();
			mButton = 1;
			
			break;
		case R.id.tv_negative:
			msgDialog.dismiss();
			
			break;
		case R.id.tv_positive:
			msgDialog.dismiss();
			
			pd.show();
			
			// Copied to a final local so each callback updates the row confirmed here, even if a
			// later click changes mPosition before the server answers.
			final int position = mPosition;
			
			if (mButton == 0)
			{
				mServerImpl.merchantDistribution(settings.getUserInfo("eid"), mList.get(mPosition)
						.getOrdernumber(), settings.getUid(),
						new ServerCallbackListener<MerchantOrderList>()
						{
							@Override
							public void onSuccess(MerchantOrderList data)
							{
								Toast.makeText(mContext, "配送成功", Toast.LENGTH_SHORT).show();
								
								pd.dismiss();
								
								// State 4 makes getView hide the dispatch button and keep refund
								// visible after the redraw.
								mList.get(position).setState(4);
								notifyDataSetChanged();
							}
							
							@Override
							public void onFailure(String message)
							{
								// On failure the order is left unchanged and the server's message
								// is shown.
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								
								pd.dismiss();
							}
						});
			}
			else if (mButton == 1)
			{
				mServerImpl.merchantRefund(settings.getUserInfo("eid"), mList.get(mPosition)
						.getOrdernumber(), settings.getUid(),
						new ServerCallbackListener<MerchantOrderList>()
						{
							@Override
							public void onSuccess(MerchantOrderList data)
							{
								Toast.makeText(mContext, "退款成功", Toast.LENGTH_SHORT).show();
								pd.dismiss();
								
								// State 3 hides both buttons on the redraw.
								mList.get(position).setState(3);
								notifyDataSetChanged();
							}
							
							@Override
							public void onFailure(String message)
							{
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								
								pd.dismiss();
							}
						});
			}
			
			break;
		}
	}
	
	public class ViewHolder
	{
		SimpleDraweeView	pic;
		TextView			intro, distribution, refund;
		
		public ViewHolder(View v)
		{
			pic = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
			intro = (TextView) v.findViewById(R.id.tv_intro);
			distribution = (TextView) v.findViewById(R.id.tv_distribution);
			refund = (TextView) v.findViewById(R.id.tv_refund);
			
			// Listeners are set once per inflated row, not per bind, since the holder stays with
			// its view.
			distribution.setOnClickListener(MerchantDistributionAdapter.this);
			refund.setOnClickListener(MerchantDistributionAdapter.this);
		}
	}
}
