/*
 * A ScrollView that paints a vertical fade behind its content, from the primary colour at 80%
 * alpha down to transparent over 240 dp. The gradient's coordinates include the scroll offset, so
 * the shader is rebuilt on every scroll change to keep the fade pinned to the visible top.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.util.AttrUtils;

import styles.DimenUtils;

import app.prefs.AppSettings;

import app.recycler.RecyclerUtils;

public class SettingsPageScrollView extends ScrollView {
    public Paint paint;
    public final int gradientHeight;

    public SettingsPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerUtils.setEdgeEffectColor(this, AppSettings.getPrimaryColor());

        // The gradient's length in pixels, used both for the shader and for the painted rectangle.
        gradientHeight = DimenUtils.dpToPx(240f, getResources().getDisplayMetrics());
        DimenUtils.dpToPx(100f, getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(createGradientShader());
    }

    private int getStartColor() {
        // Blue in the layout editor preview, and the app's primary colour at run time.
        return AttrUtils.withAlpha(isInEditMode() ? Color.BLUE : AppSettings.getPrimaryColor(), 0.8f);
    }

    public final Shader createGradientShader() {
        return new LinearGradient(0, getScrollY(), 0, getScrollY() + gradientHeight, getStartColor(), Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn before super.draw so the content paints over the fade. The rectangle starts at
        // getScrollY() because the canvas is in scrolled content coordinates.
        canvas.drawRect(0, getScrollY(), getWidth(), getScrollY() + gradientHeight, paint);
        super.draw(canvas);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        paint.setShader(createGradientShader());
    }
}
