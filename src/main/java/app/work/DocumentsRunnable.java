package app.work;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.List;

import app.fileutil.PermissionList;
import app.folder.RenamePanel;
import model.DocumentInfo;

/**
 * Renames a list of documents in the background with the names the rename panel builds (the
 * i-th document gets buildNewName(doc, i)), then reports how many were renamed and reloads the
 * list.
 */
public final class DocumentsRunnable implements Runnable {
    public final DocumentsActivity activity;
    public final List<DocumentInfo> docs;
    public final RenamePanel panel;
    public final int kind;

    public DocumentsRunnable(DocumentsActivity activity, List<DocumentInfo> docs, RenamePanel panel, int kind) {
        this.activity = activity;
        this.docs = docs;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void run() {
        int renamed = 0;
        for (int i = 0; i < docs.size(); i++) {
            DocumentInfo doc = docs.get(i);
            String newName;
            try {
                newName = panel.buildNewName(doc, i);
            } catch (RuntimeException e) {
                continue;
            }
            if (TextUtils.isEmpty(newName) || newName.equals(doc.displayName)) continue;
            try {
                Uri uri = DocumentsContract.renameDocument(activity.getContentResolver(), doc.derivedUri, newName);
                if (uri != null) renamed++;
            } catch (Exception ignored) {
                // A refused rename leaves that document as it was.
            }
        }
        int count = renamed;
        activity.runOnUiThread(() -> {
            if (!PermissionList.isActivityAlive(activity)) return;
            Toast.makeText(activity, activity.getString(R.string.renamed_count, count, docs.size()),
                    Toast.LENGTH_SHORT).show();
            activity.onSearchChanged(false);
        });
    }
}
