/*
 * Opens a category picker dialog from the owning file list fragment; choosing an entry builds a
 * document for it and hands it to the fragment's openDocument. Item 0 opens the fragment's current
 * root; every other item maps by the same index into the docs_type_vals array to a document id
 * under the non-media documents provider.
 */
package app.folder;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.NonMediaDocumentsProvider;

import app.info.AppInfoUtils;
import model.DocumentInfo;
import model.DocumentOps;
import model.RootInfo;

public class CategoryClickListener implements View.OnClickListener {
    public final FileListFragment owner;

    public CategoryClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String[] types = this.owner.requireContext().getResources().getStringArray(R.array.docs_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.requireContext());
        builder.setTitle(R.string.categories);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocumentInfo document;
                // The two arrays must stay index-aligned, since which counts rows of docs_type but
                // indexes docs_type_vals.
                if (which == 0) {
                    RootInfo root = CategoryClickListener.this.owner.root;
                    document = DocumentInfo.fromUri(DocumentOps.buildDocumentUri(root.authority, root.documentId));
                } else {
                    // Ids take the form document_ followed by the array value.
                    String documentId = AppInfoUtils.concatTwo("document_",
                            FileApp.instance.getResources().getStringArray(R.array.docs_type_vals)[which]);
                    String[] projection = NonMediaDocumentsProvider.PROJECTION;
                    document = DocumentInfo.fromUri(DocumentOps.buildDocumentUri(NonMediaDocumentsProvider.AUTHORITY, documentId));
                }
                CategoryClickListener.this.owner.openDocument(document);
            }
        };
        builder.setItems(types, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
