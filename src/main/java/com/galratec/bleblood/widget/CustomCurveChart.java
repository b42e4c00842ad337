/*
 * Draws line charts of integer series against one y scale. setInfo stores the labels, dates,
 * series and colour resources, then asks for a redraw. onDraw lays out the axes and the y ticks
 * from the numeric yLabel strings. It then gives one x slot per xLabel with its dataTime beneath,
 * and draws each series as joined segments in its colour.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Curve chart: y axis labelled by yLabel (numbers, scaled from 0 to the last one), one x slot per
 * reading labelled by its date and time, and one line per series in its colour.
 */
public class CustomCurveChart extends View {

    private String[] xLabel = new String[0];
    private String[] yLabel = new String[0];
    private String[] dataTime = new String[0];
    private List<int[]> data = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private boolean showPoints;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomCurveChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colorResIds holds one colour resource per series of data; showPoints marks each reading.
     */
    public void setInfo(String[] xLabel, String[] yLabel, String[] dataTime, List<int[]> data,
                        List<Integer> colorResIds, boolean showPoints) {
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        this.dataTime = dataTime;
        this.data = data;
        this.colors = colorResIds;
        this.showPoints = showPoints;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = 10 * getResources().getDisplayMetrics().scaledDensity;
        float left = text * 3, top = text, right = getWidth() - text, bottom = getHeight() - text * 3;
        // The last y label is the top of the scale, so yLabel must hold numbers in rising order;
        // with no labels the scale tops at 1.
        float max = yLabel.length > 0 ? Float.parseFloat(yLabel[yLabel.length - 1]) : 1;
        paint.setTextSize(text);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (String label : yLabel) {
            float y = bottom - (bottom - top) * Float.parseFloat(label) / max;
            canvas.drawText(label, 2, y + text / 3, paint);
            canvas.drawLine(left - 4, y, left, y, paint);
        }
        // Dividing by length + 1 keeps the first and last slots one step in from both ends of the
        // axis. For example, 4 labels over 500 px give 100 px steps, placed at 100 to 400.
        float step = (right - left) / (xLabel.length + 1);
        for (int i = 0; i < xLabel.length; i++) {
            float x = left + step * (i + 1);
            canvas.drawText(xLabel[i], x - paint.measureText(xLabel[i]) / 2, bottom + text * 1.2f, paint);
            canvas.drawText(dataTime[i], x - paint.measureText(dataTime[i]) / 2, bottom + text * 2.4f, paint);
        }
        // Only as many series are drawn as there are both data arrays and colours.
        for (int s = 0; s < data.size() && s < colors.size(); s++) {
            paint.setColor(ContextCompat.getColor(getContext(), colors.get(s)));
            int[] values = data.get(s);
            // Holds the previous point so that each point after the first is joined to it.
            float lastX = 0, lastY = 0;
            for (int i = 0; i < values.length; i++) {
                float x = left + step * (i + 1);
                // Values above the top label are drawn at the top, and point i shares the x of
                // label i.
                float y = bottom - (bottom - top) * Math.min(values[i], max) / max;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (showPoints) {
                    canvas.drawCircle(x, y, 4, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
