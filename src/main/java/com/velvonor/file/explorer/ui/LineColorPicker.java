package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of color cells of equal width; a tap selects a cell and tells the listeners (changed only
 * when the color differs). The selected
 * cell is drawn with a white bar along its bottom.
 */
public class LineColorPicker extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int[] colors = new int[0];
    public int selectedColor;
    public OnColorChangedListener listener;
    public OnColorSelectedListener selectedListener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        boolean found = false;
        for (int color : colors) {
            found |= color == selectedColor;
        }
        if (!found && colors.length > 0) {
            selectedColor = colors[0];
        }
        invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        float cell = (float) getWidth() / colors.length;
        float marker = getHeight() / 8f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
            if (colors[i] == selectedColor) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(i * cell, getHeight() - marker, (i + 1) * cell, getHeight(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || !isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * colors.length / Math.max(1, getWidth()));
            index = Math.max(0, Math.min(colors.length - 1, index));
            if (colors[index] != selectedColor) {
                setSelectedColor(colors[index]);
                if (listener != null) {
                    listener.onColorChanged(selectedColor);
                }
            }
            if (selectedListener != null) {
                selectedListener.onColorSelected(selectedColor);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
