package app.ui.actions;

import com.velvonor.file.explorer.ui.NumberProgressBar;

import java.util.Timer;

/**
 * Posted to the UI thread by [ProgressTimerTask]. Advances the
 * [NumberProgressBar] by one until it reaches the target, then cancels the
 * [Timer] that drives it.
 */
public final class ProgressTickRunnable implements Runnable {

    public final NumberProgressBar progressBar;
    public final double target;
    public final Timer timer;

    public ProgressTickRunnable(NumberProgressBar progressBar, double target, Timer timer) {
        this.progressBar = progressBar;
        this.target = target;
        this.timer = timer;
    }

    @Override
    public final void run() {
        NumberProgressBar bar = this.progressBar;
        double t = this.target;
        Timer tm = this.timer;
        // The target is truncated to int before comparing, so 42.9 stops the bar at 42. The timer
        // is cancelled on the tick after the target is reached.
        if (bar.getProgress() >= (int) t) {
            tm.cancel();
        } else {
            bar.setProgress(bar.getProgress() + 1);
        }
    }
}
