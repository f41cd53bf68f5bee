package app.ui2;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.files.DrawableUtils;
import app.files.FileUtils;
import app.util.AppPaths;
import com.velvonor.lib.appinfo.AppInfoActions;

/** Where the app-info screens save exported files (APKs, icons, manifests), and the state of one export. */
public class AppExporter {
    public static final File apkDir = new File(AppPaths.APP_DIR, "apk");
    public static final File iconDir = new File(AppPaths.APP_DIR, "icon");
    public static final File manifestDir = new File(AppPaths.APP_DIR, "manifest");

    public final File dir = new File(AppPaths.APP_DIR);

    /**
     * Copies source to target on a background thread. ProgressRunnable reports the bytes written so
     * far and in total to the screen; at the end ListenerRunnable (copied or stopped) or
     * NotifyRunnable (failed) tells it the copy is over.
     */
    public static class ExportTask implements Runnable {
        public volatile long progress;
        public volatile long total;
        public final File source;
        public final File target;
        public final AppInfoActions.Listener listener;
        /** Set by the screen's Stop: the copy ends and the partial file goes. */
        public volatile boolean cancelled;
        public volatile boolean failed;

        public ExportTask(File source, File target, AppInfoActions.Listener listener) {
            this.source = source;
            this.target = target;
            this.listener = listener;
        }

        public boolean isDone() {
            return !cancelled && !failed && progress == total;
        }

        @Override
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            total = source.length();
            File dir = target.getParentFile();
            try {
                if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        progress += read;
                        handler.post(new ProgressRunnable(this, listener, 0));
                    }
                }
                if (cancelled) target.delete();
                handler.post(new ListenerRunnable(listener, 0));
            } catch (IOException e) {
                failed = true;
                target.delete();
                handler.post(new NotifyRunnable(listener, 0));
            }
        }
    }

    /** Writes drawable as a PNG file to target (on a background thread), then reports on the main thread. */
    public static void saveIcon(Drawable drawable, File target, FileUtils.ResultListener listener) {
        new Thread(() -> {
            boolean saved;
            try {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    saved = FileUtils.saveBitmapAsPng(DrawableUtils.toBitmap(drawable), out);
                }
            } catch (IOException e) {
                saved = false;
            }
            post(saved, target, listener);
        }).start();
    }

    /** Writes text to target (on a background thread), then reports on the main thread. */
    public static void saveText(String text, File target, FileUtils.ResultListener listener) {
        new Thread(() -> {
            boolean saved;
            try {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    saved = FileUtils.writeText(text, out);
                }
            } catch (IOException e) {
                saved = false;
            }
            post(saved, target, listener);
        }).start();
    }

    private static void post(boolean saved, File target, FileUtils.ResultListener listener) {
        if (!saved) target.delete();
        new Handler(Looper.getMainLooper()).post(saved ? listener::onSuccess : listener::onFailure);
    }
}
