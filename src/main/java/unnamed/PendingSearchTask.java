package unnamed;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

/**
 * A search typed in the search bar, run once typing pauses: marks the matches in the current tab
 * and selects the first, and the bar shows how many there are.
 */
public final class PendingSearchTask implements Runnable {
    public final TextEditorActivity activity;
    public final String query;

    public PendingSearchTask(TextEditorActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        activity.pendingRunnable = null;
        EditorTab editor = activity.getCurrentEditor();
        if (editor == null || editor.editArea == null) {
            return;
        }
        activity.currentEditor = editor;
        int total = editor.editArea.find(query);
        activity.setSearchState(new SearchState(query, total == 0 ? -1 : editor.editArea.searchIndex, total));
    }
}
