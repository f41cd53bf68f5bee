package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import app.concurrent.BackgroundExecutor;

/**
 * A tab's document: the file or uri it is read from and saved to, its encoding and line ending,
 * whether it is loaded, and its edit history. The edit area holds the text with \n line ends.
 */
public final class EditorDocument {
    public final Context context;
    public final EditorTab tab;
    public String encoding;
    public Uri uri;
    public File file;
    public boolean loaded;
    /** The line ending the file is written with. */
    public String lineEnding = "\n";
    public final DocumentSaver saver = new DocumentSaver(this);
    public final Content content = new Content();

    public EditorDocument(Context context, EditorTab tab) {
        this.context = context;
        this.tab = tab;
    }

    /** Reads file in encoding (null: found out from the file). */
    public void loadFile(File file, String encoding) {
        this.file = file;
        this.uri = null;
        this.encoding = encoding;
        this.loaded = false;
        load();
    }

    /** Reads the file or uri in the background; the tab shows its progress until the text is in. */
    public void load() {
        tab.editorView.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
        File source = file;
        Uri sourceUri = uri;
        String wanted = encoding;
        BackgroundExecutor.execute(() -> {
            try {
                byte[] bytes;
                try (InputStream in = source != null ? new FileInputStream(source) : context.getContentResolver().openInputStream(sourceUri)) {
                    if (in == null) {
                        throw new IOException(String.valueOf(sourceUri));
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    bytes = out.toByteArray();
                }
                String charset = wanted != null ? wanted : detectEncoding(bytes);
                String text = new String(bytes, charset);
                if (text.startsWith("\uFEFF")) {
                    text = text.substring(1);
                }
                String ending = text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n";
                String shown = text.replace("\r\n", "\n").replace('\r', '\n');
                BackgroundExecutor.post(() -> {
                    if (tab.document != this || ((Activity) context).isDestroyed()) {
                        return;
                    }
                    encoding = charset;
                    lineEnding = ending;
                    loaded = true;
                    tab.onLoaded(shown);
                });
            } catch (IOException | RuntimeException e) {
                BackgroundExecutor.post(() -> {
                    tab.editorView.findViewById(R.id.progress_view).setVisibility(View.GONE);
                    if (!((Activity) context).isDestroyed()) {
                        ((TextEditorActivity) context).showError(e);
                    }
                });
            }
        });
    }

    /** UTF-8 (or UTF-16 with its byte order mark) when the bytes read as it, else ISO-8859-1. */
    public static String detectEncoding(byte[] bytes) {
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return "UTF-16";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return "UTF-16";
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "ISO-8859-1";
        }
    }

    /** Writes the edit area's text, with the document's line ending, to target or else to the uri. */
    public void write(File target, String charset) throws IOException {
        byte[] bytes = tab.editArea.getText().toString().replace("\n", lineEnding).getBytes(Charset.forName(charset));
        try (OutputStream out = target != null ? new FileOutputStream(target) : context.getContentResolver().openOutputStream(uri, "wt")) {
            if (out == null) {
                throw new IOException(String.valueOf(uri));
            }
            out.write(bytes);
        }
    }

    /** What the document holds besides its text. */
    public static final class Content {
        public final History history = new History();
    }

    /** The edits since the document was read: undo and redo, and whether it changed since saved. */
    public static final class History {
        public boolean modified;
        private final ArrayDeque<String[]> undo = new ArrayDeque<>();
        private final ArrayDeque<String[]> redo = new ArrayDeque<>();

        public void record(int start, String removed, String inserted) {
            undo.push(new String[]{String.valueOf(start), removed, inserted});
            redo.clear();
            modified = true;
        }

        public void clear() {
            undo.clear();
            redo.clear();
            modified = false;
        }

        public boolean undo(com.velvonor.module.texteditor.widget.text.EditAreaView view) {
            String[] edit = undo.poll();
            if (edit == null) {
                return false;
            }
            int start = Integer.parseInt(edit[0]);
            view.replaceQuiet(start, start + edit[2].length(), edit[1]);
            redo.push(edit);
            modified = true;
            return true;
        }

        public boolean redo(com.velvonor.module.texteditor.widget.text.EditAreaView view) {
            String[] edit = redo.poll();
            if (edit == null) {
                return false;
            }
            int start = Integer.parseInt(edit[0]);
            view.replaceQuiet(start, start + edit[1].length(), edit[2]);
            undo.push(edit);
            modified = true;
            return true;
        }
    }
}
