package unnamed;

import android.widget.Toast;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.io.IOException;

import app.concurrent.BackgroundExecutor;

/** Saves a document to its file or uri, or as a new file. */
public final class DocumentSaver {
    public final EditorDocument document;

    public DocumentSaver(EditorDocument document) {
        this.document = document;
    }

    /** False when the document has nowhere to go yet (a new tab) or the write failed. */
    public boolean save() {
        if (document.file == null && document.uri == null) {
            return false;
        }
        return write(document.file, document.encoding == null ? "UTF-8" : document.encoding);
    }

    /** Writes the document to a new file, which it is from then on; onSaved runs after. */
    public void saveAs(File file, String charset, Runnable onSaved) {
        if (!write(file, charset)) {
            return;
        }
        // The old file is no longer open in this tab, so the next start does not reopen it.
        if (document.file != null) {
            BackgroundExecutor.execute(new DbRunnable(RecentFilesDb.getInstance(document.context), document.encoding, document.file.getPath(), 0));
        }
        document.file = file;
        document.uri = null;
        document.encoding = charset;
        FileInfo info = document.tab.fileInfo;
        info.file = file;
        info.uri = null;
        info.title = file.getName();
        document.tab.editArea.setMode(HighlightMode.forFileName(info.title));
        BackgroundExecutor.execute(new SaveRecentFileTask(file.getPath(), document.tab.cursorLine, document.tab.cursorColumn, 0, RecentFilesDb.getInstance(document.context)));
        document.tab.refresh();
        if (onSaved != null) {
            onSaved.run();
        }
    }

    private boolean write(File target, String charset) {
        try {
            document.write(target, charset);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(document.context, document.context.getString(R.string.te_save_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
            return false;
        }
        document.content.history.modified = false;
        document.tab.refresh();
        return true;
    }
}
