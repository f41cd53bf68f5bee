/*
 * A floating list item that shows one task's progress, either as a circular determinate bar or as
 * an indeterminate spinner, switched with a cross-fade. Both are tinted by state: primary color by
 * default, red on error, green on success. bindTask maps a ProgressInfo to a percentage or to the
 * spinner and resets the tint to default. showSuccess and showError fill the bar and animate the
 * tint. The task id and the last bound progress are kept so the manager can find this view and
 * reopen its dialog.
 */
package app.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.progress.floating.CircleProgressBar;

import androidx.core.content.ContextCompat;
import app.files.DrawableUtils;
import app.prefs.AppSettings;
import app.progress.ProgressInfo;

public class TaskProgressView extends FrameLayout {

    public final static int DEFAULT_STATE = 0;
    private static final int ERROR_STATE = 1;
    private static final int SUCCESS_STATE = 2;

    public int currentState = DEFAULT_STATE;
    public ValueAnimator colorAnimator;

    public long taskId;
    public ProgressInfo progressInfo;

    public final CircleProgressBar progressBar;
    public final ProgressBar indeterminateBar;
    public final ImageView iconView;

    /**
     * Starting at -2, which differs from the -1 used for the spinner, means the first -1 is not
     * skipped as a repeat.
     */
    public int progress = -2;

    public TaskProgressView(Context context) {
        super(context, null, 0);
        inflate(context, R.layout.task_progress_floating_item, this);
        iconView = findViewById(R.id.icon);
        indeterminateBar = findViewById(R.id.progressIndeterminate);
        progressBar = findViewById(R.id.progress);
        DrawableUtils.tint(indeterminateBar, AppSettings.getPrimaryColor());
    }

    /**
     * Repeated values are skipped so they do not restart animations. A value of 0 or more shows
     * the circular bar, and a negative value shows the spinner.
     */
    private void setProgressCompat(int normalProgress) {
        if (progress == normalProgress) {
            return;
        }
        progress = normalProgress;
        if (normalProgress >= 0) {
            crossFade(progressBar, indeterminateBar);
            progressBar.setProgressWithAnimation(normalProgress);
        } else {
            crossFade(indeterminateBar, progressBar);
        }
    }

    public void showSuccess() {
        // Full progress is taken from the spinner's max, and the circular bar receives that value.
        setProgressCompat(indeterminateBar.getMax());
        animateToState(SUCCESS_STATE);
    }

    public void showError() {
        setProgressCompat(indeterminateBar.getMax());
        animateToState(ERROR_STATE);
    }

    public final int colorForState(int state) {
        switch (state) {
            case DEFAULT_STATE:
                return AppSettings.getPrimaryColor();
            case ERROR_STATE:
                return ContextCompat.getColor(getContext(), R.color.md_red_500);
            case SUCCESS_STATE:
                return ContextCompat.getColor(getContext(), R.color.md_green_500);
            default:
                return AppSettings.getPrimaryColor();
        }
    }

    public final void crossFade(final View show, final View hide) {
        if (show.getVisibility() == View.VISIBLE && hide.getVisibility() == View.GONE) {
            // right state
            return;
        }
        // The shown view is made visible before it fades in. Its listener is cleared so a GONE
        // listener left from an earlier hide cannot hide it again when the fade ends.
        show.setVisibility(View.VISIBLE);
        show.animate().alpha(1f).setListener(null).start();
        hide.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hide.setVisibility(View.GONE);
            }
        }).start();
    }

    public void bindTask(ProgressInfo progressInfo) {
        // Resets the tint first, so a view reused after an error or success shows normal colors
        // again.
        animateToState(DEFAULT_STATE);
        this.progressInfo = progressInfo;
        switch (progressInfo.status) {
            case 1:
                long length = progressInfo.totalLength;
                long progress = progressInfo.totalProgress;
                // The percentage is progress divided by length, times 100, truncated; 250 of 1000
                // gives 25. A length of 0 gives 0 when progress is 0, and Integer.MAX_VALUE when
                // progress is positive.
                setProgressCompat((int) (progress * 1f / length * 100));
                break;
            // Status 0 switches to the spinner, and other statuses leave the bars as they were.
            case 0:
                setProgressCompat(-1);
                break;
        }
    }

    public final void animateToState(final int state) {
        // currentState changes only when an animation ends, so asking again for the state still
        // being animated toward restarts that animation.
        if (state == currentState) {
            return;
        }
        if (colorAnimator == null) {
            colorAnimator = ValueAnimator.ofArgb(colorForState(currentState), colorForState(state));
        }
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would otherwise set currentState to the abandoned target.
        colorAnimator.removeAllListeners();
        colorAnimator.removeAllUpdateListeners();
        colorAnimator.cancel();
        colorAnimator.setIntValues(colorForState(currentState), colorForState(state));
        // Each frame tints both bars, so whichever one is visible shows the current color.
        colorAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            progressBar.setColor(color);
            DrawableUtils.tint(indeterminateBar, color);
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentState = state;
            }
        });
        colorAnimator.start();
    }

    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
