package unnamed;

import android.os.SystemClock;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TeDrawerLayout;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Back in the editor: closes an open drawer, else the search bar, else asks for a second Back
 * within two seconds. Until then the callback is off, so that Back closes the editor (a requested
 * close, pendingClose); backPressTimeout ends the wait.
 */
public final class BackPressHandler implements Function1<OnBackPressedCallback, Unit> {
    public final TextEditorActivity activity;
    public final int kind;

    public BackPressHandler(TextEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(OnBackPressedCallback callback) {
        TeDrawerLayout drawerLayout = (TeDrawerLayout) activity.getViewBinding().drawerLayout;
        if (drawerLayout.isDrawerOpen(activity.getDrawerBinding().root) || drawerLayout.isDrawerOpen(activity.getViewBinding().menuRecyclerView)) {
            drawerLayout.closeDrawer(true);
        } else if (activity.getSearchState() != null) {
            activity.clearSearch(true);
        } else {
            activity.backPressTime = SystemClock.uptimeMillis();
            activity.pendingClose = true;
            callback.setEnabled(false);
            activity.handler.postDelayed(activity.backPressTimeout, 2000L);
            Toast.makeText(activity, R.string.te_press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
