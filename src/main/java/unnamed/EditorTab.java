package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.inputmethod.InputMethodManager;

import com.velvonor.module.texteditor.ui.TextEditorActivity;
import com.velvonor.module.texteditor.view.EditorView;
import com.velvonor.module.texteditor.view.EditorsContainer;
import com.velvonor.module.texteditor.widget.text.EditAreaView;

import java.io.File;

/**
 * One tab of the editor: what it opens (fileInfo), and once it has been shown its page, edit area
 * and document. dispatch carries out the editor's actions on it.
 */
public final class EditorTab implements EditorView.VisibilityChangedListener, EditAreaView.EditorListener {
    public final int id;
    public final FileInfo fileInfo = new FileInfo();
    public Context context;
    public EditorView editorView;
    public EditAreaView editArea;
    public EditorDocument document;
    /** The edit area's selection menu; null keeps the platform's own. */
    public ActionMode.Callback contextMenuCallback;
    public final KeyboardHelper keyboardHelper = new KeyboardHelper();
    public int cursorLine = 1;
    public int cursorColumn = 1;

    /** A new, empty tab. */
    public EditorTab(int id, String title) {
        this.id = id;
        fileInfo.title = title;
    }

    /** A tab of a file, opened at line and column (from 1; 0 for the start) in an encoding (null: found out). */
    public EditorTab(int id, File file, int line, int column, String encoding) {
        this.id = id;
        fileInfo.title = file.getName();
        fileInfo.file = file;
        fileInfo.line = line;
        fileInfo.column = column;
        fileInfo.encoding = encoding;
    }

    public String getFilePath() {
        return fileInfo.file == null ? null : fileInfo.file.getPath();
    }

    /** After the document is made: the highlight mode of the file's kind. */
    public void onEditorReady() {
        editArea.setMode(HighlightMode.forFileName(fileInfo.title));
    }

    /** The document's text has been read. */
    public void onLoaded(String text) {
        editArea.setTextQuiet(text);
        document.content.history.clear();
        editorView.findViewById(com.velvonor.file.explorer.R.id.progress_view).setVisibility(android.view.View.GONE);
        editArea.gotoLineColumn(Math.max(1, fileInfo.line), Math.max(1, fileInfo.column));
        refresh();
    }

    /** The tab list and the status bar show this tab's state. */
    public void refresh() {
        if (context instanceof TextEditorActivity) {
            TextEditorActivity activity = (TextEditorActivity) context;
            if (activity.tabManager != null) {
                activity.tabManager.refreshTabs();
            }
            TextEditorPageListener.showStatus(activity, this);
        }
    }

    @Override
    public void onTextEdited(int start, String removed, String inserted) {
        boolean wasModified = document.content.history.modified;
        document.content.history.record(start, removed, inserted);
        if (!wasModified) {
            refresh();
        }
    }

    @Override
    public void onCursorMoved(int line, int column) {
        cursorLine = line;
        cursorColumn = column;
        if (context instanceof TextEditorActivity) {
            TextEditorPageListener.showStatus((TextEditorActivity) context, this);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            keyboardHelper.hideKeyboard();
        }
    }

    /** Carries out an action on this tab. A tab never shown has no edit area and takes only Save. */
    public void dispatch(EditAction action) {
        if (editArea == null) {
            return;
        }
        switch (action.type) {
            case INSERT_TEXT:
                editArea.insertText(action.text);
                break;
            case HIDE_SOFT_INPUT:
                keyboardHelper.hideKeyboard();
                break;
            case SAVE:
                // Save all leaves new tabs alone; Save of a new tab is Save as.
                if (!document.saver.save() && !action.extras.getBoolean("is_cluster") && document.file == null && document.uri == null) {
                    saveAs();
                }
                break;
            case SAVE_AS:
                saveAs();
                break;
            case CLOSE: {
                EditorsContainer container = (EditorsContainer) ((TextEditorActivity) context).tabManager.container;
                container.confirmClose(container.editors.indexOf(this), new TabCloseCallback((TextEditorActivity) context));
                break;
            }
            case UNDO:
                if (!editArea.readOnly && document.content.history.undo(editArea)) {
                    refresh();
                }
                break;
            case REDO:
                if (!editArea.readOnly && document.content.history.redo(editArea)) {
                    refresh();
                }
                break;
            case FIND: {
                TextEditorActivity activity = (TextEditorActivity) context;
                activity.setSearchState(new SearchState("", -1, 0));
                activity.updateSearchBarVisibility();
                break;
            }
            case GOTO_LINE:
                editArea.requestFocus();
                editArea.gotoLine((Integer) action.payload);
                break;
            case CONVERT_WRAP_CHAR:
                if (!editArea.readOnly && !action.payload.equals(document.lineEnding)) {
                    document.lineEnding = (String) action.payload;
                    document.content.history.modified = true;
                    refresh();
                }
                break;
            case CHANGE_MODE:
                editArea.setMode((HighlightMode) action.payload);
                break;
            case CHANGE_THEME:
                editArea.applyTheme((EditorTheme) action.payload);
                break;
            case READONLY_MODE:
                editArea.setReadOnly(AppPrefs.INSTANCE.isReadonly());
                break;
            case ENABLE_HIGHLIGHT:
                editArea.setHighlightEnabled((Boolean) action.payload);
                break;
            case REOPEN_WITH_ENCODING:
                document.encoding = (String) action.payload;
                document.load();
                break;
            default:
                break;
        }
    }

    /** The app's picker in save mode, for a folder; the activity takes the answer (request 3). */
    private void saveAs() {
        Activity activity = (Activity) context;
        Intent intent = new Intent(IntentActions.SAVE_FILE);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("key.name", fileInfo.title);
        intent.putExtra("key.return_path", true);
        activity.startActivityForResult(intent, 3);
    }

    /** Hides the soft keyboard of the edit area. */
    public final class KeyboardHelper {
        public void hideKeyboard() {
            if (editArea != null) {
                InputMethodManager imm = (InputMethodManager) editArea.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);
                }
            }
        }
    }
}
