/*
 * Draws a rectangular picker where x selects hue and y selects lightness: hue runs from 360 at the
 * left to 0 at the right, and lightness from 1 at the top to 0 at the bottom. Saturation starts at
 * 1 and setHueAndLighting resets it to 1. The track is a hue gradient composed with a
 * white-to-black vertical overlay, and a second paint with the same hues under a mostly
 * transparent overlay strokes the border. A touch clamps the point inside the track, derives hue
 * and lightness, forwards them to the listener's sPickView and the listener, then recolors the
 * thumb. updateGradients runs on resize and on setHueAndLighting, and does nothing until the
 * height attribute is positive.
 */
package com.velvonor.file.explorer.ui.colorpick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvonor.file.explorer.R;

import unnamed.ColorMath;
import unnamed.ColorPickStyleable;
import unnamed.ColorPickerController;
import unnamed.LazyHolder;
import unnamed.MathHelpers;
import unnamed.ValueProvider;
import styles.DimenUtils;

public final class HlPickView extends View {
    public static final int DEFAULT_FLAGS = 0;

    public final Paint trackPaint = new Paint();
    public final Paint borderPaint;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint thumbPaint = new Paint(1);
    public float hue;
    public float saturation = 1;
    public float lighting;
    public final float cornerRadius;
    public final float thumbRadius;
    public final int thumbColor;
    public final int shadowColor;
    public final float thumbStrokeWidth;
    /**
     * Blur radius of the thumb shadow, 4 dp.
     */
    public final float shadowRadius = DimenUtils.dpToPx(4f);
    /**
     * Track height in pixels from the attribute at index 3; the default of 0 leaves gradients
     * unbuilt and the measured height at padding only.
     */
    public final int height;
    public final PointF downPoint;
    /**
     * Read through getTouchSlop, which unwraps the held value as a Number.
     */
    public final LazyHolder touchSlopLazy;
    /**
     * Inner fill of the thumb, recomputed from hue, saturation and lighting after each touch and
     * each setHueAndLighting call.
     */
    public int currentColor;

    private final int getTouchSlop() {
        return ((Number) touchSlopLazy.getValue()).intValue();
    }

    public HlPickView(Context context) {
        this(context, null);
    }

    /**
     * @param attrs The attributes of the XML tag that is inflating the view. This value may be null.
     */
    public HlPickView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The border is a 0.5 dp stroke.
        paint.setStrokeWidth(DimenUtils.dpToPx(0.5f));
        borderPaint = paint;
        downPoint = new PointF();
        touchSlopLazy = new LazyHolder(new ValueProvider(27, this));
        shadowColor = getContext().getColor(R.color.black_a20);
        TypedArray a = null;
        if (context != null) {
            a = context.obtainStyledAttributes(attrs, ColorPickStyleable.hlPickView);
        }

        if (a != null) {
            // Attribute indices are 0 for thumb color, 1 for stroke width, 2 for thumb radius, 3
            // for height and 4 for corner radius. The color default -1 is the same int as
            // Color.WHITE, matching the branch without a TypedArray.
            cornerRadius = a.getDimension(4, 0);
            thumbRadius = a.getDimension(2, 0);
            thumbColor = a.getColor(0, -1);
            thumbStrokeWidth = a.getDimension(1, DimenUtils.dpToPx(2f));
            height = a.getDimensionPixelSize(3, 0);
        } else {
            cornerRadius = 0f;
            thumbRadius = 0f;
            thumbColor = Color.WHITE;
            thumbStrokeWidth = DimenUtils.dpToPx(2f);
            height = 0;
        }
        if (a != null) {
            a.recycle();
        }
    }

    public final void updateGradients() {
        int height = this.height;
        // A height of 0 or less would give the vertical gradient zero length, so nothing is built.
        if (height <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float[] positions = new float[11];
        int[] colors = new int[11];
        // Eleven stops at pos = i/10 map to hue (1 - pos) * 360, so the left edge is 360 and the
        // right edge 0; i = 3 gives pos 0.3 and hue 252. Each stop uses the current saturation
        // with 0.5 as the lightness.
        for (int i = 0; i < 11; i++) {
            float pos = i * 1f / 10f;
            float hue = (1f - pos) * 360f;
            positions[i] = pos;
            colors[i] = ColorMath.hslToColor(new float[]{hue, saturation, 0.5f});
        }
        // The vertical overlay is the source drawn over the hue gradient across the track height.
        // It runs white at the top, half white at 0.36, transparent from 0.62 to 0.69, half black
        // at 0.85 and black at the bottom.
        ComposeShader shader =
                new ComposeShader(
                        new LinearGradient(
                                1f * getPaddingLeft(),
                                0,
                                width * 1f + getPaddingLeft(),
                                0,
                                colors,
                                positions,
                                Shader.TileMode.CLAMP),
                        new LinearGradient(
                                0,
                                1f * getPaddingTop(),
                                0,
                                height * 1f + getPaddingTop(),
                                new int[]{
                                        Color.WHITE,
                                        ColorMath.argb(0.5f, 1f, 1f, 1f),
                                        Color.TRANSPARENT,
                                        Color.TRANSPARENT,
                                        ColorMath.argb(0.5f, 0f, 0f, 0f),
                                        Color.BLACK
                                },
                                new float[]{0f, 0.36f, 0.62f, 0.69f, 0.85f, 1f},
                                Shader.TileMode.CLAMP),
                        PorterDuff.Mode.SRC_OVER);

        trackPaint.setShader(shader);
        // The border uses the same hues, with an overlay that stays transparent down to 0.85 and
        // fades to black at the bottom, so the stroke follows the hue and darkens only near the
        // lower edge.
        ComposeShader shader2 =
                new ComposeShader(
                        new LinearGradient(
                                1f * getPaddingLeft(),
                                0,
                                width * 1f + getPaddingLeft(),
                                0,
                                colors,
                                positions,
                                Shader.TileMode.CLAMP),
                        new LinearGradient(
                                0,
                                1f * getPaddingTop(),
                                0,
                                height * 1f + getPaddingTop(),
                                new int[]{
                                        Color.TRANSPARENT,
                                        Color.TRANSPARENT,
                                        Color.TRANSPARENT,
                                        Color.TRANSPARENT,
                                        Color.TRANSPARENT,
                                        Color.BLACK
                                },
                                new float[]{0f, 0.36f, 0.62f, 0.69f, 0.85f, 1f},
                                Shader.TileMode.CLAMP),
                        PorterDuff.Mode.SRC_OVER);
        borderPaint.setShader(shader2);
    }

    /**
     * A negative argument keeps the current value, so setHueAndLighting(120, -1) changes only the
     * hue. Saturation is reset to 1 before the gradients are rebuilt with it.
     */
    public final void setHueAndLighting(float hue, float lighting) {
        this.saturation = 1f;
        if (hue >= 0) {
            this.hue = hue;
        }
        if (lighting >= 0) {
            this.lighting = lighting;
        }
        updateGradients();
        final int getColor = ColorMath.hslToColor(new float[]{this.hue, saturation, this.lighting});
        this.currentColor = getColor;
        invalidate();
    }

    public final float getCurrentHue() {
        return hue;
    }

    public final float getCurrentLighting() {
        return lighting;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout gives the view a size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // 渐变区域
        canvas.drawRoundRect(
                getPaddingLeft() * 1f,
                getPaddingTop() * 1f,
                getWidth() * 1f - getPaddingRight(),
                getPaddingTop() * 1f + height,
                cornerRadius,
                cornerRadius,
                trackPaint);
        // Strokes the border over the same rounded rectangle as the track.
        canvas.drawRoundRect(
                getPaddingLeft() * 1f,
                getPaddingTop() * 1f,
                getWidth() * 1f - getPaddingRight(),
                getPaddingTop() * 1f + height,
                cornerRadius,
                cornerRadius,
                borderPaint);
        // 绘制指示器
        thumbPaint.setColor(thumbColor);
        // Inverts the hue mapping: with no padding and width 300, hue 90 gives x = 300 * 0.75 =
        // 225.
        float hX =
                getPaddingLeft()
                        + (getWidth() - getPaddingLeft() - getPaddingRight())
                        * (1f - hue / 360f);
        float hY =
                MathHelpers.subMulAdd(
                        1,
                        lighting,
                        height,
                        getPaddingTop() * 1f);

        thumbPaint.setShadowLayer(1.0f * shadowRadius, 0, 0, shadowColor);
        // 阴影
        canvas.drawCircle(hX, hY, thumbRadius, thumbPaint);
        // 清除阴影
        thumbPaint.clearShadowLayer();
        // 中间的颜色选取指示点
        thumbPaint.setColor(currentColor);
        // The inner radius is kept at 0 or more when the stroke is wider than the thumb radius.
        canvas.drawCircle(hX, hY, Math.max(thumbRadius - thumbStrokeWidth, 0), thumbPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is padding plus the track height; width takes whatever the spec offers.
        setMeasuredDimension(w, getPaddingTop() + height + getPaddingBottom());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradients();
    }

    public ColorPickerController listener;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The parent is told to stop intercepting on every event, null included, before anything
        // else is checked.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event != null) {
            // 处理绘制位置,防止滑出边框
            float x = event.getX();
            float y = event.getY();
            // Clamps x between max(paddingLeft, thumbRadius) and min(width - paddingRight, width -
            // cornerRadius), and y the same way. With width 300, no padding, thumbRadius 12 and
            // cornerRadius 8, x stays in 12..292.
            x = Math.max(x, Math.max(getPaddingLeft() * 1f, thumbRadius));
            x = Math.min(x, Math.min(getWidth() * 1f - getPaddingRight(), getWidth() - cornerRadius));
            y = Math.max(y, Math.max(getPaddingTop() * 1f, thumbRadius));
            y = Math.min(y, Math.min(getHeight() * 1f - getPaddingBottom(), getHeight() - cornerRadius));

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Stores the clamped point, while the up check below compares raw event
                // coordinates against it.
                downPoint.set(x, y);
            }
            if (getWidth() > 0 && getHeight() > 0) {
                // With no padding and width 300, x = 75 gives fraction 0.25 and hue 270. Lightness
                // works the same way along y, using the full height minus padding, which onMeasure
                // makes equal to the track height.
                hue =
                        360f
                                * Math.max(
                                0f,
                                Math.min(
                                        1f,
                                        1f
                                                - (x - getPaddingLeft())
                                                * 1f
                                                / (getWidth() - getPaddingLeft() - getPaddingRight())));
                lighting =
                        Math.min(
                                1f,
                                Math.max(
                                        0f,
                                        1f
                                                - (y - getPaddingTop())
                                                * 1f
                                                / (getHeight() - getPaddingTop() - getPaddingBottom())));
            } else {
                // A zero-size view consumes the event without updating the listener or the thumb
                // color.
                return true;
            }

            int eventAction = event.getActionMasked();
            // isClick is false on down, true on move, and on up true only if the finger stayed
            // within the touch slop of the down point on both axes.
            boolean isClick = false;
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    isClick = true;
                    if (Math.abs(event.getX() - downPoint.x) >= getTouchSlop()) {
                        isClick = false;
                    }
                    if (Math.abs(event.getY() - downPoint.y) >= getTouchSlop()) {
                        isClick = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    isClick = true;
                    break;
            }
            // With a listener, hue and lighting go to its sPickView through setHsv with -1 as the
            // middle argument, then onColorPicked is called with true as the second argument;
            // without one, only this view's thumb updates.
            if (listener != null) {
                float hue = this.hue;
                float light = this.lighting;
                ((SPickView) listener.views.sPickView).setHsv(hue, -1f, light);
                listener.onColorPicked(isClick, true);
            }
            // The thumb color is recomputed from the new hue, saturation and lighting, then the
            // view is redrawn.
            int getColor = ColorMath.hslToColor(new float[]{hue, saturation, lighting});
            this.currentColor = getColor;
            invalidate();
        }

        return true;
    }
}
