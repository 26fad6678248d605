/*
 * Draws its image, then erases a column of half-circle notches along the left and right edges to
 * give a perforated border. onDraw renders into an offscreen layer and lets ImageView draw into
 * it. drawPoints then paints the notches with a CLEAR transfer mode so those pixels turn
 * transparent before the layer is restored.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StampImageView extends ImageView {
    /**
     * Notch radius 6, with a gap of 5 between notches.
     */
    private float dot = 6;
    private float distance = 5;

    public StampImageView(Context context) {
        super(context);
    }

    public StampImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StampImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
	public StampImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void drawPoints(Canvas canvas, Paint paint, int w, int h) {
      
    	
        // Pitch is 17; for h = 100, ceil(5.88) gives 6 notches with tops at 5, 22, ..., 90, and
        // the last one runs past the bottom and is cut off.
        float per = 2*dot + distance;
        int count = (int) Math.ceil(h / per);
        
        
        
        RectF rectf = new RectF();
        // Shifts each circle outward by 0.2 × dot, so a notch cuts only 4.8 of its 6 radius into
        // the view.
        float dx = dot * 0.2f;
        for(int i=0;i<count;i++){
            float l = -dot-dx;
            float t = distance + per * i;
            float r = dot-dx;
            float b = t + 2*dot;
            rectf.set(l, t, r, b);
            // Sweeping 180 from -90 covers the right half of the circle, the part inside the left
            // edge; with the default fill style and no centre this fills a half-disc.
            canvas.drawArc(rectf, -90, 180, false, paint);
        }
        for(int i=0;i<count;i++){
            float l = w - dot +dx;
            float t = distance + per *i;
            float r = w+dot+dx;
            float b = t + 2*dot;
            rectf.set(l, t, r, b);
            // Sweeping 180 from 90 covers the left half, the part inside the right edge.
            canvas.drawArc(rectf, 90, 180, false, paint);
        }
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        // The layer makes CLEAR turn pixels transparent only within this view's drawing, instead
        // of erasing what the canvas already holds beneath it.
        int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawPoints(canvas, paint, w, h);
        canvas.restoreToCount(saveCount);
    }
}
