/*
 * Floating tip card with a message, an action button and a close button, showing one FloatTip at a
 * time. showTip dismisses any previous tip, fills the card from the new one and fades the
 * container in. It then schedules hideRunnable on the main-thread handler for the tip's duration
 * and registers an sfc update listener. hideTip dismisses and clears the tip, then fades the
 * container out with an hra listener that holds the dismissed tip. updateTipContent refreshes the
 * text, background and button from the current tip, and does nothing when there is none.
 */
package com.velvonor.file.media.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.velvonor.file.explorer.R;

import j$.util.Objects;

import unnamed.FloatActionBinding;
import unnamed.FloatTip;
import unnamed.hra;
import unnamed.rfc;
import unnamed.sfc;
import unnamed.vmb;
import unnamed.xa3;

public final class VideoFloatActionView extends FrameLayout {

    public static final int DEFAULT_PADDING = 0;

    public final FloatActionBinding binding;

    /**
     * Main-looper handler that runs the delayed hideRunnable. Show, hide and detach each remove it
     * first, so at most one delayed hide is pending.
     */
    public final Handler handler;

    public final Runnable hideRunnable =
            new vmb(9, this);

    /**
     * The tip on display; null before the first showTip and after hideTip.
     */
    public FloatTip tip;

    public VideoFloatActionView(Context context) {
        super(context);
        FloatActionBinding viewBinding =
                FloatActionBinding.inflate(
                        LayoutInflater.from(getContext()),
                        this
                );
        binding = viewBinding;

        handler = new Handler(Looper.getMainLooper());

        LinearLayout container =
                (LinearLayout) viewBinding.container;
        // The card starts gone, and showTip makes it visible.
        container.setVisibility(8);

        ((ImageView) viewBinding.closeButton).setOnClickListener(
                new rfc(this, 0)
        );

        ((TextView) viewBinding.actionButton).setOnClickListener(
                new rfc(this, 1)
        );

        // Clips the card's content to the xa3 outline.
        container.setClipToOutline(true);

        container.setOutlineProvider(new xa3(3));
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public VideoFloatActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FloatActionBinding viewBinding =
                FloatActionBinding.inflate(
                        LayoutInflater.from(getContext()),
                        this
                );
        binding = viewBinding;

        handler = new Handler(Looper.getMainLooper());

        LinearLayout container =
                (LinearLayout) viewBinding.container;
        container.setVisibility(8);

        ((ImageView) viewBinding.closeButton).setOnClickListener(
                new rfc(this, 0)
        );

        ((TextView) viewBinding.actionButton).setOnClickListener(
                new rfc(this, 1)
        );

        container.setClipToOutline(true);

        container.setOutlineProvider(new xa3(3));
    }

    public VideoFloatActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FloatActionBinding viewBinding =
                FloatActionBinding.inflate(
                        LayoutInflater.from(getContext()),
                        this
                );
        binding = viewBinding;

        handler = new Handler(Looper.getMainLooper());

        LinearLayout container =
                (LinearLayout) viewBinding.container;
        container.setVisibility(8);

        ((ImageView) viewBinding.closeButton).setOnClickListener(
                new rfc(this, 0)
        );

        ((TextView) viewBinding.actionButton).setOnClickListener(
                new rfc(this, 1)
        );

        container.setClipToOutline(true);

        container.setOutlineProvider(new xa3(3));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(hideRunnable);
    }

    public final void showTip(FloatTip tip) {
        Handler handlerLocal = handler;
        Runnable hideAction = hideRunnable;
        // A new tip cancels the old tip's timeout so it cannot hide the new one early.
        handlerLocal.removeCallbacks(hideAction);
        String tipContent = tip.toString();
        FloatTip currentTip = this.tip;
        if (currentTip != null) {
            // The replaced tip is dismissed before the field moves to the new one.
            currentTip.dismiss();
        }

        this.tip = tip;
        // Must come after the field assignment, because updateTipContent reads this.tip.
        updateTipContent();

        FloatActionBinding viewBinding =
                binding;

        LinearLayout container =
                (LinearLayout) viewBinding.container;
        container.setVisibility(0);
        LinearLayout container1 =
                (LinearLayout) viewBinding.container;
        // Cancelling a running fade-out stops its hra listener from acting after the card is shown
        // again; the fade-in then clears the listener.
        container1.animate().cancel();

        LinearLayout container2 =
                (LinearLayout) viewBinding.container;
        container2.animate()
                .alpha(1.0F)
                .setListener(null)
                .start();

        long autoHideTime = tip.getDuration();
        // A zero or negative duration leaves the tip up until hideTip or another showTip.
        if (autoHideTime > 0L) {
            handlerLocal.postDelayed(hideAction, autoHideTime);
        }

        tip.setOnUpdateListener(new sfc(0, this));
    }

    public final void hideTip() {
        String tipContent = Objects.toString(this.tip);
        Handler handlerLocal = handler;
        Runnable hideRunnable = this.hideRunnable;
        handlerLocal.removeCallbacks(hideRunnable);
        // The fade-out still runs when no tip is shown, and the hra listener then receives null.
        FloatTip currentTip = this.tip;

        if (currentTip != null) {
            currentTip.dismiss();
        }
        this.tip = null;

        FloatActionBinding viewBinding = this.binding;
        LinearLayout container =
                (LinearLayout) viewBinding.container;

        container.animate()
                .alpha(0.0F)
                .setListener(new hra(this, 3, currentTip))
                .start();
    }

    public final FloatTip getTip() {
        return tip;
    }

    public final void updateTipContent() {
        FloatTip tip = this.tip;
        if (tip != null) {
            FloatActionBinding viewBinding =
                    this.binding;

            android.widget.TextView textView =
                    (android.widget.TextView) viewBinding.messageView;
            TextView buttonText =
                    (TextView) viewBinding.actionButton;

            CharSequence tipText = tip.getMessage();
            textView.setText(tipText);

            Drawable background = tip.getBackground();

            LinearLayout container =
                    (LinearLayout) viewBinding.container;

            // A tip without its own background falls back to player_transparent_black_round_bg, so
            // a previous tip's background does not carry over.
            if (background != null) {
                container.setBackground(background);
            } else {
                @DrawableRes
                int defaultBg =
                        R.drawable.player_transparent_black_round_bg;
                container.setBackgroundResource(defaultBg);
            }

            CharSequence buttonString = tip.getActionText();
            buttonText.setText(buttonString);
            // The action button is made visible for every tip, whatever its action text.
            buttonText.setVisibility(0);
        }
    }

}
