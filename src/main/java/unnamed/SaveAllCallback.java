package unnamed;

import android.widget.Toast;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** After Save all: the tab list shows the saved state, and the user is told. */
public final class SaveAllCallback implements Runnable {
    public final TextEditorActivity activity;

    public SaveAllCallback(TextEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabManager.refreshTabs();
        Toast.makeText(activity, R.string.te_saved, Toast.LENGTH_SHORT).show();
    }
}
