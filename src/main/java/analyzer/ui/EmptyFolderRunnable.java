/*
 * Runs RedundantFileFloatingView.animateCount on the view's empty_folder child, passing the stored
 * delay, a zero and the callback, so the call can be run later as a Runnable.
 */
package analyzer.ui;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.RedundantFileFloatingView;

public class EmptyFolderRunnable implements Runnable {

    public final RedundantFileFloatingView view;
    public final int delay;
    public final Runnable callback;

    public EmptyFolderRunnable(RedundantFileFloatingView view, int delay, Runnable callback) {
        this.view = view;
        this.delay = delay;
        this.callback = callback;
    }

    @Override
    public void run() {
        view.animateCount(view.findViewById(R.id.empty_folder),
                delay, 0, callback);
    }
}
