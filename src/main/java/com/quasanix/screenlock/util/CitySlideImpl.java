/*
 * Turns touches on a vertical letter strip into list jumps. The strip's height is split evenly
 * among the 27 labels. The touched label is shown in a floating text view, and the list scrolls to
 * the row stored for that letter. setView and setPosition must be called before the first touch.
 */
package com.quasanix.screenlock.util;

import android.annotation.SuppressLint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class CitySlideImpl implements View.OnTouchListener{
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private TextView charView;
    private ListView lv;
    /**
     * position[i] is the list row where LETTERS[i] starts, counted with header rows included.
     */
    private int position[] = new int[LETTERS.length];
    public CitySlideImpl(View slider){
        slider.setOnTouchListener(this);
    }

    public void setView(TextView charView,ListView lv){
        this.charView = charView;
        this.lv = lv;
    }

    public void setPosition(int position[]){
        this.position = position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN falls through to ACTION_MOVE, so the first touch also selects a letter. Up,
        // cancel and any other action hide the letter view.
        switch (MotionEventCompat.getActionMasked(event)){
            case MotionEvent.ACTION_DOWN:
                showCharView();
            case MotionEvent.ACTION_MOVE:
                // Example: a height of 540 gives per = 20, and y = 65 gives cur = 3, which is "C".
                int all =  v.getHeight(),per = all / LETTERS.length;
                int cur = (int)(event.getY() / per);
                setSelect(cur);
                break;
            default:
                hideCharView();
                break;
        }
        return true;
    }

    private void showCharView(){
        charView.setVisibility(View.VISIBLE);
    }

    private void hideCharView(){
        charView.setVisibility(View.GONE);
    }
    private void setSelect(int index){
        // Indexes outside 0 to 26 are ignored, so the list does not move.
        if(index >= 0 && index < LETTERS.length){
            charView.setText(LETTERS[index]);
            // "#" always jumps to row 0 instead of reading position[0].
            if(index == 0) {
                lv.setSelection(0);
            } else {
                //滚动到相应index的位置
                lv.setSelection(position[index] - lv.getHeaderViewsCount());
            }
        }
    }
}
