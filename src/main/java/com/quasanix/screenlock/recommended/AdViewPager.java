/*
 * Horizontal banner that wraps a ViewPager, lays a row of dot indicators over its bottom edge and
 * can auto-advance pages through a shared Handler. For endless looping, the caller first pads its
 * data with getAdImgResource or getAdImgUrl. These put a copy of the last item in front and a copy
 * of the first item at the end, and set sRecycled; when the pager settles on either copy,
 * onPageScrolled asks the Handler to jump without animation to the real page. The ratio and dot
 * setters must run before setAdapter, which builds the pager layout and the dots, and onResume and
 * onStop start and stop auto-advance. The pager, adapter, loop flag, delay and Handler are static,
 * so all instances share one pager.
 */
package com.quasanix.screenlock.recommended;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AdViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Replaced by each new instance's constructor and cleared in onDetachedFromWindow; the static
	 * Handler drives whichever pager is current.
	 */
	private static ViewPager sViewPager;
	private LinearLayout mDotsLayout;
	private float mWidthHeightRatio = 2.4f;
	private int mDotImgNormalId, mDotImgCheckedId;
	private static PagerAdapter sAdapter;
	private DisplayMetrics mDm;
	private Context mContext;
	private int mDotPadding = 2; // in dp
	private int mDotBottomMargin = 5; // in dp
	private static int sAutoSkipTime = 5000;
	/**
	 * True when the adapter's data was padded with wrap-around copies, so real item i sits at page
	 * i + 1.
	 */
	private static boolean sRecycled = false;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private ViewPagerScroller mViewPagerScroller;
	private int mAnimationDuration;
	/**
	 * False while the pager is between pages; a touch counts as a click only when this is true.
	 */
	private boolean mSelected = true;
	private boolean mAutoSkip = false;
	private static final int SKIP_TO_FIRST = 0;
	private static final int SKIP_TO_LAST = 1;
	private static final int AUTO_SKIP = 2;
	private AdapterView.OnItemClickListener mItemClickListener;
	private static final int VIEW_PAGER_ID = 100;

	/**
	 * SKIP_TO_FIRST and SKIP_TO_LAST jump off the padding pages without animation, and AUTO_SKIP
	 * moves one page forward with animation. Example: items A, B, C padded to C, A, B, C, A (count
	 * 5); landing on page 4 jumps to page 1, and landing on page 0 jumps to page 5 - 2 = 3.
	 */
	private static Handler sHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SKIP_TO_FIRST:
				sViewPager.setCurrentItem(1, false);
				break;
			case SKIP_TO_LAST:
				sViewPager.setCurrentItem(sAdapter.getCount() - 2, false);
				break;
			case AUTO_SKIP:
				int currPosition = sViewPager.getCurrentItem();
				// 不需要循环标签
				if (!sRecycled) {
					// Without padding, the last page wraps back to page 0 with a scroll animation.
					// With padding, the plain step forward can reach the trailing copy, and
					// onPageScrolled then sends SKIP_TO_FIRST.
					if (currPosition == sAdapter.getCount() - 1) {
						sViewPager.setCurrentItem(0);
					} else {
						sViewPager.setCurrentItem(currPosition + 1);
					}
				} else {
					sViewPager.setCurrentItem(currPosition + 1);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public AdViewPager(Context context) {
		this(context, null);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context must be an Activity, since it is cast to read the display metrics; their pixel
	 * width sizes the pager and their density converts dp values. Creating the pager here replaces
	 * the one any earlier instance made.
	 */
	public AdViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mDm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDm);
		sViewPager = new ViewPager(mContext);
	}

	private void initViewPager() {
		sViewPager.setId(VIEW_PAGER_ID);
		// Height is the screen width divided by the ratio, e.g. 1080 px / 2.4 = 450 px.
		RelativeLayout.LayoutParams viewPagerLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (mDm.widthPixels / mWidthHeightRatio));
		sViewPager.setLayoutParams(viewPagerLp);
		// The parent check keeps repeated setAdapter calls from adding the pager twice.
		if (sViewPager.getParent() == null) {
			addView(sViewPager);
		}
	}

	private void initDotsLayout() {
		mDotsLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_PAGER_ID);
		// Converts dp to px, e.g. 5 dp at density 3 gives 15 px.
		lp.bottomMargin = (int) (mDotBottomMargin * mDm.density);
		mDotsLayout.setLayoutParams(lp);
		mDotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotsLayout);
	}

	private void initDots(int length) {

		// No dots are built for one page or fewer, or when either dot image was left unset by
		// setDotImgId.
		if (length <= 1 || mDotImgCheckedId == 0 || mDotImgNormalId == 0) {
			return;
		}

		initDotsLayout();

		RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(mContext);
			if (i == 0) {
				imageView.setImageResource(mDotImgCheckedId);
			} else {
				imageView.setImageResource(mDotImgNormalId);
			}
			// Dot ids run from 1 to length. onClick turns a dot id back into a page index, using
			// it as is in loop mode and subtracting one otherwise.
			imageView.setId(i + 1);
			imageView.setPadding((int) (mDotPadding * mDm.density),
					(int) (mDotPadding * mDm.density),
					(int) (mDotPadding * mDm.density),
					(int) (mDotPadding * mDm.density));
			imageView.setLayoutParams(dotLp);
			imageView.setOnClickListener(this);
			mDotsLayout.addView(imageView);
		}
	}

	/**
	 * With at least two entries, returns a new array two longer with wrap-around copies; otherwise
	 * returns the input unchanged. Either way it sets sRecycled, which setAdapter reads, so it
	 * must run before setAdapter. Example: [A, B, C] becomes [C, A, B, C, A].
	 */
	public int[] getAdImgResource(int[] imgResource) {

		if (imgResource.length > 1) {
			int[] adImgResource = new int[imgResource.length + 2];
			for (int i = 0; i < adImgResource.length; i++) {
				if (i == 0) {
					adImgResource[i] = imgResource[imgResource.length - 1];
				} else if (i == adImgResource.length - 1) {
					adImgResource[i] = imgResource[0];
				} else {
					adImgResource[i] = imgResource[i - 1];
				}
			}
			sRecycled = true;
			return adImgResource;
		}
		sRecycled = false;
		return imgResource;
	}

	/**
	 * Same padding and sRecycled rule as the int version, for String arrays.
	 */
	public String[] getAdImgResource(String[] imgResource) {

		if (imgResource.length > 1) {
			String[] adImgResource = new String[imgResource.length + 2];
			for (int i = 0; i < adImgResource.length; i++) {
				if (i == 0) {
					adImgResource[i] = imgResource[imgResource.length - 1];
				} else if (i == adImgResource.length - 1) {
					adImgResource[i] = imgResource[0];
				} else {
					adImgResource[i] = imgResource[i - 1];
				}
			}
			sRecycled = true;
			return adImgResource;
		}
		sRecycled = false;
		return imgResource;
	}

	public String[] getAdImgUrl(String[] imgUrl) {

		if (imgUrl.length > 1) {
			String[] adImgUrl = new String[imgUrl.length + 2];
			for (int i = 0; i < adImgUrl.length; i++) {
				if (i == 0) {
					adImgUrl[i] = imgUrl[imgUrl.length - 1];
				} else if (i == adImgUrl.length - 1) {
					adImgUrl[i] = imgUrl[0];
				} else {
					adImgUrl[i] = imgUrl[i - 1];
				}
			}
			sRecycled = true;
			return adImgUrl;
		}
		sRecycled = false;
		return imgUrl;
	}

	public void setAdapter(PagerAdapter adapter) {

		// Adds the pager to this layout once, even when adapter is null.
		initViewPager();
		if (adapter != null) {
			sAdapter = adapter;
			sViewPager.setAdapter(adapter);
			// In loop mode the pager starts on page 1, the first real item, and the dot count
			// leaves out the two copies.
			if (sRecycled) {
				sViewPager.setCurrentItem(1);
				initDots(adapter.getCount() - 2);
			} else {
				initDots(adapter.getCount());
			}
			sViewPager.addOnPageChangeListener(this);
			// onTouch always returns false, so the ViewPager still handles the touch for swiping.
			sViewPager.setOnTouchListener(new OnTouchListener() {
				float x, y;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A touch cancels pending auto-advance; it is scheduled again on touch-up
						// and again by onPageScrolled once the pager settles.
						sHandler.removeMessages(AUTO_SKIP);
						x = event.getX();
						y = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (mAutoSkip && !sHandler.hasMessages(AUTO_SKIP)) {
							sHandler.sendEmptyMessageDelayed(AUTO_SKIP, sAutoSkipTime);
						}
						// Movement under 5 px on both axes while the pager is settled counts as a
						// tap and fires the click listener. A longer drag sets a 500 ms scroll for
						// the settle that follows.
						if (Math.abs(event.getX() - x) < 5
								&& Math.abs(event.getY() - y) < 5 && mSelected) {
							v.performClick();
						} else if (mViewPagerScroller != null) {
							mViewPagerScroller.setAnimationDuration(500);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Holds a single listener and replaces any earlier one; page events reach it after this view
	 * has handled them.
	 */
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		mPageChangeListener = listener;
	}

	public void setPageTransformer(ViewPager.PageTransformer transformer) {
		if(transformer!=null){
			sViewPager.setPageTransformer(true, transformer);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(listener!=null){
			mItemClickListener=listener;
			// This view takes the pager's clicks and reports them to the listener through onClick.
			sViewPager.setOnClickListener(this);
		}
	}

	/**
	 * initViewPager reads this value, so it takes effect only when set before setAdapter. The dot
	 * padding and margin below likewise take effect only before setAdapter, which builds the dots.
	 */
	public void setWidthHeightRatio(float ratio) {
		mWidthHeightRatio = ratio;
	}

	public void setDotImgId(int normalId, int checkedId) {
		mDotImgNormalId = normalId;
		mDotImgCheckedId = checkedId;
	}

	public void setDotPadding(int padding) {
		mDotPadding = padding;
	}
	
	public void setDotBottomMargin(int bottom){
		mDotBottomMargin=bottom;
	}

	public void setAutoSkipTime(int time) {
		sAutoSkipTime = time;
	}

	public void setAutoSkip(boolean autoSkip) {
		mAutoSkip = autoSkip;
	}

	/**
	 * The first call creates the scroller that installs itself into the pager. The duration stored
	 * here is handed to the scroller each time the pager settles in onPageScrolled.
	 */
	public void setAnimationDuration(int duration) {
		if (mViewPagerScroller == null) {
			mViewPagerScroller = new ViewPagerScroller(mContext,
					new LinearInterpolator(), sViewPager);
		}
		mAnimationDuration = duration;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// Zero offset pixels means the pager rests exactly on a page: taps are allowed again, the
		// configured duration is restored, auto-advance is scheduled if not already pending, and a
		// padding page is left for its real twin. A nonzero offset means a scroll is under way, so
		// any pending auto-advance is dropped.
		if (positionOffsetPixels == 0) {
			mSelected = true;
			if (mViewPagerScroller != null) {
				mViewPagerScroller.setAnimationDuration(mAnimationDuration);
			}

			if (!sHandler.hasMessages(AUTO_SKIP) && mAutoSkip) {
				// 延时发送Message
				sHandler.sendEmptyMessageDelayed(AUTO_SKIP, sAutoSkipTime);
			}

			if (sRecycled) {
				if (position == 0) {
					sHandler.sendEmptyMessage(SKIP_TO_LAST);
				} else if (position == sAdapter.getCount() - 1) {
					sHandler.sendEmptyMessage(SKIP_TO_FIRST);
				}
			}
		} else {
			sHandler.removeMessages(AUTO_SKIP);
			mSelected = false;
		}
		
		if(mPageChangeListener!=null){
			mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mDotsLayout != null) {
			// In loop mode dots sit one page behind their pages. The copy at page 0 lights the
			// last dot and the copy at count - 1 lights the first, changing only those two dots.
			if (sRecycled) {
				if (position == 0) {
					((ImageView) (mDotsLayout.getChildAt(mDotsLayout
							.getChildCount() - 1)))
							.setImageResource(mDotImgCheckedId);
					((ImageView) (mDotsLayout.getChildAt(0)))
							.setImageResource(mDotImgNormalId);
				} else if (position == sAdapter.getCount() - 1) {
					((ImageView) (mDotsLayout.getChildAt(0)))
							.setImageResource(mDotImgCheckedId);
					((ImageView) (mDotsLayout.getChildAt(mDotsLayout
							.getChildCount() - 1)))
							.setImageResource(mDotImgNormalId);
				} else {
					for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
						if (i == position - 1) {
							((ImageView) (mDotsLayout.getChildAt(i)))
									.setImageResource(mDotImgCheckedId);
						} else {
							((ImageView) (mDotsLayout.getChildAt(i)))
									.setImageResource(mDotImgNormalId);
						}
					}
				}
			} else {
				for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
					if (i == position) {
						((ImageView) (mDotsLayout.getChildAt(i)))
								.setImageResource(mDotImgCheckedId);
					} else {
						((ImageView) (mDotsLayout.getChildAt(i)))
								.setImageResource(mDotImgNormalId);
					}
				}
			}
		}
		
		if(mPageChangeListener!=null){
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(mPageChangeListener!=null){
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onClick(View v) {
		// The pager's own id marks an item click. The reported position drops the leading copy in
		// loop mode, and the raw page index is passed as the id.
		if(v.getId()==VIEW_PAGER_ID){
			int position=((ViewPager) v).getCurrentItem();
			mItemClickListener.onItemClick(null, findCurrentPage((ViewPager) v), sRecycled?position-1:position, position);
		}else{
			if (mViewPagerScroller != null) {
				// A dot tap scrolls in a shorter 200 ms; auto-advance restarts its delay from the
				// tap.
				mViewPagerScroller.setAnimationDuration(200);
			}

			if (mAutoSkip) {
				sHandler.removeMessages(AUTO_SKIP);
				sHandler.sendEmptyMessageDelayed(AUTO_SKIP, sAutoSkipTime);
			}
			if (sRecycled) {
				sViewPager.setCurrentItem(v.getId());
			} else {
				sViewPager.setCurrentItem(v.getId() - 1);
			}
		}
	}

	/**
	 * Returns the child whose left edge, less the pager's left padding, equals the current scroll
	 * position, or null if no child lines up, as happens mid-scroll.
	 */
	private View findCurrentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Ignores the duration ViewPager asks for and scrolls with its own mAnimationDuration, which
	 * stays 0 until its setter is called. It is put into ViewPager's private mScroller field by
	 * reflection; if that fails, the stack trace is printed and the pager keeps its default
	 * scroller.
	 */
	private class ViewPagerScroller extends Scroller {

		public void setAnimationDuration(int duration) {
			this.mAnimationDuration = duration;
		}

		public ViewPagerScroller(Context context, Interpolator interpolator,
				ViewPager viewPager) {
			super(context, interpolator);
			try {
				Field mScroller = ViewPager.class
						.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				mScroller.set(viewPager, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private int mAnimationDuration;

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mAnimationDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mAnimationDuration);
		}
	}

	/**
	 * Schedules auto-advance only once an adapter is set and auto-skip is on; onStop removes any
	 * pending step.
	 */
	public void onResume() {
		if (sAdapter != null && mAutoSkip) {
			sHandler.sendEmptyMessageDelayed(AUTO_SKIP, sAutoSkipTime);
		}
	}

	public void onStop() {
		sHandler.removeMessages(AUTO_SKIP);
	}

	/** When this view's screen goes, the shared pager it built (and its screen) is let go. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the instance whose context built the current shared pager clears that pager, the
		// adapter and all pending Handler messages. A detached older instance therefore leaves a
		// newer instance's pager alone.
		if (sViewPager != null && sViewPager.getContext() == mContext) {
			sHandler.removeCallbacksAndMessages(null);
			sViewPager = null;
			sAdapter = null;
		}
	}
}
