/*
 * Builds a share dialog anchored to the bottom of the screen and sends a tapped target to WXutils,
 * QQutils, WButils or an SMS compose intent. Callers set it up first: setShareContent stores the
 * payload, setShareType or addShareItemBean fill the item list, and optional setters control the
 * title and the invite-code QR section. The grid adapter and the click handler both index that
 * list by position. showShare builds the dialog on its first call and reuses it after that, so
 * settings read in the dialog constructor take effect only once.
 */
package com.quasanix.screenlock.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ShareUtils {
	private Activity mActivity;
	private Context mContext;
	private WButils mWButils;
	private WXutils mWXutils;
	private QQutils mQQutils;
	private String title; // 分享标题
	private String description; // 分享描述
	private String url; // 链接
	private String pic; // 图片url
	private boolean isShowQrcode;// 是否显示二维码
	private ShareDialog mShareDialog;
	/**
	 * These are final fields with constant initializers, which makes them constant variables that
	 * can serve as switch case labels below.
	 */
	public final short SHARE_WX = 0;
	public final short SHARE_WECHAT = 1;
	public final short SHARE_QQ = 2;
	public final short SHARE_QZONE = 3;
	public final short SHARE_WB = 4;
	public final short SHARE_SMS = 5;
	/**
	 * The order of this list is the grid order, and onItemClick maps a tapped position back to its
	 * entry. For example, setShareType({SHARE_QQ, SHARE_SMS}) makes position 1 the SMS entry.
	 */
	private ArrayList<ShareItemBean> mShareItemBeanList = new ArrayList<ShareItemBean>();
	private ImageLoader mImageLoader;
	private String inviteCode;
	private String dialogTitle; //对话框标题

	/**
	 * The activity is kept because the dialog and startActivity need it. The application context
	 * is used for inflating, resources, settings and toasts.
	 */
	public ShareUtils(Activity activity) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	
	public void setShowQrcode(boolean isShowQrcode){
		this.isShowQrcode = isShowQrcode;
	}

	public boolean isShowing() {
		return mShareDialog != null && mShareDialog.isShowing();
	}

	/**
	 * The rich share paths run only when all four values are non-empty. If any one is null or
	 * empty, each target falls back to its parameterless or single-argument call.
	 */
	public void setShareContent(String pic,String title, String description, String url) {
		this.pic = pic;
		this.title = title;
		this.description = description;
		this.url = url;
	}

	public void setShareType(short[] types) {
		// mImageLoader is assigned only here, so the image-loading branches in onItemClick depend
		// on this method having run first.
		mImageLoader = ImageLoader.getInstance();
		// Unknown type values match no case and are skipped. Each call appends, so a repeated type
		// or a second call produces duplicate grid items.
		for (short type : types) {
			switch (type) {
			case SHARE_WX: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "微信";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_friend;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			case SHARE_WECHAT: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "朋友圈";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_wechat;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			case SHARE_QQ: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "QQ";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_qq;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			case SHARE_QZONE: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "QQ空间";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_qzone;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			case SHARE_WB: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "微博";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_weibo;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			case SHARE_SMS: {
				ShareItemBean mShareItemBean = new ShareItemBean();
				mShareItemBean.shareTitle = "短信";
				mShareItemBean.shareType = type;
				mShareItemBean.shareIcon = R.drawable.share_sms;
				mShareItemBeanList.add(mShareItemBean);
				break;
			}
			}
		}
	}

	public void addShareItemBean(ShareItemBean mShareItemBean) {
		mShareItemBeanList.add(mShareItemBean);
	}

	/**
	 * A dialog built earlier is shown again as it is. Later changes to the title or QR flag do not
	 * reach it, and items added later are not announced to the grid adapter.
	 */
	public void showShare() {
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog();
		}
		mShareDialog.show();
	}

	private class ShareDialog extends Dialog implements View.OnClickListener,
			AdapterView.OnItemClickListener {

		/**
		 * The content view is inflated once here, so the title, QR section and grid are fixed when
		 * the dialog is first created.
		 */
		public ShareDialog() {
			super(mActivity, android.R.style.Theme_Dialog);
			View view = View.inflate(mContext,
					R.layout.dialog_share_select, null);
			view.findViewById(R.id.iv_close).setOnClickListener(this);
			setContentView(view);
			Window mWindow = getWindow();
			mWindow.setBackgroundDrawableResource(android.R.color.transparent);
			// The window is full width and pinned to the bottom gravity, with a transparent
			// background so only the inflated layout is visible.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
			mWindow.setAttributes(lp);
			mWindow.setGravity(Gravity.BOTTOM);
			mWindow.setWindowAnimations(R.style.dialog_share_animations);
			// If dialogTitle is null or empty, the layout's own title text is kept.
			if(!TextUtils.isEmpty(dialogTitle)){
				((TextView)view.findViewById(R.id.tv_title)).setText(dialogTitle);
			}
			// inviteCode is read here when the QR code is shown; otherwise the SMS share reads it.
			if(isShowQrcode){
				inviteCode = new Settings(mContext).getUserInfo("inviteCode");
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(mContext.getString(R.string.share_my_qrcode));
				// start marks where the invite code begins, so only the code gets the color span.
				// For a 5-character prefix and the code "AB12", the span covers indices 5 to 9.
				int start = ssb.length();
				ssb.append(inviteCode);
				ssb.setSpan(new ForegroundColorSpan(0xfff84e4e), start, ssb.length(),0);
				TextView tv_share_myinvitation = (TextView) findViewById(R.id.tv_share_myinvitation);
				tv_share_myinvitation.setText(ssb);
				tv_share_myinvitation.setVisibility(View.VISIBLE);
				ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
				iv_qrcode.setVisibility(View.VISIBLE);
				// executeParallel puts the task on the thread-pool executor, so it does not queue
				// behind other serial AsyncTasks.
				AsyncTaskCompat.executeParallel(new QRcodeTask(mContext,iv_qrcode));
			}
			MyGridView mMyGridView = (MyGridView) view
					.findViewById(R.id.mgv_share);
			mMyGridView.setAdapter(new GridViewAdapter());
			mMyGridView.setOnItemClickListener(this);

			// Touches outside the dialog are ignored, so it closes only through the close icon or
			// after an item is tapped.
			this.setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			this.dismiss();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (mShareItemBeanList.get(position).shareType) {
			case SHARE_WX: {
				if (mWXutils == null) {
					mWXutils = new WXutils(mContext);
				}
				// The argument passed to WXutils is the same in the fallback and the rich call.
				// Only SHARE_WECHAT passes a different value.
				if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url)) {
					mWXutils.share2(1);
				} else {
					// Loading is asynchronous and the dialog is dismissed at the end of this
					// method, before the listener fires. The callback reads title, description and
					// url when loading completes, not when the item was tapped.
					mImageLoader.loadImage(pic, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// mContext is the application context, so the toast still shows after
							// the dialog has closed.
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mWXutils.share(1, loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				break;
			}
			case SHARE_WECHAT: {
				if (mWXutils == null) {
					mWXutils = new WXutils(mContext);
				}
				if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url)) {
					mWXutils.share2(0);
				} else {
					mImageLoader.loadImage(pic, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mWXutils.share(0, loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				break;
			}
			case SHARE_QQ: {
				if (mQQutils == null) {
					mQQutils = new QQutils(mActivity);
				}
				if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url)) {
					mQQutils.share(0);
				} else {
					// Unlike the WX and WB branches, the image URL goes to QQutils as a string
					// without being loaded here first.
					mQQutils.share(0, pic,title, description, url);
				}
				break;
			}
			case SHARE_QZONE: {
				if (mQQutils == null) {
					mQQutils = new QQutils(mActivity);
				}
				if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url)) {
					mQQutils.share(1);
				} else {
					mQQutils.share(1, pic,title, description, url);
				}
				break;
			}
			case SHARE_WB: {
				if (mWButils == null) {
					mWButils = new WButils(mActivity);
				}
				if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(url)) {
					mWButils.share();
				} else {
					mImageLoader.loadImage(pic, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mWButils.share(loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				break;
			}

			case SHARE_SMS: {
				// The invite code is read from Settings only if the QR section has not already
				// loaded it, and it is then cached for later taps.
				if (inviteCode == null) {
					inviteCode = new Settings(mContext).getUserInfo("inviteCode");
				}
				// An smsto: URI with no number opens the SMS composer without a recipient. The
				// message body comes from the sms_body extra.
				Intent intent = new Intent("android.intent.action.SENDTO",Uri.parse("smsto:"));
				intent.putExtra("sms_body", "推荐您下载一款应用，名称叫：秒趣多多" + "http://www.app-download.example/mqscreen/qspdownload.jsp注册时填写我的邀请码" + inviteCode);
				mActivity.startActivity(intent);
				break;
			}
			}
			// The dialog is dismissed after every tap, including a type that matches no case.
			this.dismiss();
		}
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShareItemBeanList.size();
		}

		@Override
		public ShareItemBean getItem(int position) {
			// The null branch never runs during normal grid layout, because getView is called only
			// for positions below getCount.
			return mShareItemBeanList.size() == 0 ? null : mShareItemBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mShareItem;
			// The item's TextView is stored as the view tag so that recycled rows skip
			// findViewById.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.dialog_share_select_item, null);
				mShareItem = (TextView)convertView.findViewById(R.id.tv_item);
				convertView.setTag(mShareItem);
			} else {
				mShareItem = (TextView)convertView.getTag();
			}
			ShareItemBean mShareItemBean = getItem(position);
			Drawable draw = ResourcesCompat.getDrawable(mContext.getResources(), mShareItemBean.shareIcon, null);
			// setCompoundDrawables does not size the drawable itself, so its bounds are set here
			// from its minimum size. Without bounds the icon would not appear.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			mShareItem.setCompoundDrawables(null, draw, null, null);
			mShareItem.setText(mShareItemBean.shareTitle);
			return convertView;
		}
	}

	private class ShareItemBean {
		String shareTitle;
		short shareType;
		int shareIcon;
	}
}
