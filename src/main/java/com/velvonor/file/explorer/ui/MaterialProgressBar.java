/*
 * Shows an indeterminate spinner drawn by a CircularProgressDrawable, colored from the first
 * styled attribute or, when that is absent, the app's accent color. The constructor configures the
 * drawable and then calls setColor, which stops it, swaps its color list, restarts it and installs
 * it; later calls to setColor recolor the same drawable.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

import com.velvonor.file.explorer.R;

import app.prefs.AppSettings;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import styles.DimenUtils;

public class MaterialProgressBar extends ProgressBar {

    /**
     * Created in the constructor except in edit mode, where it stays null, so setColor must not be
     * called on a preview instance.
     */
    public CircularProgressDrawable spinnerDrawable;

    public MaterialProgressBar(Context ctx, AttributeSet attr) {
        super(ctx, attr, 0);
        // Layout previews get a plain drawable and skip AppSettings and the attribute reads.
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable(getContext()));
            return;
        }
        Resources resources = ctx.getResources();
        TypedArray a = ctx.obtainStyledAttributes(attr, DimenUtils.PROGRESS_BAR_ATTRS, 0, 0);
        int color = a.getColor(0, AppSettings.getAccentColor());
        // The remaining attributes are read but not applied.
        a.getDimension(4, resources.getDimension(R.dimen.default_stroke_width));
        a.getFloat(5, Float.parseFloat(
                resources.getString(R.string.default_sweep_speed)));
        a.getFloat(3, Float.parseFloat(
                resources.getString(R.string.default_rotation_speed)));
        a.getInteger(2, resources.getInteger(R.integer.default_min_sweep_angle));
        a.getInteger(1, resources.getInteger(R.integer.default_max_sweep_angle));
        // Recycled before the drawable is built; nothing below reads the array.
        a.recycle();

        spinnerDrawable = new CircularProgressDrawable(getContext());
        // An opaque background with full alpha and the default size style.
        spinnerDrawable.setBackgroundColor(0xFFFAFAFA);
        spinnerDrawable.setAlpha(255);
        spinnerDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        setColor(color);
    }

    /**
     * Sets the color of the progress spinner and restarts its animation.
     */
    public void setColor(@ColorInt int color) {
        // Stopped before the color list is swapped; the new list has a single entry, which the
        // drawable starts from.
        spinnerDrawable.stop();
        spinnerDrawable.setColorSchemeColors(color);
        spinnerDrawable.start();
        // Installed again on every call; the first call from the constructor makes it the
        // indeterminate drawable.
        setIndeterminateDrawable(spinnerDrawable);
    }

}
