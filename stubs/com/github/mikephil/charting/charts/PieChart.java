// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, served only by JitPack):
// draws the data set as a donut with the centre text, revealed by animateX.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Sizes the ring to the view's shorter side with a stroke one sixth of it, and sweeps each slice
 * by its share of the entry sum times the animated phase, minus the slice space.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private CharSequence centerText;
    private Description description;
    private boolean drawEntryLabels = true;
    private boolean touchEnabled = true;
    private float phaseX = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description, legend, entry-label and touch settings are stored but never read, whereas
     * MPAndroidChart draws the description and legend and responds to touch.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float stroke = size / 6f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (data != null && data.getDataSet() != null && data.getYValueSum() > 0) {
            PieDataSet set = data.getDataSet();
            float sum = data.getYValueSum();
            float start = -90f;
            for (int i = 0; i < set.getEntries().size(); i++) {
                float sweep = 360f * set.getEntries().get(i).getValue() / sum * phaseX;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, Math.max(0f, sweep - set.getSliceSpace()), false, paint);
                start += sweep;
            }
        }
        if (centerText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 8f);
            canvas.drawText(centerText.toString(), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
        }
    }
}
