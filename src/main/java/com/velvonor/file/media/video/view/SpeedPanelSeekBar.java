/*
 * Speed seek bar that draws five marks at 0, 25, 50, 75 and 100 percent of the track and takes its
 * track colour from white_a20. It uses the same style whether pressed or not, and on release it
 * snaps to a nearby mark.
 */
package com.velvonor.file.media.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.velvonor.file.explorer.R;
import com.velvonor.file.media.ui.CustomSeekBar;

import unnamed.SeekBarStyle;

public final class SpeedPanelSeekBar extends CustomSeekBar {

    public SpeedPanelSeekBar(Context context) {
        super(context);
    }

    public SpeedPanelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedPanelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void drawThumb(Canvas canvas, float thumbY, float progressEnd) {
        // Without a style snapshot, neither the marks nor the thumb are drawn.
        if (getMSnapshot() == null) {
            return;
        }
        Paint paint = getMPaint();
        SeekBarStyle style = getMSnapshot();
        int colorBg = style.markColor;
        paint.setColor(colorBg);
        SeekBarStyle style2 = getMSnapshot();
        float thumbWidth = style2.thumbSize * 1.1f;
        float progressWidth =
                (getWidth() - getPaddingLeft() - getPaddingRight()) * 1.0f;
        // Example: width 420 with padding 10 on each side gives a 400 track and marks every 100. A
        // thumbSize of 20 gives radius 11, so mark centres are 11, 100, 200, 300 and 389 past the
        // left padding. The end marks move in by one radius to stay inside the track.
        float increaseValue = progressWidth / 4;
        float startX = thumbWidth / 2;
        for (int i = 0; i < 5; i++) {
            float dotCenterX = i * increaseValue;
            if (i == 0) {
                dotCenterX = startX;
            } else if (i == 4) {
                dotCenterX = (i * increaseValue) - startX;
            }
            canvas.drawCircle(getPaddingLeft() + dotCenterX, thumbY, startX, getMPaint());
        }
        // The thumb is drawn last so it covers any mark beneath it.
        super.drawThumb(canvas, thumbY, progressEnd);
    }

    @Override
    public final SeekBarStyle createPressedStyle() {
        return createNormalStyle();
    }

    @Override
    public final SeekBarStyle createNormalStyle() {
        SeekBarStyle style = super.createNormalStyle();

        Context context = getContext();
        int colorBg = context.getColor(R.color.white_a20);
        SeekBarStyle builder = style.copy();
        builder.trackColor = colorBg;
        return builder.copy();
    }

    @Override
    public final void stopDrag(SeekBar seekBar) {
        super.stopDrag(seekBar);
        int dividingLine = (int) (getMax() * 0.25f);
        for (int i = 0; i < 5; i++) {
            int line = i * dividingLine;
            // Snaps to the first mark within 3 percent of max. With max 400, marks fall every 100
            // and the window is 12, so progress 290 becomes 300 while 280 stays.
            if (Math.abs(line - getProgress()) < getMax() * 0.03f) {
                setProgress(line);
                break;
            }
        }
    }
}
