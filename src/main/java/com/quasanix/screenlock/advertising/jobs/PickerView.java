/*
 * Draws a list of strings around one centred selected row and lets a vertical drag change the
 * selection. onTouchEvent moves mSelected and the offset mMoveLen, and onDraw places, sizes and
 * fades every row from just those two values. Releasing the finger snaps the offset to zero and
 * reports getText() to the listener.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的选择器：选中项居中显示，上下相邻项渐小渐淡；松手时回调当前选中项。
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    private float mTextSize;
    private float mRowHeight;
    private float mLastY;
    /**
     * Drag offset in pixels from the selected row's centred position. Switching rows keeps it
     * within half a row while a neighbouring row exists.
     */
    private float mMoveLen;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mRowHeight = mTextSize * 2.2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff333333);
    }

    /** 设置可选项，选中第一项 */
    public void setData(List<String> data) {
        // Keeps the caller's list itself, not a copy. The list must be non-empty before the view
        // is touched, because releasing the finger reads mData.get(mSelected).
        mData = data;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /** 当前选中项 */
    public String getText() {
        return mData.get(mSelected);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float y = center + (i - mSelected) * mRowHeight + mMoveLen;
            // Example: with center 200, a row 79.2px away gets scale 0.604, which gives 0.84 of
            // the full text size and alpha 185. Rows at or beyond the view's edge are skipped.
            float scale = 1 - Math.abs(y - center) / center;
            if (scale <= 0) continue;
            mPaint.setTextSize(mTextSize * (0.6f + 0.4f * scale));
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // 拖过半行即切换到相邻项
                while (mMoveLen > mRowHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= mRowHeight;
                }
                while (mMoveLen < -mRowHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mMoveLen += mRowHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mListener != null) mListener.onSelect(getText());
                break;
        }
        // Returning true claims the gesture, which is needed to keep receiving the MOVE and UP
        // events that follow DOWN.
        return true;
    }
}
