/*
 * Presents a bottom-anchored quantity picker for one item and reports the chosen count to a
 * listener. Callers pass the image URI, title, unit money, unit coin and per-user maximum through
 * setData before show; the inner dialog keeps these as shared state. When the count text changes,
 * a text watcher resets invalid input to 1 or redisplays both totals, and the plus and minus
 * buttons only edit that text. Closing and paying both go through an overridden dismiss that
 * validates the count, notifies the listener and only then closes; paying also needs the stored
 * mobilecheck value to be 1.
 */
package com.quasanix.screenlock.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;

import java.math.BigDecimal;

public class SelectCountUtils {
	private Context mContext;
	private SelectCountDialog mSelectCountDialog;
	private SelectCountListener mSelectCountListener;
	private CheckMobileUtils mCheckMobileUtils;
    private Settings settings;
	private String mobilecheck;
	/**
	 * The dialog and the mobile check are built on the activity, while toasts and Settings use its
	 * application context.
	 */
	public SelectCountUtils(Activity mActivity) {
			if(mSelectCountDialog==null){
				mSelectCountDialog=new SelectCountDialog(mActivity);
				
			}
			mContext=mActivity.getApplicationContext();
			mCheckMobileUtils=new CheckMobileUtils(mActivity);
		    settings = new Settings(mContext);
	}
	/**
	 * Call this before show: show builds the unit price from money and coin, and count is the
	 * upper bound for every check. Until this is called, count is 0 and money and coin are null.
	 */
	public void setData(String pic,String title,String money,String coin,int count){
	 
		
		mSelectCountDialog.setData(pic, title, money, coin, count);
		
	}
	public void show() {
		
		mSelectCountDialog.show();
		
	}
	private class SelectCountDialog extends Dialog implements View.OnClickListener,TextWatcher {

		private EditText mEditText;
		private int count;
		private String money;
		private String coin;
		private String et_count;
		private View view;
		private TextView tv_price;
		private TextView tv_count;
		private int select;
		private int len;
		private TextView tv_title;
		private SimpleDraweeView mSimpleDraweeView;
		
		public SelectCountDialog(final Activity mActivity) {
			super(mActivity, android.R.style.Theme_Dialog);
			view = View.inflate(mActivity, R.layout.dialog_product_or_coupon_count,
					null);
			setContentView(view);
			int width=mActivity.getResources().getDisplayMetrics().widthPixels;
			 mSimpleDraweeView=(SimpleDraweeView) view.findViewById(R.id.mSimpleDraweeView);
			 ViewGroup.LayoutParams mSimpleDraweeViewLayoutParams = mSimpleDraweeView.getLayoutParams();
			 // Sizes the image to a fifth of the screen width in both dimensions, e.g. 216 by 216
			 // pixels on a display 1080 pixels wide.
			 mSimpleDraweeViewLayoutParams.height=width/5;
			 mSimpleDraweeViewLayoutParams.width=width/5;
			 mSimpleDraweeView.setLayoutParams(mSimpleDraweeViewLayoutParams);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.findViewById(R.id.iv_close).setOnClickListener(this);
			view.findViewById(R.id.iv_sum).setOnClickListener(this);
			view.findViewById(R.id.iv_minus).setOnClickListener(this);
			view.findViewById(R.id.tv_pay).setOnClickListener(this);
			
			mEditText = (EditText) view.findViewById(R.id.et_count);
			mEditText.addTextChangedListener(this);

			Window mWindow=getWindow();
			mWindow.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			mWindow.setAttributes(lp);
			mWindow.setGravity(Gravity.BOTTOM);
			mWindow.setWindowAnimations(R.style.dialog_share_translate_animations);
			setCanceledOnTouchOutside(false);
			
		}

		public void setData(String pic, String title, String money,
				String coin, int count) {

			mSimpleDraweeView.setImageURI(Uri.parse(pic));
			tv_title.setText(title);

			this.money = money;
			this.coin = coin;
			this.count = count;
		}

		@Override
		public void show() {
			// Formats the unit price, leaving out any value that is empty or exactly "0". For
			// example, money "2" with coin "0" gives "￥ 2", and with both unset the label is
			// empty.
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
				sb.append("￥ ").append(money);
			}
			if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
				if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
					sb.append("+");
				}
				sb.append(coin).append("银元");
			}
			tv_price.setText(sb);
			
			len = mEditText.getText().length();
			mEditText.setSelection(len);
			
			mEditText.getSelectionEnd();

			
			super.show();
		}

		@Override
		public void dismiss() {
			// Every close passes through here, both from the close button and from a valid
			// payment. An empty or "0" entry is rewritten to 1. An entry above count shows a toast
			// and keeps the dialog open without notifying the listener.
			et_count = mEditText.getText().toString().trim();
			if(!TextUtils.isEmpty(et_count)&&!"0".equals(et_count)){
				select = Integer.parseInt(et_count);
			}else{
				mEditText.setText("1");
				select=1;
			}
			if(select>count){
				Toast.makeText(mContext, "超过每个用户可选数量", Toast.LENGTH_SHORT).show();
			}else{
				if(mSelectCountListener!=null){
					mSelectCountListener.onSelectCountClose(select);
				}
				super.dismiss();
			}
			
		
		}

		@Override
		public void onClick(View v) {
			et_count = mEditText.getText().toString().trim();
			switch (v.getId()) {
			case R.id.tv_pay:
				// Payment needs the stored mobilecheck value to parse as 1. A missing value or any
				// other number opens the mobile check instead, and the count is not examined.
				mobilecheck = settings.getUserInfo("mobilecheck");
                if(!TextUtils.isEmpty(mobilecheck)) {
                	
					switch (Integer.parseInt(mobilecheck)) {
					case 1:
						// dismiss runs first and itself fires onSelectCountClose, so the listener
						// receives the close callback before onSelectCountPay, with the same
						// number.
						if (!TextUtils.isEmpty(et_count) && !"0".equals(et_count)
								&& Integer.parseInt(et_count) <= count) {
							dismiss();
							if(mSelectCountListener!=null){
								mSelectCountListener.onSelectCountPay(Integer.parseInt(et_count));
							}
							
						} else {
							Toast.makeText(mContext, "选择数量有误", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						mCheckMobileUtils.show();
						break;
					}
				} else {
					mCheckMobileUtils.show();
				}
				
			
				break;
			case R.id.iv_minus:

				// Decrements only while the value is above 1, so this button never writes 0; empty
				// text is left alone.
				if (!TextUtils.isEmpty(et_count)) {
					int num = Integer.parseInt(et_count);
					if (num > 1) {
						mEditText.setText(String.valueOf(num - 1));
					}
				}

				break;
			case R.id.iv_sum:
				if (!TextUtils.isEmpty(et_count)) {
					int num = Integer.parseInt(et_count);
					// Increments up to count. At the limit it shows the maximum instead, e.g.
					// "每个用户可选5件" when count is 5.
					if (num < count) {
						mEditText.setText(String.valueOf(num + 1));
					}else{
						Toast.makeText(mContext, "每个用户可选"+String.valueOf(count)+"件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.iv_close:

				dismiss();

				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable mEditable) {
			String string = mEditable.toString().trim();
			// Valid input is non-empty, not "0" and at most count; anything else is replaced by
			// "1", which re-enters this method. The check that the text is not already "1" stops
			// that loop when count is 0, where "1" itself fails the bound.
			if (mEditable.length() > 0&&!"0".equals(string)&&Integer.parseInt(string)<=count) {
				
       BigDecimal num=new BigDecimal(string);
				
			

				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(money)&&!"0".equals(money)) {
					// Totals are BigDecimal products of the unit values and the count. For
					// example, money "1.5", coin "10" and count 3 display "￥ 4.5+30银元" and
					// "已选择3件".
					sb.append("￥ ").append(new BigDecimal(money).multiply(num).toString());
				}
				if (!TextUtils.isEmpty(coin)&&!"0".equals(coin)) {
					if(!TextUtils.isEmpty(money)&&!"0".equals(money)){
						sb.append("+");
					}
					sb.append(new BigDecimal(coin).multiply(num).toString()).append("银元");
				}
				tv_price.setText(sb);
                tv_count.setText(new StringBuilder("已选择").append(num.toString()).append("件"));
				// Places the cursor after the last digit, so the next keystroke appends instead of
				// inserting.
				len = mEditText.getText().toString().trim().length();
				mEditText.setSelection(len);
				mEditText.getSelectionEnd();
				
			} else if (!"1".equals(string)) {
				mEditText.setText("1");
			}
			

		}
	}
	/**
	 * 选择数量监听
	 * @param mSelectCountListener
	 */
	
	public void setSelectCountListener(SelectCountListener mSelectCountListener){
		this.mSelectCountListener=mSelectCountListener;
	}
	public interface SelectCountListener{
		/**
		 * pay
		 * @param selectCount选择的数量
		 */
		void onSelectCountPay(int selectCount);
		
		/**
		 * 关闭
		 * @param selectCount选择的数量
		 */
		void onSelectCountClose(int selectCount);
		
	}
}
