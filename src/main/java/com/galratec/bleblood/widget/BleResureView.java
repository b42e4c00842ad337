/*
 * Draws a blood pressure result on a half dial over a 0 to 250 systolic scale. setInfo stores the
 * values, updates the content description and asks for a redraw. Both setInfo and onDraw format
 * the reading through reading(), which checks the saved unit on each call.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.bleblood.utils.MathExtend;

/**
 * The result gauge: a half dial of systolic bands from low to severe with a needle at the reading,
 * the reading and pulse below it, and a red "!" mark for an irregular pulse. Shows kPa when the
 * app's unit is kPa.
 */
public class BleResureView extends View {

    /** Upper systolic bounds of the bands and their colours, low to severe. */
    private static final int[] BANDS = {100, 120, 130, 140, 160, 180, 250};
    private static final int[] COLORS = {0xff68af31, 0xff009959, 0xff009b55, 0xffffe72e,
            0xfffa0000, 0xffe60000, 0xffd12421};
    private int sys, dia, pr;
    private boolean arrhythmia;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BleResureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(int sys, int dia, int pr, boolean arrhythmia) {
        this.sys = sys;
        this.dia = dia;
        this.pr = pr;
        this.arrhythmia = arrhythmia;
        setContentDescription(reading() + " " + pr + (arrhythmia ? " !" : ""));
        invalidate();
    }

    private String reading() {
        // Only the saved "mmgh" gives mmHg, and it is also the default when nothing is saved; any
        // other value gives kPa.
        if (getContext().getSharedPreferences("Appmessege", Context.MODE_PRIVATE)
                .getString("unit", "mmgh").equals("mmgh")) {
            return sys + "/" + dia + "mmHg";
        }
        // Divides by 7.5 and rounds half up to one decimal, so 120/80 gives 16.0/10.7kPa.
        return MathExtend.round(sys / 7.5, 1) + "/" + MathExtend.round(dia / 7.5, 1) + "kPa";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 2f, getHeight() * 0.6f) - 20;
        float cx = getWidth() / 2f, cy = r + 20;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 5);
        int from = 0;
        for (int i = 0; i < BANDS.length; i++) {
            paint.setColor(COLORS[i]);
            // Each arc starts at 180 degrees, the left end, and turns clockwise over the top, with
            // 250 mapped to 180 degrees. The 140 to 160 band therefore starts at 280.8 and sweeps
            // 14.4.
            canvas.drawArc(oval, 180 + 180f * from / 250, 180f * (BANDS[i] - from) / 250, false, paint);
            from = BANDS[i];
        }
        // The needle uses the arcs' scale in radians: 125 gives 1.5π, which points straight up
        // because y grows downward. Readings over 250 stay at the right end.
        double angle = Math.PI * (1 + Math.min(sys, 250) / 250.0);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(6);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r * 0.8f,
                cy + (float) Math.sin(angle) * r * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(reading(), cx, cy + r / 3, paint);
        canvas.drawText("PR " + pr, cx, cy + r * 0.65f, paint);
        if (arrhythmia) {
            paint.setColor(Color.RED);
            canvas.drawCircle(cx + r * 0.8f, cy + r * 0.55f, r / 7, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText("!", cx + r * 0.8f, cy + r * 0.63f, paint);
        }
    }
}
