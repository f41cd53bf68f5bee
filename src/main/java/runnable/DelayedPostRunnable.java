package runnable;

import android.view.View;

/**
 * Posted to a view: gives it the focus once it is laid out, so a remote or keyboard starts there.
 */
public final class DelayedPostRunnable implements Runnable {
    public final int kind;
    public final View view;

    public DelayedPostRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
    }
}
