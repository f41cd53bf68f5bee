/*
 * Background worker whose five untyped fields are read as different types depending on mode. Mode
 * 0 runs one cache scanner, merges its files and size into totals shared with other scanners, then
 * counts down a latch so a waiting thread learns this scanner is done. Any other mode writes a
 * text string to a content Uri and reports the outcome through a listener posted on a Handler,
 * deleting the target document when the write does not succeed.
 */
package app.folder;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;

import app.cleaner.CacheScanner2;
import app.explorer.item.FileItem;
import app.files.FileUtils;
import app.ref.SizeHolder;
import kotlin.jvm.internal.Intrinsics;

import com.velvonor.lib.appinfo.AppInfoExporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public final class CleanupRunnable implements Runnable {

    public final int mode;
    public final Object owner;
    public final Object input;
    public final Object result;
    public final Object total;
    public final Object latch;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 argument layout from the constructor: input is the scanner, owner the
                // fragment, latch the CountDownLatch, total the shared SizeHolder and result the
                // shared list.
                CacheScanner2 cacheScanner2 = (CacheScanner2) this.input;
                StorageCleanFragment storageCleanFragment = (StorageCleanFragment) this.owner;
                CountDownLatch countDownLatch = (CountDownLatch) this.latch;
                SizeHolder sizeHolder = (SizeHolder) this.total;
                List list = (List) this.result;
                Intrinsics.checkNotNullParameter(cacheScanner2, "$it");
                Intrinsics.checkNotNullParameter(storageCleanFragment, "this$0");
                Intrinsics.checkNotNullParameter(countDownLatch, "$countDownLatch");
                Intrinsics.checkNotNullParameter(sizeHolder, "$totalCount");
                Intrinsics.checkNotNullParameter(list, "$tempResult");
                List<FileItem> scan = cacheScanner2.scan();
                // Several scanners run at once; the size update and the list append share one lock
                // on the fragment's items list, so no addition is lost when two scanners finish
                // together.
                synchronized (storageCleanFragment.items) {
                    sizeHolder.size = cacheScanner2.getTotalSize() + sizeHolder.size;
                    list.addAll(scan);
                }
                // Counting down after the merge means the latch reaches zero only once each
                // scanner's files are already in the list.
                countDownLatch.countDown();
                break;

            default:
                // Other modes: input is the exporter, owner the target Uri, latch the text, total
                // the Handler and result the listener.
                AppInfoExporter textExporter = (AppInfoExporter) this.input;
                Uri uri = (Uri) this.owner;
                String text = (String) this.latch;
                Handler handler = (Handler) this.total;
                FileUtils.ResultListener resultListener = (FileUtils.ResultListener) this.result;
                ContentResolver contentResolver = textExporter.context.getContentResolver();
                if (contentResolver != null) {
                    try {
                        OutputStream openOutputStream = contentResolver.openOutputStream(uri);
                        if (openOutputStream != null) {
                            try {
                                // A false return from writeText skips the success path, closes the
                                // stream and falls through to deletion and onFailure; a null
                                // resolver also ends in onFailure.
                                if (FileUtils.writeText(text, openOutputStream)) {
                                    Objects.requireNonNull(resultListener);
                                    handler.post(resultListener::onSuccess);
                                    openOutputStream.close();
                                    return;
                                }
                            } catch (Throwable error) {
                                try {
                                    openOutputStream.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                                throw error;
                            }
                        }
                        if (openOutputStream != null) {
                            openOutputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // Remove the partially written document
                    try {
                        DocumentsContract.deleteDocument(contentResolver, uri);
                    } catch (Exception ignored) {
                    }
                }
                Objects.requireNonNull(resultListener);
                handler.post(resultListener::onFailure);
                return;
        }
    }

    public CleanupRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.mode = i;
        this.input = obj;
        this.owner = obj2;
        this.latch = obj3;
        this.total = obj4;
        this.result = obj5;
    }
}
