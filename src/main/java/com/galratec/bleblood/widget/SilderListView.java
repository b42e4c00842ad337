/*
 * mFocusedView, mDownX, mDownY and mSliding carry one gesture's state from its press to its
 * release, and each press resets them.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView of SliderView rows: a sideways drag slides the touched row (closing the one open
 * before) instead of scrolling or clicking the list.
 */
public class SilderListView extends ListView {

    private SliderView mFocusedView;
    private float mDownX, mDownY;
    private boolean mSliding;
    private final int mTouchSlop;

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSliding = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                SliderView touched = position == INVALID_POSITION ? null
                        : (SliderView) getChildAt(position - getFirstVisiblePosition());
                if (mFocusedView != null && mFocusedView != touched) {
                    mFocusedView.shrink();
                }
                mFocusedView = touched;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSliding && Math.abs(event.getX() - mDownX) > mTouchSlop
                        && Math.abs(event.getX() - mDownX) > Math.abs(event.getY() - mDownY)) {
                    mSliding = true;
                    // A copy of the event marked ACTION_CANCEL makes the ListView drop the press
                    // it began, so no click or scroll follows the slide.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        // Moves before the slide starts are held back, so the row's last x stays at the press and
        // its first move slides by the whole distance from there. Every other event passes on.
        if (mFocusedView != null && (mSliding || event.getAction() != MotionEvent.ACTION_MOVE)) {
            mFocusedView.onRequireTouchEvent(event);
        }
        // Once sliding, the list's own handling is skipped for the rest of the gesture, the
        // release included.
        return mSliding || super.onTouchEvent(event);
    }
}
