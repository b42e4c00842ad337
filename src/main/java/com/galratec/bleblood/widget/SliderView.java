package com.galratec.bleblood.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galratec.bleblood.R;

/**
 * A list row that a swipe to the left slides open to show its holder (R.id.holder) on the right.
 */
public class SliderView extends LinearLayout {

    private final FrameLayout mContent;
    private final View mHolder;
    private final Scroller mScroller;
    private int mLastX;

    public SliderView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        inflate(context, R.layout.alarm_slider_view, this);
        mContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mContent.addView(view);
    }

    /** Closes the holder. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Follows a touch that SilderListView hands on: a move slides the row, the release opens the
     * holder when more than half of it shows, else closes it.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX() + mLastX - x;
                scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                smoothScrollTo(getScrollX() * 2 > mHolder.getWidth() ? mHolder.getWidth() : 0);
                break;
            default:
                break;
        }
        mLastX = x;
    }

    private void smoothScrollTo(int destX) {
        mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
