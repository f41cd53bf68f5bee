/*
 * Draws a horizontal pill-shaped saturation slider and turns touches on it into a saturation
 * value. Callers set hue, saturation and value through setHsv, which rebuilds the gradient and
 * recomputes the selected color. Touches change only the saturation, recompute the color and
 * notify the listener. The gradient runs from full saturation at the left edge to none at the
 * right. The thumb travels between the centers of the two rounded ends, so the drawing and the
 * touch mapping share one span: the width minus the height.
 */
package com.velvonor.file.explorer.ui.colorpick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velvonor.file.explorer.R;

import java.util.LinkedHashSet;

import unnamed.ColorMath;
import unnamed.DisplayUnits;
import unnamed.FloatOps;
import unnamed.SaturationPickController;
import unnamed.StyleableAttrs;
import unnamed.UiRegistry;

public final class SPickView extends View {
    /**
     * Fill paint whose shader is the gradient built in updateShader.
     */
    public final Paint shaderPaint;
    /**
     * Anti-aliased paint shared by the border stroke and both thumb circles; onDraw resets its
     * style, color and alpha each time it switches from one use to another.
     */
    public final Paint strokePaint;
    public float value;
    public float hue;
    public float saturation;
    /**
     * Color currently under the thumb, recomputed from the three HSV fields; it starts as -1,
     * which is opaque white.
     */
    public int selectedColor;
    /**
     * Position of the last ACTION_DOWN, used to tell a drag from a tap.
     */
    public final PointF touchDownPoint;
    public final int touchSlop;
    public final int baseBorderColor;
    /**
     * The base border color with its alpha scaled by updateColor.
     */
    public int borderColor;
    public final int shadowColor;
    public final float shadowRadius;
    public final float thumbRadius;
    public final int thumbColor;
    public final float thumbBorderWidth;
    /**
     * Told about each touch that reaches the saturation update; may be null.
     */
    public SaturationPickController listener;

    public SPickView(Context context) {
        this(context, null);
    }

    public SPickView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.shaderPaint = new Paint();
        Paint paint = new Paint(1);
        LinkedHashSet registryEntries = UiRegistry.entries;
        paint.setStrokeWidth(DisplayUnits.dpToPx(0.5F));
        this.strokePaint = paint;
        // Value and saturation start at 1 and hue at 0, so the slider starts fully saturated at
        // full brightness.
        this.value = 1.0F;
        this.selectedColor = -1;
        this.touchDownPoint = new PointF();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        int defaultBorderColor = this.getContext().getColor(R.color.black_a20);
        this.baseBorderColor = defaultBorderColor;
        this.borderColor = defaultBorderColor;
        this.shadowRadius = DisplayUnits.dpToPx(6.0F);
        this.shadowColor = this.getContext().getColor(R.color.black_a20);
        this.saturation = 1.0F;
        float thumbRadius = 0.0F;
        float thumbBorderW = 0.0F;
        int thumbColor = -1;
        // Styled attributes by index: 0 is the thumb color, default -1 (white); 1 is the ring
        // width, default 2dp; 2 is the thumb radius, default 0, which draws no visible thumb until
        // it is set.
        TypedArray a = context != null ? context.obtainStyledAttributes(attrs, StyleableAttrs.sPickView) : null;
        if (a != null) {
            thumbRadius = a.getDimension(2, 0.0F);
        }

        this.thumbRadius = thumbRadius;
        if (a != null) {
            thumbColor = a.getColor(0, -1);
        }

        this.thumbColor = thumbColor;
        if (a != null) {
            thumbBorderW = a.getDimension(1, DisplayUnits.dpToPx(2.0F));
        } else {
            thumbBorderW = DisplayUnits.dpToPx(2.0F);
        }

        this.thumbBorderWidth = thumbBorderW;
        if (a != null) {
            a.recycle();
        }

    }

    /**
     * Recomputes the selected color and the border tint, then invalidates so that onDraw picks up
     * both.
     */
    public final void updateColor() {
        this.selectedColor = ColorMath.hsvToColor(new float[]{this.hue, this.saturation, this.value});
        // The border fades in as the value approaches its maximum.
        float alpha;
        if (this.value > 0.8F) {
            // Example: value 0.9 gives (0.9 - 0.8) / 0.2 = 0.5, so the border is drawn at half the
            // base alpha; at value 1 it gets the full base alpha.
            alpha = (this.value - 0.8F) / 0.2F;
        } else {
            alpha = 0.0F;
        }

        // Each channel of the base color is passed as a fraction of 255, and only the alpha is
        // scaled.
        this.borderColor = ColorMath.argb(alpha * Color.alpha(this.baseBorderColor) / 255.0F, Color.red(this.baseBorderColor) / 255.0F, Color.green(this.baseBorderColor) / 255.0F, Color.blue(this.baseBorderColor) / 255.0F);
        this.invalidate();
    }

    /**
     * The gradient end point depends on the view width, so this is rebuilt from onSizeChanged as
     * well as from setHsv; it does not invalidate on its own.
     */
    public final void updateShader() {
        int start = ColorMath.hsvToColor(new float[]{this.hue, 1.0F, this.value});
        int end = ColorMath.hsvToColor(new float[]{this.hue, 0.0F, this.value});
        this.shaderPaint.setShader((Shader) (new LinearGradient(0.0F, 0.0F, 1.0F * (float) this.getWidth(), 0.0F, start, end, Shader.TileMode.CLAMP)));
    }

    /**
     * A negative argument leaves that component unchanged, so a caller can update only some of
     * them. The shader is rebuilt before updateColor, and the invalidate there then draws both.
     */
    public final void setHsv(float h, float s, float v) {
        if (s >= 0.0F) {
            this.saturation = s;
        }

        if (h >= 0.0F) {
            this.hue = h;
        }

        if (v >= 0.0F) {
            this.value = v;
        }

        this.updateShader();
        this.updateColor();
    }

    public final float getCurrentSaturation() {
        return this.saturation;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = (float) this.getHeight();
        float w = (float) this.getWidth();
        // A corner radius of half the height plus one makes both ends fully round.
        canvas.drawRoundRect(0.0F, 0.0F, 1.0F * w, 1.0F * h, (float) this.getHeight() / 2.0F + 1.0F, (float) this.getHeight() / 2.0F + 1.0F, this.shaderPaint);
        Paint borderPaint = this.strokePaint;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(this.borderColor);
        float borderHalfWidth = borderPaint.getStrokeWidth() / 2.0F;
        // The border rect is inset by half the stroke width so that the 0.5dp stroke stays inside
        // the view.
        canvas.drawRoundRect(borderHalfWidth, borderHalfWidth, 1.0F * w - borderHalfWidth, 1.0F * h - borderHalfWidth, (float) this.getHeight() / 2.0F + 1.0F, (float) this.getHeight() / 2.0F + 1.0F, borderPaint);
        Paint thumbPaint = this.strokePaint;
        // Alpha is reset because the border color set above may carry a reduced alpha.
        thumbPaint.setAlpha(255);
        thumbPaint.setStyle(Paint.Style.FILL);
        float marginLR = (float) this.getHeight() / 2.0F;
        float width = (float) this.getWidth() - (float) this.getHeight();
        // The thumb center is derived from the saturation, the travel span (width minus height)
        // and a left margin of half the height, which mirrors the touch mapping in onTouchEvent.
        float thumbCenterX = FloatOps.subMulAdd(1.0F, this.saturation, width, marginLR);
        thumbPaint.setColor(this.thumbColor);
        thumbPaint.setShadowLayer(this.shadowRadius, 0.0F, 0.0F, this.shadowColor);
        float halfHeight = (float) this.getHeight() / 2.0F;
        // The thumb radius is capped at half the height so the thumb fits vertically.
        float r = Math.min(this.thumbRadius, halfHeight);
        canvas.drawCircle(thumbCenterX, (float) this.getHeight() / 2.0F, r, thumbPaint);
        // The shadow is cleared so that only the outer circle casts it. The inner circle shows the
        // selected color inside a ring of thumbBorderWidth, and its radius is floored at 0.
        thumbPaint.clearShadowLayer();
        thumbPaint.setColor(this.selectedColor);
        canvas.drawCircle(thumbCenterX, (float) this.getHeight() / 2.0F, Math.max(0.0F, r - this.thumbBorderWidth), thumbPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.updateShader();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Masked actions: 0 is ACTION_DOWN, 1 is UP, 2 is MOVE and 3 is CANCEL. A cancel returns
        // false before the saturation is touched. Every other action, including UP, maps the x
        // position to a saturation.
        Integer actionEnum = event != null ? event.getActionMasked() : null;
        if (actionEnum != null && actionEnum == 0) {
            this.touchDownPoint.set(event.getX(), event.getY());
        } else if (actionEnum != null && actionEnum == 2) {
            float distance = event.getX() - this.touchDownPoint.x;
            float distanceY = event.getY() - this.touchDownPoint.y;
            // Keep the parent from intercepting a mostly horizontal drag.
            if (Math.abs(distance) > Math.abs(distanceY) + this.touchSlop) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (actionEnum != null && actionEnum == 3) {
            return false;
        }

        float thumbMinX;
        // With zero width there is no span to divide by, so the event is consumed with no change.
        if ((float) this.getWidth() > 0.0F) {
            float marginLR = (float) this.getHeight() / 2.0F;
            float radius = marginLR;
            // This is the travel span, the width minus the height, matching onDraw. Example: width
            // 300 and height 40 give a span of 260, so x=20 maps to s=1, x=280 to s=0, and points
            // beyond are clamped.
            thumbMinX = (float) this.getWidth() - 2.0F * radius;

            float s = Math.max(0.0F, Math.min(1.0F, 1.0F - ((event != null ? event.getX() : 0.0F) - radius) / thumbMinX));
            // The color is recomputed only when the saturation actually changes.
            if (this.saturation != s) {
                this.saturation = s;
                this.updateColor();
            }

            Integer clickEnum = event != null ? event.getActionMasked() : null;
            boolean active = false;
            // active is true for DOWN and MOVE. It is also true for an UP that stays within the
            // touch slop of the down point on both axes, a tap; an UP after a drag reports false.
            if ((clickEnum == null || clickEnum != 0) && (clickEnum == null || clickEnum != 2)) {
                if (clickEnum != null && clickEnum == 1 && Math.abs(event.getX() - this.touchDownPoint.x) < (float) this.touchSlop && Math.abs(event.getY() - this.touchDownPoint.y) < (float) this.touchSlop) {
                    active = true;
                }
            } else {
                active = true;
            }

            SaturationPickController listener = this.listener;
            if (listener != null) {
                HlPickView hlPickView = (HlPickView) listener.views.hueLightPicker;
                // The hue and lighting picker gets -1 for both arguments before the listener is
                // told of the change.
                hlPickView.setHueAndLighting(-1.0F, -1.0F);
                listener.onPickChanged(active, true);
            }

        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
