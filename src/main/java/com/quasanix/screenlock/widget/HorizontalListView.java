/*
 * Lays out every adapter item as a child in one horizontal row, and scrolls by laying the children
 * out again at an offset instead of scrolling the view itself. Touch events go to a
 * GestureDetector whose drag and fling callbacks move mNextX. Each layout pass clamps mNextX to
 * 0..mMaxX, copies it into mCurrentX and shifts all children left by that amount. A fling drives
 * mScroller, and onLayout keeps posting requestLayout until the scroller finishes, so the
 * animation advances one layout per frame. Adapter changes set mDataChanged, which makes the next
 * measure or layout rebuild all children from the adapter.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.quasanix.screenlock.R;

/**
 * 横向滚动的列表：子项从左到右排成一行，可拖动、甩动，点击子项回调 OnItemClickListener。
 * 布局属性：android:divider + dividerWidth 子项间的分隔，android:fadingEdgeLength /
 * android:requiresFadingEdge 两端的渐隐。
 * setChildFocusable(true) 时，子项里可点击的控件（如按钮）自己接收点击。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** android:requiresFadingEdge="horizontal" 的取值 */
	private static final int FADING_EDGE_HORIZONTAL = 0x1000;

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children; the data observer sets it and only
	 * populate clears it.
	 */
	private boolean mDataChanged = true;
	private Drawable mDivider;
	/**
	 * Gap in pixels after every child but the last, used both for placing children and for the
	 * content width that bounds scrolling.
	 */
	private int mDividerWidth;
	/**
	 * When false, onInterceptTouchEvent claims every event, so children never receive touches.
	 */
	private boolean mChildFocusable = false;

	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mTouchSlop;
	/**
	 * Down position saved in onInterceptTouchEvent and replayed to the gesture detector once a
	 * drag starts.
	 */
	private float mDownX, mDownY;
	/** 当前滚动位置与目标滚动位置（像素） */
	private int mCurrentX, mNextX;
	/**
	 * Largest allowed scroll offset, recomputed on each layout and never below 0.
	 */
	private int mMaxX;

	/**
	 * onChanged keeps the current scroll offset; onInvalidated also resets it to 0 and stops any
	 * fling.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mCurrentX = mNextX = 0;
			mScroller.forceFinished(true);
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		Drawable divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		if (divider != null) {
			setDivider(divider);
		}
		// Read after setDivider, so an explicit dividerWidth replaces the drawable's intrinsic
		// width; without the attribute, the width set by setDivider (or 0) stays.
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, mDividerWidth);
		// -1 marks the attribute as absent, which leaves the View's default fade length in place.
		int fadingEdgeLength = a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength, -1);
		if (fadingEdgeLength >= 0) {
			setFadingEdgeLength(fadingEdgeLength);
		}
		int requiresFadingEdge = a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0);
		// Only the horizontal flag is checked; any value without it turns horizontal fading off.
		setHorizontalFadingEdgeEnabled((requiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0);
		a.recycle();

		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling so the content stays under the finger;
				// returning true lets the detector go on to report scrolls and flings.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// 横向拖动时不让外层的纵向列表抢走触摸
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and scrolls toward later items; onLayout does the clamping.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocityX) must raise the
				// offset; the fling is bounded to 0..mMaxX from the last layout.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests against the laid-out child bounds; populate adds one child per adapter
				// item in order, so the child index is also the adapter position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						playSoundEffect(android.view.SoundEffectConstants.CLICK);
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Only a drawable with a positive intrinsic width changes the gap; otherwise the current
	 * mDividerWidth is kept.
	 */
	public void setDivider(Drawable divider) {
		mDivider = divider;
		if (divider != null && divider.getIntrinsicWidth() > 0) {
			mDividerWidth = divider.getIntrinsicWidth();
		}
		requestLayout();
	}

	/** 为 true 时子项内可点击的控件自己处理点击，列表只在拖动时接管触摸 */
	public void setChildFocusable(boolean focusable) {
		mChildFocusable = focusable;
		// Blocking descendant focus matches the mode in which the list handles every touch itself.
		setDescendantFocusability(focusable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Calling onInvalidated directly rebuilds the children and returns the scroll to the start
		// for the new adapter, including for null.
		mDataObserver.onInvalidated();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Only positions that have a child are accepted; any other position is ignored.
		if (position >= 0 && position < getChildCount()) {
			mScroller.forceFinished(true);
			// A child's left already has the padding and current offset taken off, so adding them
			// back gives its content offset; for example, left 40, padding 10 and mCurrentX 100
			// give 130.
			mNextX = getChildAt(position).getLeft() + mCurrentX - getPaddingLeft();
			requestLayout();
		}
	}

	/** 数据变了就重新为每一项建 View */
	private void populate() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView means the adapter builds a new view for every item on each
			// rebuild.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// The final true stops this add from requesting yet another layout while one is
			// already in progress.
			addViewInLayout(child, -1, params, true);
		}
	}

	private void measureChildItem(View child, int heightSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Only a fixed pixel width is forced; wrap-content and match-parent widths are measured
		// without limit, so match-parent does not fill the list.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		populate();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vPadding = getPaddingTop() + getPaddingBottom();

		int height;
		// An exact height is used as given; otherwise the height is the tallest child plus
		// padding, capped by an AT_MOST limit.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			int maxChildHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				measureChildItem(child, params.height > 0
						? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			}
			height = Math.max(maxChildHeight + vPadding, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		// 子项统一按本控件的内容高度测量
		int childHeight = Math.max(0, height - vPadding);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Second pass: match-parent children get exactly the content height, others at most
			// that height; for example, height 100 with 8 padding at top and bottom gives 84.
			measureChildItem(child, params.height == LayoutParams.MATCH_PARENT
					? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
		}
		// Width comes from the parent spec alone, not from the children, so the row can be wider
		// than the view and is scrolled.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Data changed after the last measure, so the children are rebuilt and measured at the
		// size just assigned before they are placed.
		if (mDataChanged) {
			populate();
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}

		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		// For example, three children 100 wide with a gap of 10 make 320; with an inner width of
		// 200, the offset can reach 120.
		mMaxX = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));

		// While a fling runs, its current position replaces the drag target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping at either end also stops a fling that reaches an edge.
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		} else if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		if (mCurrentX != mNextX) {
			mCurrentX = mNextX;
			// Scroll bars are woken only when the offset actually moved.
			awakenScrollBars();
		}

		// Children are placed from the left padding, shifted left by the offset, each followed by
		// the divider gap.
		int x = getPaddingLeft() - mCurrentX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}

		// One layout advances a fling by one step only, so another layout is posted for the next
		// frame until the scroller finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Dividers fill the gap to the right of each child except the last, span the padded
		// height, and are drawn over the children.
		if (mDivider != null && mDividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth,
						getHeight() - getPaddingBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		int length = getHorizontalFadingEdgeLength();
		if (length <= 0) {
			return 0;
		}
		// The left fade grows with how far the content is scrolled and is full once the offset
		// reaches the fade length.
		return Math.min(1f, mCurrentX / (float) length);
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		int length = getHorizontalFadingEdgeLength();
		if (length <= 0) {
			return 0;
		}
		// The right fade grows with the distance still left to scroll; for example, mMaxX 120,
		// offset 100 and length 40 give 0.5.
		return Math.min(1f, (mMaxX - mCurrentX) / (float) length);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mChildFocusable) {
			// 子项不单独接收点击：所有触摸都由列表处理
			return true;
		}
		// With focusable children, taps reach the children, and the list takes over only after the
		// finger moves past the touch slop horizontally.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// 开始横向拖动，从按下的位置接管手势
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				down.setLocation(mDownX, mDownY);
				mGesture.onTouchEvent(down);
				down.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so this view keeps receiving the rest of the gesture.
		mGesture.onTouchEvent(event);
		return true;
	}
}
