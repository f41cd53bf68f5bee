/*
 * Fetches a document's thumbnail from its provider in doInBackground and, in onPostExecute, passes
 * a non-null bitmap to the callback's d method. With tagView set, the constructor tags the
 * ImageView with this task, and a result is dropped once that tag has changed. onCancelled trips
 * the CancellationSignal that the background fetch also holds, so a provider request in progress
 * can stop early.
 */
package thumbtask;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import app.callbacks.ActionDispatcher;
import app.fileutil.BaseAsyncTask;

/**
 * Loads a document's thumbnail from its provider off the main thread and hands it to the callback
 * while the view still belongs to this task.
 */
public class ProviderThumbnailTask extends BaseAsyncTask<Uri, Void, Bitmap> {
    public final Uri uri;
    public final ImageView imageView;
    public final Point size;
    public final long lastModified;
    public final String path;
    public final String mimeType;
    public final ActionDispatcher callback;
    public final boolean tagView;
    /**
     * One signal per task, shared by the background fetch and onCancelled.
     */
    public final CancellationSignal signal = new CancellationSignal();

    public ProviderThumbnailTask(Uri uri, ImageView imageView, Point size, long lastModified, String path,
            String mimeType, ActionDispatcher callback, boolean tagView) {
        this.uri = uri;
        this.imageView = imageView;
        this.size = size;
        this.lastModified = lastModified;
        this.path = path;
        this.mimeType = mimeType;
        this.callback = callback;
        this.tagView = tagView;
        // A later task built for the same view overwrites this tag, which is what onPostExecute
        // compares against.
        if (tagView) imageView.setTag(this);
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        if (isCancelled()) return null;
        ContentResolver resolver = imageView.getContext().getContentResolver();
        try {
            // Any provider failure, a cancelled request included, becomes a null result that
            // onPostExecute ignores.
            return DocumentsContract.getDocumentThumbnail(resolver, uri, size, signal);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        signal.cancel();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A view reused for another file meanwhile keeps its new content.
        if (bitmap == null || (tagView && imageView.getTag() != this)) return;
        callback.d(bitmap);
    }
}
