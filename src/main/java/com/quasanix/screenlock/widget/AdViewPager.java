/*
 * A RelativeLayout that creates its own ViewPager (id 100) with a row of dot ImageViews laid over
 * it, and keeps the two in step. Callers pass URLs through handleAdImgUrl, which pads the list and
 * sets mRecycled, then call setAdapter. Every page-to-dot and dot-to-page conversion relies on
 * that flag matching the adapter. The pager callbacks update the dots, jump from a padding copy to
 * its real page through Handler messages, and reschedule AUTO_SKIP. A Scroller installed by
 * reflection gives page changes a fixed duration, and page-change events are forwarded to one
 * optional outside listener.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.quasanix.screenlock.R;

import java.lang.reflect.Field;

/**
 * 广告轮播：带圆点指示、可自动翻页，多于一张时首尾各补一张实现循环。
 * 外观（宽高比、圆点图片/间距、翻页间隔、动画时长）由布局属性 R.styleable.AdViewPager 设定。
 * 每个实例有自己的 ViewPager、Handler 和循环标志，setAdapter 可反复调用。
 */
public class AdViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Message codes for mHandler: jump to the first real page, jump to the last real page, advance
	 * one page.
	 */
	private static final int SKIP_TO_FIRST = 0;
	private static final int SKIP_TO_LAST = 1;
	private static final int AUTO_SKIP = 2;
	/**
	 * A fixed id lets the dot row be placed ALIGN_BOTTOM of the pager and lets onClick tell a
	 * pager click from a dot click. Dot ids start at 1.
	 */
	private static final int VIEW_PAGER_ID = 100;

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private PagerAdapter mAdapter;
	private DisplayMetrics mDm;
	private Context mContext;

	private float mWidthHeightRatio = 2.4f;
	private int mDotImgNormalId, mDotImgCheckedId;
	private int mDotLeftPadding, mDotTopPadding, mDotRightPadding, mDotBottomPadding;
	private int mDotLeftMargin, mDotTopMargin, mDotRightMargin, mDotBottomMargin;
	private int mAutoSkipTime = 5000;
	private int mAnimationDuration;

	/** handleAdImgUrl 补过首尾时为 true */
	private boolean mRecycled = false;
	/**
	 * True only while the pager is settled on a page. A touch release counts as a click only then.
	 */
	private boolean mSelected = true;
	private boolean mAutoSkip = false;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private ViewPagerScroller mViewPagerScroller;
	private AdapterView.OnItemClickListener mItemClickListener;

	/**
	 * Bound to the looper of the thread that constructs the view. Every message is ignored once no
	 * adapter is set.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (mAdapter == null) {
				return;
			}
			switch (msg.what) {
			case SKIP_TO_FIRST:
				// 无动画跳转，从补位页回到对应的真实页
				mViewPager.setCurrentItem(1, false);
				break;
			case SKIP_TO_LAST:
				// For [C,A,B,C,A] the count is 5, so this lands on index 3, the real C.
				mViewPager.setCurrentItem(mAdapter.getCount() - 2, false);
				break;
			case AUTO_SKIP:
				int currPosition = mViewPager.getCurrentItem();
				// 不需要循环标签
				if (!mRecycled) {
					// Without padding, the last page wraps back to 0 with an animated scroll
					// across all pages.
					if (currPosition == mAdapter.getCount() - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(currPosition + 1);
					}
				} else {
					// With padding, stepping past the last real page lands on the trailing copy.
					// onPageScrolled then jumps back to index 1 without animation.
					mViewPager.setCurrentItem(currPosition + 1);
				}
				break;
			default:
				break;
			}
		}
	};

	public AdViewPager(Context context) {
		this(context, null);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mDm = context.getResources().getDisplayMetrics();

		// Defaults are 2dp dot padding, no side margins and a 5dp bottom margin. At density 2
		// these are 4px and 10px.
		int dotPadding = (int) (2 * mDm.density);
		int dotMargin = 0;
		int dotBottomMargin = (int) (5 * mDm.density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdViewPager);
		mWidthHeightRatio = a.getFloat(R.styleable.AdViewPager_widthHeightRatio, mWidthHeightRatio);
		mDotImgNormalId = a.getResourceId(R.styleable.AdViewPager_dotNormalSrc, 0);
		mDotImgCheckedId = a.getResourceId(R.styleable.AdViewPager_dotCheckedSrc, 0);
		dotPadding = a.getDimensionPixelSize(R.styleable.AdViewPager_dotPadding, dotPadding);
		mDotLeftPadding = a.getDimensionPixelSize(R.styleable.AdViewPager_dotLeftPadding, dotPadding);
		mDotTopPadding = a.getDimensionPixelSize(R.styleable.AdViewPager_dotTopPadding, dotPadding);
		mDotRightPadding = a.getDimensionPixelSize(R.styleable.AdViewPager_dotRightPadding, dotPadding);
		mDotBottomPadding = a.getDimensionPixelSize(R.styleable.AdViewPager_dotBottomPadding, dotPadding);
		// An explicit dotMargin also replaces the 5dp bottom default. Each per-side attribute
		// below still overrides it.
		if (a.hasValue(R.styleable.AdViewPager_dotMargin)) {
			dotMargin = a.getDimensionPixelSize(R.styleable.AdViewPager_dotMargin, 0);
			dotBottomMargin = dotMargin;
		}
		mDotLeftMargin = a.getDimensionPixelSize(R.styleable.AdViewPager_dotLeftMargin, dotMargin);
		mDotTopMargin = a.getDimensionPixelSize(R.styleable.AdViewPager_dotTopMargin, dotMargin);
		mDotRightMargin = a.getDimensionPixelSize(R.styleable.AdViewPager_dotRightMargin, dotMargin);
		mDotBottomMargin = a.getDimensionPixelSize(R.styleable.AdViewPager_dotBottomMargin, dotBottomMargin);
		mAutoSkipTime = a.getInt(R.styleable.AdViewPager_autoSkipTime, mAutoSkipTime);
		// A value of 0 means no custom scroller is installed, so pages move with the ViewPager's
		// own timing.
		mAnimationDuration = a.getInt(R.styleable.AdViewPager_animationDuration, 0);
		a.recycle();

		mViewPager = new ViewPager(mContext);
		mViewPager.setId(VIEW_PAGER_ID);
		// The initial height is screen width / ratio. A 1080px-wide screen at 2.4 gives 450px.
		addView(mViewPager, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (mDm.widthPixels / mWidthHeightRatio)));
		mViewPager.addOnPageChangeListener(this);
		// Returning false leaves swiping to the pager; this listener only watches the gesture.
		mViewPager.setOnTouchListener(new OnTouchListener() {
			float x, y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下时取消自动翻页，抬手及停稳后重新安排
					mHandler.removeMessages(AUTO_SKIP);
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (mAutoSkip && !mHandler.hasMessages(AUTO_SKIP)) {
						mHandler.sendEmptyMessageDelayed(AUTO_SKIP, mAutoSkipTime);
					}
					// 移动不足 5px 且页面静止视为点击，否则是拖动
					if (Math.abs(event.getX() - x) < 5
							&& Math.abs(event.getY() - y) < 5 && mSelected) {
						v.performClick();
					} else if (mViewPagerScroller != null) {
						// After a drag, the settling scroll runs 500ms. onPageScrolled restores
						// the configured duration once a page is reached.
						mViewPagerScroller.setAnimationDuration(500);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Without the animationDuration attribute the reflected scroller is never installed, and
		// the later duration changes are skipped by their null checks.
		if (mAnimationDuration > 0) {
			mViewPagerScroller = new ViewPagerScroller(mContext, new LinearInterpolator(), mViewPager);
			mViewPagerScroller.setAnimationDuration(mAnimationDuration);
		}

		mDotsLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The dots sit on the pager's bottom edge, lifted by the bottom margin.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_PAGER_ID);
		lp.setMargins(mDotLeftMargin, mDotTopMargin, mDotRightMargin, mDotBottomMargin);
		mDotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotsLayout, lp);
	}

	private void initDots(int length) {
		mDotsLayout.removeAllViews();
		// 零张或一张、或没有设置圆点图片时不显示圆点
		if (length <= 1 || mDotImgCheckedId == 0 || mDotImgNormalId == 0) {
			return;
		}
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(mContext);
			// The first dot starts checked. This matches page 0, or page 1 when the list is
			// padded.
			imageView.setImageResource(i == 0 ? mDotImgCheckedId : mDotImgNormalId);
			// 圆点 id 为 1..length，onClick 据此换算页码
			imageView.setId(i + 1);
			imageView.setPadding(mDotLeftPadding, mDotTopPadding, mDotRightPadding, mDotBottomPadding);
			imageView.setOnClickListener(this);
			mDotsLayout.addView(imageView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 多于一张时首尾补位以便循环，如 [A,B,C] 变成 [C,A,B,C,A]，并设置 setAdapter 读取的循环标志，
	 * 所以要在 setAdapter 之前调用。0 或 1 张原样返回，不循环。
	 */
	public String[] handleAdImgUrl(String[] imgUrl) {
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
			mRecycled = true;
			return adImgUrl;
		}
		// The flag is reset so that a list shrinking to one entry no longer treats index 0 as a
		// copy.
		mRecycled = false;
		return imgUrl;
	}

	public void setAdapter(PagerAdapter adapter) {
		// 高度 = 屏幕宽 / 宽高比，setWidthHeightRatio 在此之前调用才生效
		mViewPager.getLayoutParams().height = (int) (mDm.widthPixels / mWidthHeightRatio);
		mViewPager.requestLayout();
		// Drops any advance still pending from the previous adapter.
		mHandler.removeMessages(AUTO_SKIP);
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
		// A null adapter clears the dots, and from then on handler messages do nothing.
		if (adapter == null) {
			mDotsLayout.removeAllViews();
			return;
		}
		if (mRecycled) {
			// 从第一张真实页（下标 1）开始
			mViewPager.setCurrentItem(1, false);
			// The two padding pages are excluded from the dot count: 5 pages give 3 dots.
			initDots(adapter.getCount() - 2);
		} else {
			initDots(adapter.getCount());
		}
		if (mAutoSkip) {
			mHandler.sendEmptyMessageDelayed(AUTO_SKIP, mAutoSkipTime);
		}
	}

	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// 只保留一个，后设置的替换前一个
		mPageChangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// A null listener is ignored, and the previous listener stays.
		if (listener != null) {
			mItemClickListener = listener;
			// The pager's click then reaches onClick with id VIEW_PAGER_ID. performClick in the
			// touch listener is what fires it.
			mViewPager.setOnClickListener(this);
		}
	}

	public void setWidthHeightRatio(float ratio) {
		// Only setAdapter reads the ratio, so the current height is unchanged until then.
		mWidthHeightRatio = ratio;
	}

	/** 开始自动翻页（每 autoSkipTime 毫秒一页） */
	public void startAutoSkip() {
		mAutoSkip = true;
		mHandler.removeMessages(AUTO_SKIP);
		if (mAdapter != null) {
			mHandler.sendEmptyMessageDelayed(AUTO_SKIP, mAutoSkipTime);
		}
	}

	public void stopAutoSkip() {
		mAutoSkip = false;
		mHandler.removeMessages(AUTO_SKIP);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 偏移为 0 表示停在某页；循环时补位页跳到对应真实页
		if (positionOffsetPixels == 0) {
			mSelected = true;
			if (mViewPagerScroller != null) {
				mViewPagerScroller.setAnimationDuration(mAnimationDuration);
			}
			// A message is scheduled only if none is pending, so repeated settle callbacks do not
			// stack advances.
			if (!mHandler.hasMessages(AUTO_SKIP) && mAutoSkip) {
				// 延时发送Message
				mHandler.sendEmptyMessageDelayed(AUTO_SKIP, mAutoSkipTime);
			}
			if (mRecycled && mAdapter != null) {
				// Settling on index 0 (the copy of the last) jumps to count - 2, and the last
				// index (the copy of the first) jumps to 1. The jump is queued as a message, so it
				// runs after this callback returns.
				if (position == 0) {
					mHandler.sendEmptyMessage(SKIP_TO_LAST);
				} else if (position == mAdapter.getCount() - 1) {
					mHandler.sendEmptyMessage(SKIP_TO_FIRST);
				}
			}
		} else {
			// 滑动中取消自动翻页，抬手也不算点击
			mHandler.removeMessages(AUTO_SKIP);
			mSelected = false;
		}

		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The count is 0 when dots are hidden, which skips the update.
		int count = mDotsLayout.getChildCount();
		if (count > 0) {
			int checked;
			if (mRecycled) {
				// 第 0 页是最后一张的副本，最后一页是第一张的副本
				if (position == 0) {
					// Example with 3 dots and [C,A,B,C,A]: page 0 checks dot 2, page 4 checks dot
					// 0, and page 2 checks dot 1.
					checked = count - 1;
				} else if (position == mAdapter.getCount() - 1) {
					checked = 0;
				} else {
					checked = position - 1;
				}
			} else {
				checked = position;
			}
			for (int i = 0; i < count; i++) {
				((ImageView) mDotsLayout.getChildAt(i))
						.setImageResource(i == checked ? mDotImgCheckedId : mDotImgNormalId);
			}
		}

		if (mPageChangeListener != null) {
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == VIEW_PAGER_ID) {
			// Example: page 2 of [C,A,B,C,A] reports 1, B's index in the caller's list. The last
			// argument is the raw page index.
			int position = ((ViewPager) v).getCurrentItem();
			// 循环时报告 position-1，即原始列表里的下标
			mItemClickListener.onItemClick(null, findCurrentPage((ViewPager) v),
					mRecycled ? position - 1 : position, position);
		} else {
			if (mViewPagerScroller != null) {
				// 点圆点用较短的 200ms 动画
				mViewPagerScroller.setAnimationDuration(200);
			}
			if (mAutoSkip) {
				mHandler.removeMessages(AUTO_SKIP);
				// A dot tap restarts the full interval from the tap.
				mHandler.sendEmptyMessageDelayed(AUTO_SKIP, mAutoSkipTime);
			}
			// 循环时圆点 id 就是页码（第 0 页是补位），否则页码为 id-1
			if (mRecycled) {
				// Example: dot id 2 goes to page 2 when padded (the real second image) and to page
				// 1 when not.
				mViewPager.setCurrentItem(v.getId());
			} else {
				mViewPager.setCurrentItem(v.getId() - 1);
			}
		}
	}

	private View findCurrentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The child whose left edge, less padding, equals the scroll offset is the one filling
			// the viewport. The method returns null if none lines up exactly.
			if (child.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Replaces every requested duration with mDuration. All page scrolls, including ones the
	 * ViewPager starts itself, run at the duration last set here.
	 */
	private class ViewPagerScroller extends Scroller {

		private int mDuration;

		/** 通过反射替换 ViewPager 私有的 mScroller，失败时保留默认的 */
		public ViewPagerScroller(Context context, Interpolator interpolator, ViewPager viewPager) {
			super(context, interpolator);
			try {
				// Relies on the ViewPager's private field name. If it is absent, the exception is
				// printed, the default scroller stays, and the duration settings have no effect.
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				mScroller.set(viewPager, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setAnimationDuration(int duration) {
			this.mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
