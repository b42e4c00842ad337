/*
 * Draws a pie in the left half of the view and a legend in the right half. setData replaces the
 * slice list and asks for a redraw. onDraw sums the values, then walks the slices in list order,
 * drawing each wedge clockwise from the top and a legend row with a colour square and the marker
 * text.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.bleblood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart: one slice for each PieceDataHolder, its angle in proportion to the slice's value, and
 * beside the pie a legend with each slice's colour and marker.
 */
public class PieChartView extends View {
    private List<PieceDataHolder> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<PieceDataHolder> data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        float pad = textSize;
        // The pie fits within the left half and the height, with one text size of padding all
        // round, and is centred vertically.
        float diameter = Math.min(getWidth() / 2f, getHeight()) - 2 * pad;
        mOval.set(pad, (getHeight() - diameter) / 2, pad + diameter, (getHeight() + diameter) / 2);
        float total = 0;
        for (PieceDataHolder piece : mData) {
            total += piece.value;
        }
        mPaint.setTextSize(textSize);
        float start = -90;
        float legendX = getWidth() / 2f + pad;
        // Centres the legend rows, each 1.6 text sizes tall, vertically. With 3 rows at a 36 px
        // text size in a 300 px view, the first baseline falls at 99.6.
        float legendY = (getHeight() - mData.size() * textSize * 1.6f) / 2 + textSize;
        for (PieceDataHolder piece : mData) {
            mPaint.setColor(piece.color);
            // With a zero total every sweep is 0, so no wedge shows, but the legend still lists
            // every slice.
            float sweep = total > 0 ? 360 * piece.value / total : 0;
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            start += sweep;
            canvas.drawRect(legendX, legendY - textSize, legendX + textSize, legendY, mPaint);
            // The square above used the slice's colour, and the next slice sets its own colour
            // again.
            mPaint.setColor(getResources().getColor(R.color.black));
            canvas.drawText(piece.marker, legendX + textSize * 1.5f, legendY, mPaint);
            legendY += textSize * 1.6f;
        }
    }

    /**
     * One slice: its value, ARGB colour and legend text.
     */
    public static class PieceDataHolder {
        private final float value;
        private final int color;
        private final String marker;

        public PieceDataHolder(float value, int color, String marker) {
            this.value = value;
            this.color = color;
            this.marker = marker;
        }
    }
}
