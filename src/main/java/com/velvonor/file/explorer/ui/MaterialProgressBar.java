package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

import com.velvonor.file.explorer.R;

import app.prefs.AppSettings;

import progress.SpinnerDrawable;

import styles.DimenUtils;

/**
 * Indeterminate progress bar whose spinner takes its color from an attribute or, by default, the
 * accent color.
 */
public class MaterialProgressBar extends ProgressBar {

    public SpinnerDrawable spinnerDrawable;

    public MaterialProgressBar(Context ctx, AttributeSet attr) {
        super(ctx, attr, 0);
        // The layout editor gets a plain spinner and skips the attributes and AppSettings, so
        // spinnerDrawable stays null and setColor must not be called.
        if (isInEditMode()) {
            setIndeterminateDrawable(new SpinnerDrawable(getContext(), this));
            return;
        }
        Resources resources = ctx.getResources();
        TypedArray a = ctx.obtainStyledAttributes(attr, DimenUtils.PROGRESS_BAR_ATTRS, 0, 0);
        int color = a.getColor(0, AppSettings.getAccentColor());
        // The remaining attributes are read but not applied.
        a.getDimension(4, resources.getDimension(R.dimen.default_stroke_width));
        // Float.parseFloat throws NumberFormatException if the default resource string is not a
        // number.
        a.getFloat(5, Float.parseFloat(
                resources.getString(R.string.default_sweep_speed)));
        a.getFloat(3, Float.parseFloat(
                resources.getString(R.string.default_rotation_speed)));
        a.getInteger(2, resources.getInteger(R.integer.default_min_sweep_angle));
        a.getInteger(1, resources.getInteger(R.integer.default_max_sweep_angle));
        a.recycle();

        spinnerDrawable = new SpinnerDrawable(getContext(), this);
        SpinnerDrawable.State state = spinnerDrawable.state;
        // Opaque near-white background; alpha 255 is fully opaque.
        state.backgroundColor = 0xFFFAFAFA;
        state.alpha = 255;
        spinnerDrawable.setSize(1);
        setColor(color);
    }

    /**
     * Sets the color of the progress spinner and restarts its animation.
     */
    public void setColor(@ColorInt int color) {
        // Stopped before the color list is swapped. colorIndex is reset because the new list has a
        // single entry.
        spinnerDrawable.stop();
        SpinnerDrawable.State state = spinnerDrawable.state;
        state.colors = new int[]{color};
        state.colorIndex = 0;
        state.colorIndex = 0;
        spinnerDrawable.start();
        setIndeterminateDrawable(spinnerDrawable);
    }

}
