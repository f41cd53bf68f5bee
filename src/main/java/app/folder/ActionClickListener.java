/*
 * Dispatches a dialog button press to one of several actions, chosen by the kind given at
 * construction. The fields first and second carry that action's two arguments and are cast to the
 * types each case expects, so a caller must pair kind with matching objects. Kind 0 deletes a
 * saved connection. Kinds 1 and 2 create a folder or a file in the current document. Kind 3 copies
 * text to the clipboard, kind 4 runs a callback or opens app settings, and any other kind re-sorts
 * a duplicate-file view.
 */
package app.folder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import app.analyze2.DuplicateFinder;
import permission.MessageDialogFragment;
import app.fileutil.ProviderExecutor;
import util.FileUtils;
import app.fileutil.PermissionList;
import model.DocumentInfo;
import network.Connection;
import app.util2.AppUtils;
import chooser.RunnerComparator;

import com.velvonor.file.explorer.BaseDocumentsActivity;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    /**
     * Arguments are stored untyped and cast only in onClick, so an argument that does not match
     * kind fails with a ClassCastException at click time, not here.
     */
    public ActionClickListener(Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.first = arg1;
        this.second = arg2;
    }

    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    @SuppressWarnings("ConstantConditions")
    public final void onClick(DialogInterface di, int which) {
        switch (this.kind) {
            case 0: {
                ConnectionsFragment fragment = (ConnectionsFragment) this.first;
                Connection connection = (Connection) this.second;
                final int defaultTab = ConnectionsFragment.DEFAULT_TAB;
                boolean deleted;

                Context context = fragment.getContext();
                final int id = connection.id;

                try {
                    ContentResolver resolver = context.getContentResolver();
                    String where = "_id=? ";
                    String[] whereArgs = new String[]{Integer.toString(id)};
                    // Deletes the connections row whose _id equals the connection id; deleted is
                    // true only when at least one row was removed.
                    deleted = resolver.delete(ExplorerProvider.buildConnectionsUri(),
                            where, whereArgs) != 0;
                } catch (Exception exc) {
                    String tag = Connection.TAG;
                    Log.w(tag, "Failed to load some roots from "
                            + "com.velvonor.file.explorer.networkstorage.documents: " + exc);
                    deleted = false;
                }

                // The fragment reloads only after a row was actually deleted.
                if (deleted) {
                    fragment.onContentLoaded();
                }

                return;
            }
            // Kind 1: first is the name field, second the CreateDirDialog. An empty name shows
            // an error instead of creating anything.
            case 1: {
                EditText nameField = (EditText) this.first;
                CreateDirDialog dialog = (CreateDirDialog) this.second;
                final int initialMode = CreateDirDialog.INITIAL_MODE;
                String text = nameField.getText().toString();
                BaseDocumentsActivity activity = (BaseDocumentsActivity) dialog.requireActivity();
                DocumentInfo currentDocument = activity.getCurrentDocument();
                // Both a non-empty name and a current document are required; otherwise
                // create_error is shown and nothing is created.
                if (!TextUtils.isEmpty(text) && currentDocument != null) {
                    // The task runs on the executor ProviderExecutor returns for the current
                    // document's authority.
                    new CreateDirDialog.CreateDirTask(activity, currentDocument, text).executeOnExecutor(
                            ProviderExecutor.forAuthority(currentDocument.authority), new Void[0]);
                } else {
                    PermissionList.showMessage(activity, R.string.create_error);
                }
                return;
            }
            // Kind 2: first is the name field, second the CreateFileDialog. Nothing happens
            // without a current document.
            case 2: {
                EditText nameField = (EditText) this.first;
                CreateFileDialog dialog = (CreateFileDialog) this.second;
                int initialMode = CreateFileDialog.INITIAL_MODE;
                String name = nameField.getText().toString();
                String mime = dialog.requireArguments().getString("mime_type");
                Locale locale = FileUtils.LOCALE;
                String ext = app.util.FileUtils.getExtension(name);
                DocumentsActivity activity = (DocumentsActivity) dialog.requireActivity();
                DocumentInfo currentDocument = activity.getCurrentDocument();
                // Unlike kind 1, an empty name is not rejected here; only a missing current
                // document stops the task.
                if (currentDocument == null) {
                    return;
                }

                // A non-empty extension taken from the typed name is passed in place of the
                // mime_type argument; that argument is used only when the name yields no
                // extension.
                String mimeType = (ext != null && ext.length() != 0) ? ext : mime;
                new CreateFileDialog.CreateFileTask(activity, currentDocument, mimeType, name).executeOnExecutor(
                        ProviderExecutor.forAuthority(currentDocument.authority), new Void[0]);

                return;
            }
            case 3: {
                AppUtils.copyTextToClipboard((Activity) this.first, (String) this.second, true);
                return;
            }
            case 4: {
                Runnable onExecute = (Runnable) this.first;
                Activity activity = (Activity) this.second;
                int defaultFlag = MessageDialogFragment.DEFAULT_FLAG;
                // A null callback falls back to opening this app's settings screen.
                if (onExecute != null) {
                    onExecute.run();
                } else {
                    AppUtils.openAppSettings(activity, "com.velvonor.file.explorer", false);
                }
                return;
            }
            default: {
                RepeatFileFloatingView view = (RepeatFileFloatingView) this.first;
                Point newParams = (Point) this.second;
                final Comparator<DuplicateFinder.TreeNode> comparator = RepeatFileFloatingView.COMPARATOR;

                // Acts only when the point's x and y differ; y becomes the view's sortType, and x
                // is used only for this comparison.
                if (newParams.x != newParams.y) {
                    view.sortType = newParams.y;
                    List<DuplicateFinder.TreeNode> nodes = view.nodes;
                    // With a null or empty node list, only the new sort type is recorded.
                    if (nodes != null && !nodes.isEmpty()) {
                        long st = System.currentTimeMillis();
                        List<DuplicateFinder.TreeNode> roots = new ArrayList<>();
                        // Only root nodes are kept for the new list. Each one has its selected
                        // option cleared, and its checked state is also cleared unless the new
                        // sort type is 2.
                        for (DuplicateFinder.TreeNode node : view.nodes) {
                            if (node.isRoot()) {
                                roots.add(node);
                                if (view.sortType != 2) {
                                    node.setChecked(false);
                                }

                                node.options.selected = false;
                            }
                        }

                        // Sorted roots replace the whole list. The adapter is then refreshed and
                        // the list scrolled back to the top.
                        Collections.sort(roots, new RunnerComparator(view, 1));
                        view.nodes.clear();
                        view.nodes.addAll(roots);
                        view.adapter.notifyDataSetChanged();
                        view.listView.scrollToPosition(0);
                        view.refresh();
                    }
                }
            }
        }
    }
}
