/*
 * Handles a dialog button press by kind, with the activity always in first and the other two
 * arguments cast per kind. Kind 0 passes a document list and a RenamePanel to a DocumentsRunnable
 * on the shared background executor. Every other kind deletes a bookmark, then shows a message and
 * signals a roots change.
 */
package app.folder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import app.concurrent.BackgroundExecutor;
import app.fileutil.ContentNotifier;
import app.fileutil.PermissionList;
import app.work.DocumentsRunnable;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class BookmarkDialogListener implements DialogInterface.OnClickListener {

    public BookmarkDialogListener(Activity activity, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.first = activity;
        this.second = arg2;
        this.third = arg3;
    }

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                final DocumentsActivity activity = (DocumentsActivity) this.first;
                final List docList = (List) this.second;
                final RenamePanel panel = (RenamePanel) this.third;
                DocumentsRunnable deviceRepairTask = new DocumentsRunnable(activity, docList, panel, 2);
                Handler handler = BackgroundExecutor.handler;
                try {
                    // If the executor rejects the task, it is dropped without notice, so nothing
                    // runs and nothing is shown.
                    BackgroundExecutor.executor.execute(deviceRepairTask);
                } catch (RejectedExecutionException ignored) {
                }
                return;
            }
            default: {
                final Activity activity = (Activity) this.first;
                final String path = (String) this.second;
                final String title = (String) this.third;
                ContentResolver resolver = activity.getContentResolver();
                Uri uri = ExplorerProvider.bookmarksUri();
                String selection = "path = ? AND title = ? ";
                String[] args = new String[]{path, title};
                // Removes bookmark rows that match both path and title, so two bookmarks with the
                // same path but different titles are told apart.
                int del = resolver.delete(uri,
                        selection, args);
                // The message and the roots-changed signal for the external storage authority
                // follow only when at least one row was removed.
                if (del > 0) {
                    PermissionList.showMessage(activity, "Bookmark removed", -1, null, null);
                    ContentNotifier.notifyRootsChanged(activity, "com.velvonor.file.explorer.externalstorage.documents");
                }
            }
        }
    }
}
