package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes into the write end of a pipe, then closes it so the reader sees the end: kind 5 a
 * bitmap as PNG, kind 6 the bytes of a stream.
 */
public final class PipeWriteTask implements Runnable {
    public final int kind;
    public final Object source;
    public final OutputStream out;

    public PipeWriteTask(int kind, Object source, OutputStream out) {
        this.kind = kind;
        this.source = source;
        this.out = out;
    }

    @Override
    public void run() {
        try (OutputStream target = out) {
            if (kind == 5) {
                ((Bitmap) source).compress(Bitmap.CompressFormat.PNG, 100, target);
            } else {
                try (InputStream in = (InputStream) source) {
                    in.transferTo(target);
                }
            }
        } catch (Exception e) {
            AppLog.error("PipeWriteTask", "writing the pipe failed", e);
        }
    }
}
