package app.ui.actions;

import android.app.Activity;

import com.velvonor.file.explorer.adapter.HomeAdapter;
import com.velvonor.file.explorer.ui.NumberProgressBar;

import app.fileutil.PermissionList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * On each run, posts a [ProgressTickRunnable] to the adapter's activity, as
 * long as that activity passes [PermissionList#isActivityAlive].
 */
public class ProgressTimerTask extends TimerTask {

    public final HomeAdapter adapter;
    public final NumberProgressBar progressBar;
    public final double target;
    public final Timer timer;

    public ProgressTimerTask(HomeAdapter adapter, NumberProgressBar progressBar, double target, Timer timer) {
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.target = target;
        this.timer = timer;
    }

    @Override
    public void run() {
        // This runs on the Timer thread, and the bar is only touched from the posted runnable on
        // the UI thread. A dead activity cancels the timer instead of posting a tick.
        if (PermissionList.isActivityAlive(this.adapter.activity)) {
            Activity activity = this.adapter.activity;
            activity.runOnUiThread(new ProgressTickRunnable(this.progressBar, this.target, this.timer));
        } else {
            this.timer.cancel();
        }
    }
}
