/*
 * Applies a rename typed into a dialog once it is confirmed. An unchanged name does nothing.
 * Otherwise the activity enters its busy state, and the rename runs on the shared background
 * executor. The result is reported back on the UI thread.
 */
package app.folder;

import android.content.DialogInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.EditText;

import com.velvonor.file.explorer.DocumentsActivity;

import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;

import java.util.concurrent.RejectedExecutionException;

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
        // TextUtils.equals also copes with a null display name. Typing the same name back skips
        // both the rename and the busy state.
        if (!TextUtils.equals(newName, fileItem.displayName)) {
            activity.onSearchChanged(true);
            // Renames through the document's provider; success reports through ActivityRunnable 1,
            // and either way the busy state ends with a reload.
            Runnable renameTask = () -> {
                Uri renamed = null;
                try {
                    // renameDocument returns the document's new Uri, or null when the provider did
                    // not rename it. A null result and a thrown exception both take the else
                    // branch below.
                    renamed = DocumentsContract.renameDocument(activity.getContentResolver(),
                            fileItem.derivedUri, newName);
                } catch (Exception ignored) {
                    // A refused rename leaves the document as it was.
                }
                if (renamed != null) {
                    activity.runOnUiThread(new ActivityRunnable(activity, 1));
                } else {
                    activity.runOnUiThread(() -> activity.onSearchChanged(false));
                }
            };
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
