/*
 * Builds Glide model loaders whose behaviour is chosen by a kind number. The factory hands its
 * kind to each Loader. The Loader keys each request by kind and model and creates a Fetcher. The
 * Fetcher does the load in loadData. Kind 6 yields an InputStream opened from a content URI, which
 * cleanup closes. Every other kind yields a Drawable. Exceptions thrown inside loadData are
 * reported through onLoadFailed and are not thrown to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.utils.glide.VideoThumbnailUnavailableException;

import java.io.InputStream;

/**
 * The app's Glide loaders, by kind: 1 an app's icon (IconModel), 2 an app's icon
 * (ApplicationInfo), 6 a document's bytes (StreamModel), 10 a file's preview (PreviewModel).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class AppModelLoaderFactory implements ModelLoaderFactory {
    public final int kind;

    public AppModelLoaderFactory(int kind) {
        this.kind = kind;
    }

    @NonNull
    @Override
    public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Each loader built here shares the factory's kind; the multi-factory is not consulted.
        return new Loader(kind);
    }

    // Empty, as the factory keeps nothing but its kind.
    @Override
    public void teardown() {
    }

    static final class Loader implements ModelLoader<Object, Object> {
        final int kind;

        Loader(int kind) {
            this.kind = kind;
        }

        @Override
        public LoadData<Object> buildLoadData(@NonNull Object model, int width, int height, @NonNull Options options) {
            // The key joins kind and the model's string form: kind 2 with a model printing as abc
            // gives "2:abc". Width and height are left out, so one cached entry serves every
            // requested size, and models with equal string forms share an entry.
            return new LoadData<>(new ObjectKey(kind + ":" + model), new Fetcher(kind, model));
        }

        @Override
        public boolean handles(@NonNull Object model) {
            // Accepts any model. The cast in loadData decides whether the model fits the kind, and
            // a mismatch fails there as a ClassCastException reported via onLoadFailed.
            return true;
        }
    }

    static final class Fetcher implements DataFetcher<Object> {
        final int kind;
        final Object model;
        /**
         * Set only for kind 6, so cleanup has something to close.
         */
        private InputStream stream;

        Fetcher(int kind, Object model) {
            this.kind = kind;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Object> callback) {
            Context context = FileApp.instance;
            PackageManager pm = context.getPackageManager();
            try {
                switch (kind) {
                    case 1:
                        callback.onDataReady(pm.getApplicationIcon(((IconModel) model).packageName));
                        return;
                    case 2:
                        callback.onDataReady(((ApplicationInfo) model).loadIcon(pm));
                        return;
                    case 6:
                        // The stream stays open after onDataReady; Glide calls cleanup once it is
                        // done, and cleanup closes it.
                        stream = context.getContentResolver().openInputStream(((StreamModel) model).uri);
                        callback.onDataReady(stream);
                        return;
                    default:
                        // Any kind other than 1, 2 and 6 lands here and treats the model as a
                        // PreviewModel.
                        callback.onDataReady(preview(context, (PreviewModel) model));
                }
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        /** A frame of a video, the icon of an APK, or the picture of an image file. */
        static Drawable preview(Context context, PreviewModel model) throws Exception {
            // A null MIME type becomes empty, so it matches neither branch below and falls through
            // to image decoding.
            String mime = model.mimeType != null ? model.mimeType : "";
            if (mime.startsWith("video/")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(model.path);
                    Bitmap frame = retriever.getFrameAtTime();
                    if (frame == null) {
                        throw new VideoThumbnailUnavailableException("no frame in " + model.path);
                    }
                    return new BitmapDrawable(context.getResources(), frame);
                } finally {
                    // Released in finally, so the retriever is freed both when a frame is returned
                    // and when no frame is found.
                    retriever.release();
                }
            }
            if ("application/vnd.android.package-archive".equals(mime)) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(model.path, 0);
                if (info == null || info.applicationInfo == null) throw new IllegalArgumentException("not an APK: " + model.path);
                // Pointing both source dirs at the archive lets loadIcon read resources from an
                // APK that is not installed.
                info.applicationInfo.sourceDir = model.path;
                info.applicationInfo.publicSourceDir = model.path;
                return info.applicationInfo.loadIcon(pm);
            }
            // Every other type is decoded at full size as an image; decodeFile gives null for a
            // file it cannot read.
            Bitmap picture = BitmapFactory.decodeFile(model.path);
            if (picture == null) throw new IllegalArgumentException("no picture in " + model.path);
            return new BitmapDrawable(context.getResources(), picture);
        }

        @Override
        public void cleanup() {
            try {
                // Close errors are ignored; kinds other than 6 leave stream null and skip the
                // close.
                if (stream != null) stream.close();
            } catch (Exception ignored) {
            }
        }

        /**
         * Empty: a load that has started is not interrupted.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Object> getDataClass() {
            // Must match what loadData delivers: InputStream for kind 6, Drawable for every other
            // kind.
            return (Class) (kind == 6 ? InputStream.class : Drawable.class);
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
