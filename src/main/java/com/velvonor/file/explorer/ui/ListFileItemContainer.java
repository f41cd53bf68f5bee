/*
 * Frame layout that, when progress is 0 or more, paints a band of the app's primary colour at 60%
 * opacity from the left edge across that fraction of its width, then draws its children on top.
 * progress starts at -1, which draws no band.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.prefs.AppSettings;
import app.util.AttrUtils;

public final class ListFileItemContainer extends FrameLayout {

    public final Paint scrimPaint;
    public float progress;

    public ListFileItemContainer(Context context) {
        this(context, null, 6);
    }

    // Bit 2 of defStyleAttr drops the attribute set
    public ListFileItemContainer(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, (defStyleAttr & 2) != 0 ? null : attrs, -1);
        this.progress = -1.0f;
        this.scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.scrimPaint.setColor(AttrUtils.withAlpha(AppSettings.getPrimaryColor(), 0.6f));
    }

    public ListFileItemContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (this.progress >= 0.0f) {
            // Math.min caps the band at full width: width 400 with progress 0.25 gives 100, and
            // progress 1.5 gives 400.
            canvas.drawRect(0.0f, 0.0f, Math.min(this.getWidth(), this.getWidth() * this.progress), this.getHeight(), this.scrimPaint);
        }
        super.dispatchDraw(canvas);
    }
}
