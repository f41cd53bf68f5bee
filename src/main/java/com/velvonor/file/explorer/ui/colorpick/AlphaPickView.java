/*
 * Draws a horizontal slider for the opacity of color. The track is a checkerboard under a gradient
 * from color at the left to transparent at the right, and a thumb marks alpha, with touches at the
 * left giving 1 and touches at the right giving 0. Each touch sets alpha from the x position,
 * redraws, and reports to the listener with a click flag. The checker shader is built lazily,
 * dropped on detach and rebuilt on attach; updateShader also recomputes the track bounds, so a new
 * color only shows on the track after updateShader runs.
 */
package com.velvonor.file.explorer.ui.colorpick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velvonor.file.explorer.R;

import java.util.Objects;

import unnamed.ColorPickStyleable;
import unnamed.ColorPickerController;
import unnamed.MathHelpers;
import styles.DimenUtils;

public final class AlphaPickView extends View {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint shadowPaint = new Paint(1);
    /**
     * Kept in [0, 1] by the touch handler; 1 is fully opaque and is the starting value.
     */
    public float alpha;
    public int color;
    public BitmapShader checkerShader;
    /**
     * Track thickness in pixels, also used as the side of the checker tile.
     */
    public final int size;
    public final float radius;
    public final int thumbColor;
    public final float thumbStrokeWidth;
    public final int shadowColor;
    public final int shadowRadius;
    public final int touchSlop;

    /**
     * Holds (-1, -1) until the first ACTION_DOWN records a real point.
     */
    public final PointF downPoint;

    public AlphaPickView(Context context) {
        this(context, null);
    }

    /**
     * @param attrs The attributes of the XML tag that is inflating the view. This value may be null.
     */
    public AlphaPickView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        downPoint = new PointF(-1f, -1f);
        // Blur radius of the thumb shadow, 5 dp.
        shadowRadius = DimenUtils.dpToPx(5f);
        bounds = new RectF();
        alpha = 1f;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        shadowColor = getContext().getColor(R.color.black_a30);
        TypedArray a = null;
        if (context != null) {
            a = context.obtainStyledAttributes(attrs, ColorPickStyleable.alphaPickView);
        }
        if (a != null) {
            // Attribute indices are 0 for thumb color, 1 for stroke width, 2 for radius and 3 for
            // track size. A missing stroke width falls back to 2 dp, as in the branch without a
            // TypedArray.
            radius = a.getDimension(2, 0);
            thumbColor = a.getColor(0, -1);
            thumbStrokeWidth = a.getDimension(1, DimenUtils.dpToPx(2f));
            size = a.getDimensionPixelSize(3, DimenUtils.dpToPx(2f));
        } else {
            radius = 0;
            thumbColor = Color.WHITE;
            thumbStrokeWidth = DimenUtils.dpToPx(2f);
            size = DimenUtils.dpToPx(2f);
        }
        // Recycled only after every attribute has been read.
        if (a != null) {
            a.recycle();
        }
    }

    public final RectF bounds;

    public final void updateShader() {
        if (checkerShader == null) {
            // Darkens the top-left and bottom-right quadrants of a size-by-size tile and leaves
            // the others white, so repeating it forms a checkerboard whose cells are half of size;
            // with size 16 the cells are 8 px.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(getContext().getColor(R.color.black_a20));
            canvas.drawRect(0, 0, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
            canvas.drawRect(
                    bitmap.getWidth() / 2f,
                    bitmap.getHeight() / 2f,
                    bitmap.getWidth() * 1.0f,
                    bitmap.getHeight() * 1.0f,
                    paint);
            checkerShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // The gradient is the source composed over the checker; its end is kept at least
        // paddingLeft + 1 so it never has zero length when the view has no usable width.
        ComposeShader shader =
                new ComposeShader(
                        Objects.requireNonNull(checkerShader),
                        new LinearGradient(
                                1f * getPaddingLeft(),
                                0,
                                Math.max(getWidth() * 1f - getPaddingRight(), getPaddingLeft() + 1f),
                                0,
                                color,
                                Color.TRANSPARENT,
                                Shader.TileMode.CLAMP),
                        PorterDuff.Mode.SRC_OVER);
        fillPaint.setShader(shader);
        // Centers the track vertically: with height 40 and size 8 the bounds run from 16 to 24.
        float ly = (getHeight() - size) / 2f;
        float lx = getPaddingLeft() * 1f;
        float rx = getWidth() - getPaddingRight() * 1f;
        bounds.set(lx, ly, rx, ly + size);
        invalidate();
    }

    public final float getCurrentAlpha() {
        return alpha;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when the shader was dropped on detach or never made.
        if (checkerShader == null) {
            updateShader();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the checker shader while detached; onAttachedToWindow rebuilds it.
        checkerShader = null;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        float halfSize = size / 2f;
        // A corner radius of half the thickness gives the track round ends.
        canvas.drawRoundRect(bounds, halfSize, halfSize, fillPaint);
        // 绘制指示器
        float x =
                MathHelpers.subMulAdd(
                        1,
                        alpha,
                        getWidth() - getPaddingLeft() - getPaddingRight(),
                        getPaddingLeft());
        // The thumb sits at the vertical center of the padded area.
        float y =
                getPaddingTop()
                        + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The thumb takes three passes: a thumb-colored disc with a shadow, then an inner disc
        // with the checker shader, then the same inner disc in color at the picked alpha over the
        // checker.
        shadowPaint.setColor(thumbColor);
        // Alpha is reset to 255 because the last pass of the previous draw left it at the picked
        // alpha.
        shadowPaint.setAlpha(255);
        shadowPaint.setShadowLayer(1.0f * shadowRadius, 0, 0, shadowColor);
        canvas.drawCircle(x, y, radius, shadowPaint);
        shadowPaint.clearShadowLayer();
        shadowPaint.setColor(color);
        shadowPaint.setShader(checkerShader);
        canvas.drawCircle(x, y, radius - thumbStrokeWidth, shadowPaint);
        shadowPaint.setShader(null);
        // For example alpha 0.5 gives (int) 127.5 = 127.
        shadowPaint.setAlpha((int) (alpha * 255f));
        canvas.drawCircle(x, y, radius - thumbStrokeWidth, shadowPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Tall enough for the thicker of the track and the thumb diameter plus padding; with size
        // 8 and radius 12 that is 24 plus padding, while width takes whatever the spec offers.
        int h = Math.max(size, (int) (2 * radius)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width moves the gradient end and the track bounds, so both are rebuilt.
        updateShader();
    }

    public ColorPickerController listener;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A null event skips the switch and the alpha update but still returns true.
        Integer action = null;
        if (event != null) {
            action = event.getActionMasked();
        }
        if (action != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downPoint.x;
                    float dy = event.getY() - downPoint.y;
                    // A drag that is more horizontal than vertical by over touchSlop stops the
                    // parent from intercepting; with slop 8, dx 20 and dy 5 qualifies because 20 >
                    // 13.
                    if (Math.abs(dx) > (Math.abs(dy) + touchSlop)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Returning before the alpha update means a cancelled gesture neither changes
                    // the value nor notifies the listener.
                    return false;
            }
        }
        if (getWidth() > 0 && event != null) {
            // The x fraction of the padded width is clamped to [0, 1] and inverted: with width
            // 220, padding 10 on each side and x = 60, the fraction is 50/200 = 0.25 and alpha
            // becomes 0.75.
            alpha =
                    1f
                            - Math.max(
                            0,
                            Math.min(
                                    1f,
                                    (event.getX() - getPaddingLeft())
                                            / (getWidth() - getPaddingLeft() - getPaddingRight())));
            invalidate();
            int actionEv = event.getActionMasked();
            // isClick is false on down, true on move, and on up true only if the finger stayed
            // within touchSlop of the down point on both axes.
            boolean isClick = false;
            switch (actionEv) {
                case MotionEvent.ACTION_UP:
                    isClick = true;
                    if (Math.abs(event.getX() - downPoint.x) >= touchSlop) {
                        isClick = false;
                    }
                    if (Math.abs(event.getY() - downPoint.y) >= touchSlop) {
                        isClick = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    isClick = true;
                    break;
            }
            // The listener is called for every event that reaches here, down included, always with
            // true as the second argument.
            if (listener != null) {
                listener.onColorPicked(isClick, true);
            }
        }
        return true;
    }
}
