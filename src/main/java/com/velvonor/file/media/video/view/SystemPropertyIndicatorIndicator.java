/*
 * Shows an icon and a progress bar for a level given as a fraction, with the bar tinted in the
 * theme accent colour. updateIndicator swaps the icon and then either animates the bar from its
 * current value to the new one or sets it at once. Only one animator is kept, in progressAnimator,
 * and a newer call pauses the older one before replacing it.
 */
package com.velvonor.file.media.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;

import unnamed.PropertyIndicatorBinding;
import unnamed.ThemeColors;
import unnamed.ViewTints;
import unnamed.le7;
import unnamed.q93;

public final class SystemPropertyIndicatorIndicator extends LinearLayout {

    public static final int DEFAULT_STATE = 0;

    public ValueAnimator progressAnimator;

    public final Runnable dismissTask =
            new le7(25, this);

    public final PropertyIndicatorBinding binding;

    public SystemPropertyIndicatorIndicator(Context context) {
        super(context);

        PropertyIndicatorBinding viewBinding =
                PropertyIndicatorBinding.inflate(LayoutInflater.from(getContext()),
                        this);

        binding = viewBinding;

        ProgressBar progressBar =
                (ProgressBar) viewBinding.progress;
        // A maximum of 10000 lets a fraction from 0 to 1 map to fine steps, so 0.35 becomes 3500.
        progressBar.setMax(10000);

        int startColor = ThemeColors.INSTANCE.accentColor();
        ViewTints.tintProgressBar(progressBar, startColor);
    }

    public SystemPropertyIndicatorIndicator(
            Context context,
            AttributeSet attrs
    ) {
        super(context, attrs);

        PropertyIndicatorBinding viewBinding =
                PropertyIndicatorBinding.inflate(LayoutInflater.from(getContext()),
                        this);

        binding = viewBinding;

        ProgressBar progressBar =
                (ProgressBar) viewBinding.progress;
        // Same setup as the one-argument constructor.
        progressBar.setMax(10000);

        int startColor = ThemeColors.INSTANCE.accentColor();
        ViewTints.tintProgressBar(progressBar, startColor);
    }

    public SystemPropertyIndicatorIndicator(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        PropertyIndicatorBinding viewBinding =
                PropertyIndicatorBinding.inflate(LayoutInflater.from(getContext()),
                        this);

        binding = viewBinding;

        ProgressBar progressBar =
                (ProgressBar) viewBinding.progress;
        progressBar.setMax(10000);

        int startColor = ThemeColors.INSTANCE.accentColor();
        ViewTints.tintProgressBar(progressBar, startColor);
    }

    public final void updateIndicator(
            @DrawableRes int icon,
            float progress,
            boolean show
    ) {
        PropertyIndicatorBinding viewBinding =
                binding;

        // Zero or a negative value keeps the current icon, so callers can update progress alone.
        if (icon > 0) {
            ImageView imageView =
                    (ImageView) viewBinding.icon;
            imageView.setImageResource(icon);
        }

        // A negative progress leaves the bar and any running animator untouched, so callers can
        // change only the icon.
        if (progress >= 0.0F) {
            ValueAnimator animator = progressAnimator;
            if (animator != null) {
                // Pausing stops the old animation from writing to the bar; the new animator then
                // replaces the reference.
                animator.pause();
            }

            // This is a bar value on the 10000 scale, so 0.35 gives 3500.
            int progressPx = (int) (progress * 10000.0F);

            if (show) {
                ProgressBar progressBar =
                        (ProgressBar) viewBinding.progress;
                int progressBar1 =
                        progressBar.getProgress();

                // Starts from the bar's current value, so an interrupted animation continues from
                // where it stopped. No duration is set, so ValueAnimator's default of 300 ms
                // applies.
                ValueAnimator animator1 = ValueAnimator.ofInt(progressBar1, progressPx);
                progressAnimator = animator1;

                if (animator1 != null) {
                    animator1.addUpdateListener(
                            new q93(10, this));
                }

                animator1 = progressAnimator;
                if (animator1 != null) {
                    animator1.start();
                }
            } else {
                ((ProgressBar) viewBinding.progress).setProgress(progressPx);
            }
        }
    }
}
