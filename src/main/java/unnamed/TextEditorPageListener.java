package unnamed;

import androidx.appcompat.widget.Toolbar;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

/**
 * Follows the editor's tabs: the tab list, the toolbar title and the status bar (file, encoding,
 * cursor, highlight mode) show the current tab.
 */
public final class TextEditorPageListener implements PageListener {
    public final TextEditorActivity activity;

    public TextEditorPageListener(TextEditorActivity activity) {
        this.activity = activity;
    }

    public void onTabsChanged() {
        if (activity.tabManager != null) {
            activity.tabManager.refreshTabs();
        }
    }

    public void onPageSelected(int position) {
        onTabsChanged();
        showStatus(activity, activity.tabManager == null ? null : activity.getCurrentEditor());
    }

    /** The status bar and title of tab, when it is the current one. */
    public static void showStatus(TextEditorActivity activity, EditorTab tab) {
        if (tab == null || activity.tabManager == null || activity.getCurrentEditor() != tab) {
            return;
        }
        EditorBinding binding = activity.getViewBinding();
        ((Toolbar) binding.toolbar).setTitle(tab.fileInfo.title);
        binding.fileNameText.setText(tab.getFilePath() != null ? tab.getFilePath() : tab.fileInfo.title);
        binding.encodingText.setText(tab.document == null || tab.document.encoding == null ? "UTF-8" : tab.document.encoding);
        binding.cursorText.setText(tab.cursorLine + ":" + tab.cursorColumn);
        binding.modeText.setText(tab.editArea == null ? "Text" : tab.editArea.getModeName());
    }
}
