package app.folder;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.velvonor.file.explorer.DocumentsActivity;

import concurrent.BackgroundExecutor;
import model.DocumentInfo;

import java.util.concurrent.RejectedExecutionException;

/**
 * Click handler for the rename dialog. It compares the typed text with the document's current name
 * and, only when they differ, submits a task built from the activity, document and text to the
 * background executor.
 */
public final class RenameConfirmListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final DocumentInfo fileItem;
    public final DocumentsActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText nameInput = this.nameInput;
        DocumentInfo fileItem = this.fileItem;
        DocumentsActivity activity = this.activity;
        String newName = nameInput.getText().toString();
        // TextUtils.equals tolerates nulls. An unchanged name does nothing, but an empty one still
        // counts as different.
        if (!TextUtils.equals(newName, fileItem.displayName)) {
            activity.onSearchChanged(true);
            androidx.emoji2.text.e renameTask = new androidx.emoji2.text.e(activity, fileItem, newName, 2);
            try {
                BackgroundExecutor.executor.execute(renameTask);
            } catch (RejectedExecutionException e) {
                // the task is dropped when the executor refuses it
            }
        }
    }

    public RenameConfirmListener(EditText nameInput, DocumentInfo fileItem, DocumentsActivity activity) {
        this.nameInput = nameInput;
        this.fileItem = fileItem;
        this.activity = activity;
    }
}
