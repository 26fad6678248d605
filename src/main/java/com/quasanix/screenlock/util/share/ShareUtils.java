/*
 * Builds a full-screen share menu for an activity and hands the chosen target to the WXutils,
 * QQutils or WButils helpers, or to an SMS compose screen. Callers set the payload with
 * setShareContent, fill the menu with setShareType (optionally followed by addShareItemBean), then
 * call showShare, which creates one ShareDialog on first use and reuses it afterwards.
 * setShareType puts three hidden placeholder entries ahead of the real targets, so real items
 * start at index 3, and the dialog's animation code counts from that index. Outside web-view mode,
 * items slide up one by one on show and slide down before closing, driven by a small state machine
 * run through a Handler; in web-view mode the dialog opens and closes without these animations.
 */
package com.quasanix.screenlock.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ShareUtils {
	
	private Context mContext;
	private Activity mActivity;
	/**
	 * Share payload set by setShareContent; each target in onItemClick uses its rich share only
	 * when all four of these are non-empty.
	 */
	private String pic;
	private String title;
	private String description;
	private String url;
	/**
	 * Read once from Settings in the constructor and used only in the SMS body.
	 */
	private String inviteCode;
	private String dialogTitle;
	/**
	 * Assigned only in setShareType, so that call must come before any click that loads an image.
	 */
	private ImageLoader mImageLoader;
	
	private WXutils mWXutils;
	private WButils mWButils;
	private QQutils mQQutils;
	private ShareDialog mShareDialog;
	private MyGridView mMyGridView;
	/**
	 * Target codes stored in ShareItemBean.shareType; as final fields with constant initialisers
	 * they are valid case labels in setShareType and onItemClick.
	 */
	public final short SHARE_WX=0;
	public final short SHARE_WECHAT=1;
	public final short SHARE_QQ=2;
	public final short SHARE_QZONE=3;
	public final short SHARE_WB=4;
	public final short SHARE_SMS=5;
	/**
	 * Order matters: positions 0 to 2 are the placeholders added by setShareType, and the adapter
	 * and animations rely on that layout.
	 */
	private ArrayList<ShareItemBean> mShareItemBeanList=new ArrayList<>();//菜单项数据集合
	public ShareUtils(Activity activity){
		mActivity=activity;
		mContext=mActivity.getApplicationContext();
		// The invite code is taken at construction, so a later change in Settings is not seen by
		// this instance.
		inviteCode=new Settings(mContext).getUserInfo("inviteCode");
	}
	
	/**
	 * 设置分享框标题
	 * @param title
	 */
	public void setDialogTitle(String title) {
		// Read only when the dialog is first built in showShare; set it before the first show,
		// since later calls do not update an existing dialog.
		dialogTitle=title;
	}
	
	/**
	 * False when showShare has never been called, because the dialog does not exist yet.
	 */
	public boolean isShowing(){
		if(mShareDialog==null){
			return false;
		}
		return mShareDialog.isShowing();
	}
	
	public void setShareContent(String pic,String title,String description,String url){
		this.pic=pic;
		this.title=title;
		this.description=description;
		this.url=url;
	}
	
	/**
	 * Each call appends three more placeholders plus one entry per recognised code; unknown codes
	 * are skipped and repeated codes add repeated entries.
	 */
	public void setShareType(short[] shareType){
		mImageLoader=ImageLoader.getInstance();
		// Placeholders get type -1, which matches no case in onItemClick, and getView keeps
		// positions 0 to 2 GONE.
		for(short i=0;i<3;i++){
			ShareItemBean mShareItemBean=new ShareItemBean();
			mShareItemBean.shareTitle="";
			mShareItemBean.shareType=-1;
			mShareItemBean.shareIcon=R.drawable.ic_launcher;
			mShareItemBeanList.add(mShareItemBean);
		}
		for(short type :shareType){
			switch (type) {
			case SHARE_WX:
				ShareItemBean mShareItemBean0=new ShareItemBean();
				mShareItemBean0.shareTitle="微信";
				mShareItemBean0.shareType=type;
				mShareItemBean0.shareIcon=R.drawable.share_friend;
				mShareItemBeanList.add(mShareItemBean0);
				break;
			case SHARE_WECHAT:
				ShareItemBean mShareItemBean1=new ShareItemBean();
				mShareItemBean1.shareTitle="朋友圈";
				mShareItemBean1.shareType=type;
				mShareItemBean1.shareIcon=R.drawable.share_wechat;
				mShareItemBeanList.add(mShareItemBean1);
				break;
			case SHARE_QQ:
				ShareItemBean mShareItemBean2=new ShareItemBean();
				mShareItemBean2.shareTitle="QQ";
				mShareItemBean2.shareType=type;
				mShareItemBean2.shareIcon=R.drawable.share_qq;
				mShareItemBeanList.add(mShareItemBean2);
				break;
			case SHARE_QZONE:
				ShareItemBean mShareItemBean3=new ShareItemBean();
				mShareItemBean3.shareTitle="QQ空间";
				mShareItemBean3.shareType=type;
				mShareItemBean3.shareIcon=R.drawable.share_qzone;
				mShareItemBeanList.add(mShareItemBean3);
				break;
			case SHARE_WB:
				ShareItemBean mShareItemBean4=new ShareItemBean();
				mShareItemBean4.shareTitle="微博";
				mShareItemBean4.shareType=type;
				mShareItemBean4.shareIcon=R.drawable.share_weibo;
				mShareItemBeanList.add(mShareItemBean4);
				break;
			case SHARE_SMS:
				ShareItemBean mShareItemBean5=new ShareItemBean();
				mShareItemBean5.shareTitle="短信";
				mShareItemBean5.shareType=type;
				mShareItemBean5.shareIcon=R.drawable.share_sms;
				mShareItemBeanList.add(mShareItemBean5);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Appends after the current entries; if called before setShareType the bean would land at a
	 * placeholder position and stay hidden.
	 */
	public void addShareItemBean(ShareItemBean mShareItemBean){
		mShareItemBeanList.add(mShareItemBean);
	}
	
	public void showShare(){
		if(mShareDialog==null){
			mShareDialog=new ShareDialog();
		}
		mShareDialog.show();
	}
	
	/**
	 * When true, getView shows the real items at once, show() skips the slide-in, and back or
	 * close dismisses immediately.
	 */
	private boolean isWebView=false;
	public void setIsWebView(boolean isWebView){
		this.isWebView=isWebView;
	}
	
	/**
	 * Serves as its own Runnable: run() moves state from SHOW to UP for the slide-in cascade, and
	 * from DISMISS to closing after the slide-out.
	 */
	private class ShareDialog  extends Dialog  implements View.OnClickListener,AdapterView.OnItemClickListener,Runnable{
		
		private View ic_close;
		private Handler handler;
		private final short SHOW=0;
		private final short UP=1;
		private final short DOWN=2;
		private final short DISMISS=3;
		/**
		 * Current step for run(); dismiss() resets it to SHOW so the next show replays the
		 * slide-in.
		 */
		private short state=SHOW;
		/**
		 * Index of the next item to slide in; it starts at 3, the first real item.
		 */
		private int up=3;
		/**
		 * Index of the item currently sliding out; set to the child count before the slide-out
		 * begins.
		 */
		private int down=0;
		public ShareDialog() {
			super(mActivity, R.style.share_dialog_fullscreen);
			setOwnerActivity(mActivity);
			View view=View.inflate(mContext, R.layout.dialog_share_select, null);
			setContentView(view);
			
			Window mWindow=this.getWindow();
			mWindow.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.MATCH_PARENT;
			mWindow.setAttributes(lp);
			mWindow.setGravity(Gravity.CENTER);
			mWindow.setWindowAnimations(R.style.dialog_share_alpha_animations);
			WindowManager wm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric=new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			
			mMyGridView=(MyGridView) view.findViewById(R.id.mgv_share);
			RelativeLayout.LayoutParams mMyGridViewLayoutParams=(RelativeLayout.LayoutParams) mMyGridView.getLayoutParams();
			// The grid starts one fifth of the screen height from the top, e.g. 384 px on a 1920
			// px display; the close button below sits at three quarters, 1440 px.
			mMyGridViewLayoutParams.setMargins(0,metric.heightPixels/5, 0, 0);
			mMyGridView.setLayoutParams(mMyGridViewLayoutParams);
			mMyGridView.setAdapter(new GridViewAdapter());
			mMyGridView.setOnItemClickListener(this);
			
			ic_close=view.findViewById(R.id.iv_close);
			RelativeLayout.LayoutParams mViewLayoutParams=(RelativeLayout.LayoutParams) ic_close.getLayoutParams();
			mViewLayoutParams.setMargins(0,metric.heightPixels*3/4, 0, 0);
			ic_close.setLayoutParams(mViewLayoutParams);
			ic_close.setOnClickListener(this);
			if(!TextUtils.isEmpty(dialogTitle)){
				TextView mTextView=(TextView) view.findViewById(R.id.tv_title);
				mTextView.setText(dialogTitle);
			}
			setCanceledOnTouchOutside(false);
			
			handler=new Handler();
			
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean isExit=true;
			if(KeyEvent.KEYCODE_BACK==keyCode){
				if(isWebView){
					dismiss();
				}else{
					// Starts the slide-out at the last child; down() chains to lower indices and
					// schedules the dismissal.
					down=mMyGridView.getChildCount();
					down(--down);
				}
				// The back key is handled here and not passed to super.onKeyDown.
				isExit=false;
			}else{
				isExit=super.onKeyDown(keyCode, event);
			}
			return isExit;
		}
		
		@Override
		public void show() {
			if(!isWebView){
				// The first slide-in step runs 200 ms after showing, with state still SHOW.
				handler.postDelayed(this, 200);
			}
			super.show();
		}
		
		@Override
		public void onClick(View v) {
			if(isWebView){
				dismiss();
			}else{
				down=mMyGridView.getChildCount();
				down(--down);
			}
		}
		
		private void up(int index){
			// Guards against an index past the adapter's item count.
			if(index<mMyGridView.getCount()){
				final View v=mMyGridView.getChildAt(index);
				// Moves the item from a y offset equal to the grid's bottom back to its laid-out
				// position.
				TranslateAnimation mTranslateAnimation=new TranslateAnimation(0, 0, mMyGridView.getBottom(),0);
				mTranslateAnimation.setDuration(500);
				mTranslateAnimation.setInterpolator(new OvershootInterpolator());
				mTranslateAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						// Each start schedules the next item 100 ms later, so with six real items
						// at indices 3 to 8 they start at 0, 100, ... 500 ms.
						if(++up<mMyGridView.getChildCount()){
							handler.postDelayed(ShareDialog.this, 100);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.VISIBLE);
						// When the last item has landed, the cascade index is reset and state
						// becomes DOWN.
						if(index==mMyGridView.getCount()-1){
							up=3;
							state=DOWN;
						}
					}
				});
				v.startAnimation(mTranslateAnimation);
			}
			
			
		}
		private void down(int index){
			final View v=mMyGridView.getChildAt(index);
			TranslateAnimation mTranslateAnimation=new TranslateAnimation(0, 0, 0,mMyGridView.getBottom());
			mTranslateAnimation.setDuration(500);
			mTranslateAnimation.setInterpolator(new OvershootInterpolator());
			mTranslateAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					// Starting one item's drop starts the next lower one, continuing down to index
					// 3.
					if(down>3){
						down(--down);
					}
					// Index 3 is the last item to drop; 150 ms after it starts, run() sees DISMISS
					// and closes the dialog.
					if(index==3){
						handler.postDelayed(ShareDialog.this, 150);
						state=DISMISS;
					}
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}
			});
			v.startAnimation(mTranslateAnimation);
			
			
		}

		@Override
		public void run() {
			// Steps are posted through the Handler by show(), up() and down(), so run() only
			// advances whichever phase state names.
			switch (state) {
			case SHOW:
				state=UP;
				up=3;
				up(up);
				break;
			case UP:
				up(up);
				break;
			case DOWN:
				down(--down);
				break;
			case DISMISS:
				dismiss();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void dismiss() {
			// Resets the cascade so a later show starts from index 3 again.
			up=3;
			state=SHOW;
			super.dismiss();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// The position indexes the list directly; placeholder entries have type -1 and fall to
			// default, which only dismisses.
			switch (mShareItemBeanList.get(position).shareType) {
			case SHARE_WX:
				if(mWXutils==null){
					mWXutils=new WXutils(mContext);
				}
				// Rich path: the image is loaded asynchronously and shared in onLoadingComplete,
				// while the dialog is dismissed right after this switch without waiting.
				if(!TextUtils.isEmpty(pic)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(url)){
					mImageLoader.loadImage(pic, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// This entry passes 1 as the first argument and the SHARE_WECHAT entry
							// passes 0; share2 gets the same values when content is incomplete.
							mWXutils.share(1, loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}

					});
				}else{
					mWXutils.share2(1);
				}
				break;
			case SHARE_WECHAT:
				if(mWXutils==null){
					mWXutils=new WXutils(mContext);
				}
				if(!TextUtils.isEmpty(pic)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(url)){
					mImageLoader.loadImage(pic, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mWXutils.share(0, loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}

					});
				}else{
					mWXutils.share2(0);
				}
				break;
			case SHARE_QQ:
				if(mQQutils==null){
					mQQutils=new QQutils(mActivity);
				}
				if(!TextUtils.isEmpty(pic)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(url)){
					// QQutils receives the picture address itself, not a loaded bitmap, so no
					// image loading happens here.
					mQQutils.share(0, pic, title, description, url);
				}else{
					mQQutils.share(0);
				}
				break;
			case SHARE_QZONE:
				if(mQQutils==null){
					mQQutils=new QQutils(mActivity);
				}
				if(!TextUtils.isEmpty(pic)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(url)){
					mQQutils.share(1, pic, title, description, url);
				}else{
					mQQutils.share(1);
				}
				break;
			case SHARE_WB:
				if(mWButils==null){
					mWButils=new WButils(mActivity);
				}
				if(!TextUtils.isEmpty(pic)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(url)){
					mImageLoader.loadImage(pic, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							Toast.makeText(mContext, "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mWButils.share(loadedImage, title, description, url);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}

					});
				}else{
					mWButils.share();
				}
				break;
			case SHARE_SMS:
				// A smsto: URI with no number opens the compose screen with the recipient left
				// empty.
				Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));  
				StringBuilder sb=new StringBuilder();
				// Body is Constants.MQ_TITLE, the promotional text, this user's invite code, then
				// a download address ending with the user's uid from Settings.
				sb.append(Constants.MQ_TITLE).append("同时，每1名邀请好友加入就多得1.5元，上不封顶，每月轻轻松松几百块零花钱，你也快来试试吧！注册时填写我的邀请码").append(inviteCode).append("下载地址").append("http://invite.example/screen/ShareQrcode?uid=").append(new Settings(mContext).getUid());
		        intent.putExtra("sms_body", sb.toString());  
		        mActivity.startActivity(intent);  
				break;
			default:
				break;
			}
			// Any click, including on an unknown type, closes the dialog and resets the state
			// machine.
			state=SHOW;
			dismiss();
		}
	}
	
	private class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mShareItemBeanList.size();
		}
		@Override
		public ShareItemBean getItem(int position) {
			// Guards only the empty list; getView is not asked for positions when the count is
			// zero.
			return mShareItemBeanList.size()==0?null:mShareItemBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mShareItem=null;
			// The item's TextView is kept as the view's tag so a recycled view skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.dialog_share_select_item, null);
				mShareItem=(TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(mShareItem);
			}else{
				mShareItem=(TextView) convertView.getTag();
			}
			ShareItemBean mShareItemBean=getItem(position);
			Drawable draw=ResourcesCompat.getDrawable(mContext.getResources(), mShareItemBean.shareIcon, null);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			mShareItem.setCompoundDrawables(null, draw, null, null);
			mShareItem.setText(mShareItemBean.shareTitle);
			// Placeholders are always hidden; in the animated mode real items also start GONE and
			// become visible when their slide-in ends.
			if(position<=2||!isWebView){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);	
			}
			return convertView;
		}

	}
	
	/**
	 * One menu entry: its target code (-1 for placeholders), the label and the icon resource shown
	 * in the grid.
	 */
	private class ShareItemBean{
		short shareType;
		String shareTitle;
		int shareIcon;
	}
	
}
