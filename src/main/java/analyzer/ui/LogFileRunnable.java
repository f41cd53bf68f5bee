/*
 * Defers one animateCount call on the log_file child of a RedundantFileFloatingView; the delay and
 * the follow-up Runnable are fixed at construction, so steps of this kind can be nested through
 * their callbacks.
 */
package analyzer.ui;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.RedundantFileFloatingView;

/**
 * 对日志文件视图执行动画，结束后运行回调
 */
public class LogFileRunnable implements Runnable {

    public final RedundantFileFloatingView view;
    public final int delay;
    public final Runnable callback;

    public LogFileRunnable(RedundantFileFloatingView view, int delay, Runnable callback) {
        this.view = view;
        this.delay = delay;
        this.callback = callback;
    }

    @Override
    public void run() {
        view.animateCount(view.findViewById(R.id.log_file), delay, 0, callback);
    }
}
