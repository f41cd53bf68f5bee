/*
 * The LoaderManager calls onCreateLoader, which shows the activity's progress bar and builds a
 * DirectoryLoader. The loader queries the folder's children on a worker thread and keeps the
 * wanted ones as rows of a MatrixCursor. onLoadFinished then hands that cursor to the activity's
 * adapter. Both callbacks update the activity's binding and adapter.
 */
package loading;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.internal.consent_sdk.a0_2;
import com.velvonor.file.explorer.DisplayState;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.picker.FileChooserActivity;

import java.util.List;

import app.folder.BaseFileListFragment;
import app.util2.AppUtils;
import model.DocumentInfo;
import model.RootInfo;

/**
 * Loads a folder's children for the file picker, off the main thread: hidden files only when the
 * picker's options show them, folders first, and files only of the MIME types the picker accepts.
 * The rows go to the picker's list; an empty or unreadable folder shows the empty text.
 */
public final class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This is the row layout of every cursor the loader returns. The addRow array must list its
     * values in this order and number, since MatrixCursor rejects a row of any other length.
     */
    static final String[] COLUMNS = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS,
            DocumentInfo.COLUMN_PATH, DocumentInfo.COLUMN_DISPLAY_PATH, DocumentInfo.COLUMN_AUTHORITY,
    };

    public final RootInfo root;
    public final DocumentInfo document;
    public final FileChooserActivity activity;

    public DirectoryLoaderCallbacks(RootInfo root, DocumentInfo document, FileChooserActivity activity) {
        this.root = root;
        this.document = document;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        a0_2 binding = activity.binding;
        binding.progressbar.setVisibility(View.VISIBLE);
        binding.empty.setVisibility(View.GONE);
        // The picker's options are read once here, and the loader keeps them for each load it
        // runs.
        return new DirectoryLoader(activity, document, activity.getChooserOptions());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        a0_2 binding = activity.binding;
        activity.adapter.swapCursor(cursor);
        binding.progressbar.setVisibility(View.GONE);
        binding.refreshLayout.setRefreshing(false);
        // A null cursor means the query failed and gets the failure text. A cursor with zero rows,
        // such as a folder holding only files that no accepted type matches, gets the empty-folder
        // text.
        binding.empty.setText(cursor == null ? R.string.folder_load_failed : R.string.empty_folder);
        binding.empty.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list stops reading rows the loader held.
        activity.adapter.swapCursor(null);
    }

    static final class DirectoryLoader extends AsyncTaskLoader<Cursor> {
        final ContentResolver resolver;
        final DocumentInfo document;
        final DisplayState options;

        DirectoryLoader(Context context, DocumentInfo document, DisplayState options) {
            super(context);
            this.resolver = context.getContentResolver();
            this.document = document;
            this.options = options;
        }

        @Override
        protected void onStartLoading() {
            // Every start runs a fresh query, and no earlier result is handed back.
            forceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            List<DocumentInfo> children = BaseFileListFragment.queryChildren(resolver,
                    DocumentsContract.buildChildDocumentsUri(document.authority, document.documentId),
                    document.authority, options.showHiddenFiles, options.sortMode);
            // A failed query becomes a null cursor, which onLoadFinished shows as a load failure.
            if (children == null) return null;
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (DocumentInfo child : children) {
                // Folders are always kept so the user can walk into them. A file stays only when
                // one of the accepted types matches its MIME type.
                if (!child.isDirectory() && !AppUtils.matchesAnyMimeType(options.acceptMimes, child.mimeType)) {
                    continue;
                }
                cursor.addRow(new Object[]{child.documentId, child.mimeType, child.displayName, child.lastModified,
                        child.size, child.flags, child.path, child.displayPath, child.authority});
            }
            return cursor;
        }
    }
}
