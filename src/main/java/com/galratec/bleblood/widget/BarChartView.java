package com.galratec.bleblood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.bleblood.R;

/**
 * Bar chart of the readings in each band, from severe to low: a count axis that reaches the
 * largest count, one bar for each band in proportion to its count, the count above the bar and
 * the band's name below it.
 */
public class BarChartView extends View {
    /** The bands' colours and names, in the order of setInfo's arguments, as in the pie chart. */
    private static final int[] COLORS = {0xffd12421, 0xffe60000, 0xfffa0000, 0xffffe72e, 0xff009959, 0xff68af31};
    private static final int[] NAMES = {R.string.severe_sys, R.string.moderate_sys, R.string.mild_sys,
            R.string.uptilted_sys, R.string.normal_sys, R.string.low_sys};
    private int[] mCounts = new int[COLORS.length];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(int severe, int moderate, int mild, int uptilted, int normal, int low) {
        mCounts = new int[]{severe, moderate, mild, uptilted, normal, low};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int max = 1;
        for (int count : mCounts) {
            max = Math.max(max, count);
        }
        // Five steps at most on the count axis, each a whole number of readings.
        int step = (max + 4) / 5;
        int top = (max + step - 1) / step * step;
        float left = 3 * textSize;
        float right = getWidth() - textSize;
        float upper = 2 * textSize;
        float bottom = getHeight() - 2 * textSize;
        int black = getResources().getColor(R.color.black);
        mPaint.setColor(black);
        canvas.drawLine(left, upper, left, bottom, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        for (int value = 0; value <= top; value += step) {
            float y = bottom - (bottom - upper) * value / top;
            canvas.drawLine(left - textSize / 3, y, left, y, mPaint);
            canvas.drawText(String.valueOf(value), left / 2, y + textSize / 3, mPaint);
        }
        float slot = (right - left) / mCounts.length;
        for (int i = 0; i < mCounts.length; i++) {
            float x = left + slot * i;
            float y = bottom - (bottom - upper) * mCounts[i] / top;
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(x + slot / 5, y, x + slot * 4 / 5, bottom, mPaint);
            mPaint.setColor(black);
            canvas.drawText(String.valueOf(mCounts[i]), x + slot / 2, y - textSize / 3, mPaint);
            canvas.drawText(getResources().getString(NAMES[i]).trim(), x + slot / 2, bottom + textSize * 1.4f, mPaint);
        }
    }
}
