package clicks;

import android.database.Cursor;

import com.velvonor.file.explorer.picker.FileChooserActivity;

import model.DocumentInfo;
import recycler.DocumentAdapter;

/**
 * A tap on a row of a document list. Kind 11 is the file picker's list: a folder opens, a file is
 * checked or unchecked.
 */
public final class ItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void onItemClick(DocumentAdapter adapter, int position) {
        switch (kind) {
            case 11:
                FileChooserActivity activity = (FileChooserActivity) owner;
                Cursor cursor = adapter.getCursor(position);
                if (cursor == null) return;
                DocumentInfo doc = DocumentInfo.fromCursor(cursor);
                if (doc.isDirectory()) {
                    activity.openDirectory(doc);
                } else {
                    activity.choiceHelper.toggleItemChecked(position);
                }
                return;
            default:
        }
    }
}
