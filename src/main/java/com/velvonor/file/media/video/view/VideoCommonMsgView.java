/*
 * Text view for short player messages. showMessage sets the text, makes the view visible and fully
 * opaque, and optionally schedules hideTask. fadeOut animates alpha to 0 with an ra listener
 * attached.
 */
package com.velvonor.file.media.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ra;
import unnamed.vmb;

public final class VideoCommonMsgView extends AppCompatTextView {

    public static final int DEFAULT_VISIBILITY = 0;

    public final Runnable hideTask = new vmb(8, this);

    public VideoCommonMsgView(Context context) {
        super(context);
    }

    public VideoCommonMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCommonMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops any pending hide so it cannot run after the view leaves the window.
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }

    public final void showMessage(
            String msg,
            long duration,
            boolean animated
    ) {
        Runnable task = hideTask;

        // Cancels the previous message's hide so the earlier timeout cannot cut this message
        // short.
        removeCallbacks(task);

        setText(msg);

        if (animated) {
            // Clearing the listener stops a fade-out's end listener from acting on this animation.
            animate().alpha(1.0F)
                    .setListener(null)
                    .start();
        } else {
            animate().setListener(null).cancel();
            setAlpha(1.0F);
        }

        // A zero or negative duration keeps the message up until something else hides it.
        if (duration > 0L) {
            postDelayed(task, duration);
        }

        setVisibility(View.VISIBLE);
    }

    public static void fadeOut(
            VideoCommonMsgView view
    ) {
        ViewPropertyAnimator animator =
                view.animate().alpha(0.0F);

        ra listener =
                new ra(20, view);

        animator.setListener(listener).start();
    }

}
