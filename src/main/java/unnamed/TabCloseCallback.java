package unnamed;

import android.content.Context;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;
import com.velvonor.module.texteditor.view.EditorsContainer;

import app.concurrent.BackgroundExecutor;

/**
 * After a tab closed: its file is no longer reopened on the next start, and the editor keeps one
 * tab, a new one when the last closed.
 */
public final class TabCloseCallback implements SaveCallback {
    public final TextEditorActivity activity;

    public TabCloseCallback(TextEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed(String path, String encoding) {
        if (path != null) {
            BackgroundExecutor.execute(new DbRunnable(RecentFilesDb.getInstance(activity), encoding, path, 0));
        }
        EditorsContainer container = (EditorsContainer) activity.tabManager.container;
        if (container.getCount() == 0) {
            Context context = activity;
            container.newEditor(context.getString(R.string.te_new_filename, container.countUnsaved() + 1));
        }
    }
}
