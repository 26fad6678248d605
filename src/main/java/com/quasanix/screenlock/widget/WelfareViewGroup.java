/*
 * Flow layout: onMeasure and onLayout both walk the visible children in order with the same
 * wrapping rule, so the measured size matches where the children end up. A child starts a new row
 * when the current row already holds a child and adding the spacing plus this child would exceed
 * the inner width. GONE children are skipped in both passes.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View（如搜索关键词标签）从左到右排列，一行放不下就换到下一行。
 */
public class WelfareViewGroup extends ViewGroup {

	/** 标签之间的横向、纵向间距（dp） */
	private static final int SPACING_DP = 10;
	private int mSpacing;

	public WelfareViewGroup(Context context) {
		this(context, null);
	}

	public WelfareViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WelfareViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 10 dp converted to pixels and truncated; for example, density 2.75 gives 27.
		mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Without a width limit, every child stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, totalHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A child alone on its row is never wrapped, even if it is wider than the row.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lineWidth > 0 && lineWidth + mSpacing + w > maxLineWidth) {
				// 换行
				totalHeight += lineHeight + mSpacing;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		// The last row is added after the loop because no later child closes it.
		totalHeight += lineHeight;
		usedWidth = Math.max(usedWidth, lineWidth);

		// An exact width is kept as given; otherwise the widest row plus padding is used, limited
		// by the spec.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same test as in onMeasure, because x already includes the spacing after the previous
			// child.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
