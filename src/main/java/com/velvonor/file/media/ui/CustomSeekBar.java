/*
 * Seek bar that draws its own track, secondary progress, progress and thumb from a SeekBarStyle
 * chosen by state: 0 normal, 1 activated, 2 dragging. Styles are built lazily and cached per
 * state. Drawing always reads the snapshot field. updateState compares the state derived from the
 * dragging and activated flags with the last one. On a change it restarts a 150 ms animator whose
 * listener gets the snapshot and the target style. External change listeners are only stored,
 * while the internal adapter stays registered on the base class.
 */
package com.velvonor.file.media.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velvonor.file.explorer.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import unnamed.AnimatorAdapter;
import unnamed.BaseSeekBar;
import app.util.Checks;
import unnamed.DeviceUtils;
import styles.DimenUtils;
import unnamed.FocusChangeAdapter;
import unnamed.SeekBarChangeAdapter;
import unnamed.SeekBarStyle;
import unnamed.StyleAnimationListener;

public class CustomSeekBar extends BaseSeekBar {
    public static final int STATE_NORMAL = 0;

    public boolean seekable = true;
    /**
     * Starts at -2, a value getNextState never returns.
     */
    public int currentState = STATE_NORMAL - 2;
    /**
     * -1 means no pending state. The initial 0 makes the first updateState compare against the
     * normal state and then clear the pending value.
     */
    public int pendingState = STATE_NORMAL;
    public ValueAnimator animator;
    /**
     * Style copy that onDraw and drawThumb actually paint with. It is created lazily from the
     * current or pending style.
     */
    public SeekBarStyle snapshot;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final HashMap<Integer, SeekBarStyle> styles = new HashMap<>();
    /**
     * Caller's listener; setOnSeekBarChangeListener stores it here instead of replacing the
     * internal adapter.
     */
    public android.widget.SeekBar.OnSeekBarChangeListener seekBarListener;
    public boolean dragging;
    public MotionEvent lastEvent;
    public CustomSeekBar(Context context) {
        this(context, null);
    }
    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The three getStyle calls fill the cache for every state getNextState can return, so the
        // padding and onMeasure loops see all sizes.
        styles.clear();
        getStyle(STATE_NORMAL);
        getStyle(STATE_NORMAL + 1);
        getStyle(STATE_NORMAL + 2);
        // Progress runs 0 to 10000, which gives fine positioning across the track width.
        setMax(10000);

        Iterator<SeekBarStyle> it = styles.values().iterator();
        SeekBarStyle style;
        if (it.hasNext()) {
            float n = it.next().thumbWidth;
            while (it.hasNext()) {
                style = it.next();
                n = Math.max(n, style.thumbWidth);
            }
            // Horizontal padding is at least half the widest thumb, so a thumb centred at either
            // end is not clipped. With 8 dp normal and 12 dp large-screen pressed thumbs, each
            // side gets at least 6 dp.
            int pad = (int) (n / 2F);
            setPadding(Math.max(getPaddingLeft(), pad), getPaddingTop(),
                    Math.max(getPaddingRight(), pad), getPaddingBottom());
        } else Checks.fail();

        // Calls super directly because the overridden setter only records a listener.
        super.setOnSeekBarChangeListener(new SeekBarChangeAdapter(0, this));
        if (DeviceUtils.isLargeScreen()) {
            setOnFocusChangeListener(new FocusChangeAdapter(2, this));
        }
    }

    public void drawThumb(Canvas canvas, float y, float x) {
        SeekBarStyle n = snapshot;
        assert n != null;
        Paint paint = this.paint;
        paint.setColor(n.thumbColor);
        paint.setShadowLayer(n.shadowRadius, n.shadowDx, n.shadowDy, n.shadowColor);
        float n2 = n.thumbWidth / 2F;
        // Square thumbs (the normal style, 8×8 dp) are drawn as circles. Others, such as the 8×18
        // dp pressed thumb, are drawn as rounded rectangles using thumbRadius.
        if (n.thumbWidth == n.thumbHeight) {
            canvas.drawCircle(x, y, n2, paint);
        } else {
            canvas.drawRoundRect(x - n2, y - n.thumbHeight / 2F, x + n2,
                    y + n.thumbHeight / 2F, n.thumbRadius, n.thumbRadius, paint);
        }
        // The shared paint also fills the track in onDraw, so the shadow must not carry over.
        paint.clearShadowLayer();
    }

    public SeekBarStyle createActivatedStyle() {
        return createNormalStyle();
    }

    public SeekBarStyle createNormalStyle() {
        Context context = getContext();
        int trackColor = context.getColor(R.color.white_a20);
        int progressColor = context.getColor(R.color.white);
        int thumbColor = context.getColor(R.color.white);
        int secondaryProgressColor = context.getColor(R.color.color_99);

        Resources res = getContext().getResources();
        float thumbWidth = DimenUtils.dp(res, 8F);
        // Cast to int truncates, so the corner radius is a whole pixel value.
        float thumbRadius = (int) (thumbWidth / 2F);
        float trackRadius = DimenUtils.dp(res, 2F);
        float trackHeight = DimenUtils.dp(res, 4F);
        float shadowRadius = DimenUtils.dp(res, 3F);
        int shadowColor = context.getColor(R.color.black_a30);

        SeekBarStyle t = new SeekBarStyle();
        t.progressColor = progressColor;
        t.trackColor = trackColor;
        t.thumbColor = thumbColor;
        t.thumbHeight = thumbWidth;
        t.thumbWidth = thumbWidth;
        t.thumbRadius = thumbRadius;
        t.trackRadius = trackRadius;
        t.shadowDx = 0;
        t.shadowDy = 0;
        t.shadowColor = shadowColor;
        t.shadowRadius = shadowRadius;
        t.trackHeight = trackHeight;
        t.offsetY = 0;
        t.secondaryProgressColor = secondaryProgressColor;
        return t;
    }

    public SeekBarStyle createPressedStyle() {
        boolean largeScreen = DeviceUtils.isLargeScreen();
        Context context = getContext();
        int trackColor = context.getColor(R.color.color_33);
        int progressColor = context.getColor(R.color.color_DD);
        int thumbColor = context.getColor(R.color.white);
        int secondaryProgressColor = context.getColor(R.color.color_99);
        float thumbWidth = largeScreen ? 12F : 8F;
        Resources res = getContext().getResources();
        thumbWidth = DimenUtils.dp(res, thumbWidth);
        float thumbHeight = largeScreen ? 26F : 18F;
        thumbHeight = DimenUtils.dp(res, thumbHeight);
        float thumbRadius = DimenUtils.dp(res, 3F);
        float trackRadius = DimenUtils.dp(res, 6F);
        float trackHeight = DimenUtils.dp(res, 14F);
        float shadowRadius = DimenUtils.dp(res, 4F);
        float shadowDy = DimenUtils.dp(res, 1F);
        int shadowColor = context.getColor(R.color.black_a30);

        SeekBarStyle t = new SeekBarStyle();
        t.progressColor = progressColor;
        t.trackColor = trackColor;
        t.thumbColor = thumbColor;
        t.thumbHeight = thumbHeight;
        t.thumbWidth = thumbWidth;
        t.thumbRadius = thumbRadius;
        t.trackRadius = trackRadius;
        t.shadowDx = 0;
        t.shadowDy = shadowDy;
        t.shadowColor = shadowColor;
        t.shadowRadius = shadowRadius;
        t.trackHeight = trackHeight;
        t.offsetY = 0;
        t.secondaryProgressColor = secondaryProgressColor;
        return t;
    }

    public final SeekBarStyle getStyle(int state) {
        Integer key = state;
        HashMap<Integer, SeekBarStyle> map = this.styles;
        SeekBarStyle style = map.get(key);
        if (style == null) {
            SeekBarStyle n;
            // States -2, -1, 0 and any unknown value all fall back to the normal style; each
            // result is cached under the requested key.
            if (state == STATE_NORMAL - 2
                    || state == STATE_NORMAL - 1
                    || state == STATE_NORMAL) n = createNormalStyle();
            else if (state == STATE_NORMAL + 1) n = createActivatedStyle();
            else if (state == STATE_NORMAL + 2) n = createPressedStyle();
            else n = createNormalStyle();
            map.put(state, n);
            style = n;
        }
        return style;
    }

    /**
     * Ends a drag: clears the flag so getNextState leaves the pressed state, restyles, then
     * forwards onStopTrackingTouch to the caller's listener.
     */
    public void stopDrag(SeekBar seekBar) {
        dragging = false;
        updateState();
        if (seekBarListener != null) seekBarListener.onStopTrackingTouch(seekBar);
    }

    public final void updateState() {
        int nextState = getNextState();
        boolean changed;
        // Without a pending state, a change is judged against the previous current state.
        // Otherwise it is judged against the pending state, which is then cleared.
        if (pendingState == STATE_NORMAL - 1) {
            changed = currentState != nextState;
            currentState = nextState;
        } else {
            currentState = nextState;
            changed = pendingState != nextState;
            pendingState = STATE_NORMAL - 1;
        }
        if (changed) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0F, 1F);
                animator.setDuration(150L);
            }
            if (snapshot == null) {
                snapshot = (pendingState == STATE_NORMAL - 1 ?
                        getStyle(currentState) : getStyle(pendingState)).copy();
            }
            // Listeners are removed before cancel, so cancelling a running animation does not
            // notify the old AnimatorAdapter.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            // The listener receives the snapshot and the style of the new current state.
            animator.addUpdateListener(new StyleAnimationListener(this,
                    Objects.requireNonNull(snapshot), getStyle(currentState)));
            animator.addListener(new AnimatorAdapter(3, this));
            animator.start();
        }
    }

    public final Paint getMPaint() {
        return paint;
    }

    public final SeekBarStyle getMSnapshot() {
        return snapshot;
    }

    /**
     * Dragging takes priority over activation.
     */
    public int getNextState() {
        if (dragging) return STATE_NORMAL + 2;
        else if (isActivated()) return STATE_NORMAL + 1;
        else return STATE_NORMAL;
    }

    public final boolean getSeekable() {
        return seekable;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        assert canvas != null;
        // Guards the first draw, which can happen before any updateState call has created a
        // snapshot.
        if (snapshot == null) snapshot = (pendingState == STATE_NORMAL - 1 ?
                getStyle(currentState) : getStyle(pendingState)).copy();
        SeekBarStyle n = snapshot;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Track and thumb are centred vertically, shifted by the style's offsetY.
        float v = (float) getHeight() / 2F;
        float y = v + n.offsetY;
        // Drawable track width between paddings. For example, width 200 with 6 px padding on each
        // side gives w = 188.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.FILL);
        float top = y - n.trackHeight / 2F;
        float right = getWidth() - getPaddingRight();
        float bottom = y + n.trackHeight / 2F;
        paint.setColor(n.trackColor);
        canvas.drawRoundRect(getPaddingLeft(), top, right, bottom, n.trackRadius, n.trackRadius, paint);
        canvas.save();
        Path path = this.path;
        path.reset();
        path.addRoundRect(getPaddingLeft(), top, right, bottom, n.trackRadius, n.trackRadius, Path.Direction.CW);
        // Clipping to the rounded track keeps the square-ended progress rectangles inside its
        // rounded corners.
        canvas.clipPath(path);
        // Secondary progress is skipped when its color is -1.
        if (n.secondaryProgressColor != -1) {
            paint.setColor(n.secondaryProgressColor);
            float secondaryProgressProgress = 1F * getSecondaryProgress() / getMax();
            float point;
            if (rtl) point = getWidth()
                    - getPaddingRight() - w * secondaryProgressProgress;
            else point = getPaddingLeft() + w * secondaryProgressProgress;
            if (rtl) canvas.drawRect(point, top, right, bottom, paint);
            else canvas.drawRect(getPaddingLeft(), top, point, bottom, paint);
        }
        paint.setColor(n.progressColor);
        // Fraction of max. Progress 2500 of 10000 gives 0.25, so in the example above point is 6 +
        // 47 = 53 left-to-right, or 200 − 6 − 47 = 147 right-to-left.
        float progressProgress = 1F * getProgress() / getMax();
        float point;
        // In RTL the progress grows from the right edge, so the filled rectangle runs from point
        // to the right padding.
        if (rtl) point = getWidth() - getPaddingRight() - w * progressProgress;
        else point = getPaddingLeft() + w * progressProgress;
        if (rtl) canvas.drawRect(point, top, right, bottom, paint);
        else canvas.drawRect(getPaddingLeft(), top, point, bottom, paint);
        // Restored before the thumb so the thumb, which is taller than the track when pressed, is
        // not clipped to the track.
        canvas.restore();
        // The thumb sits at the progress end point, so it follows the RTL mirroring.
        drawThumb(canvas, y, point);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isInEditMode()) return super.onKeyUp(keyCode, event);
        // Only on large screens with focus. Confirm keys end a drag through stopDrag, and back
        // drops focus; both consume the event.
        if (DeviceUtils.isLargeScreen() && isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                stopDrag(this);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                clearFocus();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Takes the full given width; the height fits the tallest track or thumb
     * among all styles, plus vertical padding.
     */
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        Iterator<SeekBarStyle> it = styles.values().iterator();
        SeekBarStyle style;
        if (it.hasNext()) {
            style = it.next();
            float max = Math.max(style.trackHeight, style.thumbHeight);
            while (it.hasNext()) {
                style = it.next();
                max = Math.max(max, Math.max(style.trackHeight, style.thumbHeight));
            }
            int width = View.MeasureSpec.getSize(widthSpec);
            // The 0.5 rounds the tallest size to the nearest pixel. Pressed styles (18 dp thumb
            // over a 14 dp track, 26 dp on large screens) usually set the height.
            int height = (int) (max + 0.5D) + getPaddingTop();
            setMeasuredDimension(width, height + getPaddingBottom());
        } else Checks.fail();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        assert event != null;
        // When not seekable, touches are refused before anything is recorded.
        if (!seekable) return false;
        // A copy is kept even when the view is disabled.
        lastEvent = MotionEvent.obtain(event);
        if (!isEnabled()) return false;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            MotionEvent mirror = MotionEvent.obtain(event);
            // X is mirrored so the base class measures touch position from the right, matching the
            // right-anchored progress drawn in onDraw. The copy is recycled after use.
            mirror.setLocation(getWidth() - event.getX(), event.getY());
            boolean b = super.onTouchEvent(mirror);
            mirror.recycle();
            return b;
        } else return super.onTouchEvent(event);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Activation changes the state getNextState returns, so the style is re-evaluated at once.
        updateState();
    }

    public final void setDragging(boolean dragging) {
        // Only sets the flag; the style changes at the next updateState call, for example from
        // stopDrag.
        this.dragging = dragging;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBarListener = l;
    }

    public final void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }
}
