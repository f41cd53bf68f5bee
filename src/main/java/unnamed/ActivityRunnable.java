package unnamed;

import androidx.core.view.GravityCompat;

import com.velvonor.module.texteditor.ui.TeDrawerLayout;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** Kind 0 opens the menu drawer; kind 1 ends the wait for a second Back (the close is off again). */
public final class ActivityRunnable implements Runnable {
    public final TextEditorActivity activity;
    public final int kind;

    public ActivityRunnable(TextEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((TeDrawerLayout) activity.getViewBinding().drawerLayout).openDrawer(GravityCompat.END);
        } else {
            activity.cancelBackPress();
        }
    }
}
