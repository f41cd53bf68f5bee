package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import util.FileUtils;

/**
 * FileSystemContentProvider's work on a file by its path, run as a coroutine block: kind 3 answers
 * the file's MIME type, kind 4 an InputStream of its content. A missing file throws
 * DocumentNotFoundException.
 */
public final class a4 implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final String path;
    public final int kind;

    public a4(String path, int kind, Continuation<?> continuation) {
        this.path = path;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        File file = new File(path);
        if (!file.isFile()) throw new DocumentNotFoundException(path);
        if (kind == 3) return FileUtils.getFileMimeType(file);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
