package unnamed;

import android.content.DialogInterface;

import com.velvonor.module.texteditor.view.EditorsContainer;

/**
 * The buttons of "save changes?" before a tab closes: Save (kind 0) saves and closes it; a tab
 * with no file yet goes to Save as first and stays open. No (kind 1) closes it unsaved.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final EditorsContainer container;
    public final int position;
    public final SaveCallback saveCallback;
    public final int kind;

    public ConfirmClickListener(EditorsContainer container, int position, SaveCallback saveCallback, int kind) {
        this.container = container;
        this.position = position;
        this.saveCallback = saveCallback;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            EditorTab tab = (EditorTab) container.editors.get(position);
            if (!tab.document.saver.save()) {
                // Nowhere to save yet: Save as. A failed write keeps the tab and its text.
                if (tab.document.file == null && tab.document.uri == null) {
                    tab.dispatch(new EditAction(EditActionType.SAVE_AS));
                }
                return;
            }
        }
        container.saveEditor(position, saveCallback);
    }
}
