/*
 * Shows a merchant's voucher verification records as a paged pull-to-refresh list, and lets the
 * merchant submit a 12-character code after a confirmation dialog. loadList keeps the requested
 * range in start and end, fetches that range from the server, and then either replaces or extends
 * mList, which the adapter shares. The list callbacks, the back and verify buttons and both dialog
 * buttons all route into this class, so onClick dispatches every tap.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MerchantVerificationAdapter;
import com.quasanix.screenlock.bean.MerchantVerification;
import com.quasanix.screenlock.bean.MerchantVerificationList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家验证记录页
 * 
 */

public class MerchantVerificationActivity extends BaseActivity implements
		XListView.IXListViewListener,View.OnClickListener {
	
	private XListView mXListView;
	private MerchantVerificationAdapter mMerchantVerificationAdapter;
	/**
	 * Shared by reference with the adapter, so it is changed in place and each change is followed
	 * by notifyDataSetChanged.
	 */
	private List<MerchantVerification> mList = new ArrayList<MerchantVerification>();
	/**
	 * The inclusive, 1-based range of the last requested page of ten, for example 1–10 and then
	 * 11–20.
	 */
	private int start,end;		//请求记录的起止序号
	private ProgressDialog pd;
	private MessageDialog messageDialog;
	private EditText mVerificationEt;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_verification);
		
		settings=new Settings(context);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_verification).setOnClickListener(this);
		mVerificationEt=(EditText) findViewById(R.id.et_verification);
		
		mXListView=(XListView) findViewById(R.id.xListView);
		mMerchantVerificationAdapter=new MerchantVerificationAdapter(context, mList, application.getDisplayMetrics());
		mXListView.setAdapter(mMerchantVerificationAdapter);
		// Load-more stays off until onSuccess sees a full first page.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		
		messageDialog=new MessageDialog(this);
		// Both dialog buttons report back to onClick, which handles them in the tv_negative and
		// tv_positive cases.
		messageDialog.setPositiveButtonListener(this);
		messageDialog.setNegativeButtonListener(this);
		messageDialog.setMessage("您确定验证该验证码？");
		
		pd=new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		loadList(true);
	}
	
	private void loadList(final boolean isRefresh){
		if(isRefresh){
			start=1;
			end=10;
		}else{
			// The next page begins right after the last loaded end. After 11–20 this asks for
			// 21–30.
			start=end+1;
			end=start+9;
		}
		serverImpl.merchantVoucherNumList(settings.getUid(), settings.getUserInfo("eid"), start, end, 3, new ServerCallbackListener<MerchantVerificationList>(){
			@Override
			public void onSuccess(MerchantVerificationList data) {
				// A page shorter than ten rows is taken as the last one, so pull-up loading is
				// switched off. Exactly ten rows keep it on.
				if(data.getEntVoucherList().size()<10){
					mXListView.setPullLoadEnable(false);
				}else{
					mXListView.setPullLoadEnable(true);
				}
				if(isRefresh){
					// The list is cleared only once data has arrived, so a failed refresh leaves
					// the old rows visible.
					mList.clear();
				}
				mList.addAll(data.getEntVoucherList());
				mMerchantVerificationAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}
			@Override
			public void onFailure(final String message) {
				if(!isRefresh){
					// This undoes the advance made before the request, so the next load-more asks
					// for the same page again. A failed 21–30 sets end to 20 and start to 11, and
					// the retry computes 21–30 again.
					end=start-1;
					start=end-9;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_verification:
			if(TextUtils.isEmpty(mVerificationEt.getText().toString())){
				Toast.makeText(context, "请填写验证码", Toast.LENGTH_SHORT).show();
			} else if(mVerificationEt.length()!=12){
				Toast.makeText(context, "验证码格式不对", Toast.LENGTH_SHORT).show();
			}else{
				// Nothing is sent yet. The request goes out from the tv_positive case once the
				// user confirms.
				messageDialog.show();
			}
			break;
		case R.id.tv_negative:
			messageDialog.dismiss();
			break;
		case R.id.tv_positive:
			messageDialog.dismiss();
			
			pd.setMessage("验证中...");
			pd.show();
			// The code is trimmed before it is sent. The returned list is not used; only success
			// or the server's message is shown.
			serverImpl.merchantVerification(settings.getUid(), settings.getUserInfo("eid"), mVerificationEt.getText().toString().trim(), new ServerCallbackListener<MerchantVerificationList>(){
				@Override
				public void onSuccess(MerchantVerificationList data) {
					Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}
				@Override
				public void onFailure(final String message) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

}
