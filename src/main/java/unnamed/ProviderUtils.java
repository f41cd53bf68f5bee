package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.concurrent.BackgroundExecutor;

/** Helpers of the content providers that serve files. */
public final class ProviderUtils {
    private ProviderUtils() {
    }

    /** The uri's decoded path, "" when it has none. */
    public static String getPath(Uri uri) {
        String path = uri.getPath();
        return path != null ? path : "";
    }

    /**
     * The read end of a pipe that the stream is copied into on a background thread; the stream is
     * closed when it ends. Null when no pipe can be made.
     */
    public static ParcelFileDescriptor pipeToDescriptor(InputStream stream) {
        ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createReliablePipe();
        } catch (IOException e) {
            closeQuietly(stream);
            return null;
        }
        ParcelFileDescriptor write = pipe[1];
        BackgroundExecutor.execute(() -> {
            try (InputStream in = stream) {
                OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(write);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
            } catch (IOException e) {
                try {
                    write.closeWithError(e.getMessage());
                } catch (IOException ignored) {
                }
            }
        });
        return pipe[0];
    }

    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
